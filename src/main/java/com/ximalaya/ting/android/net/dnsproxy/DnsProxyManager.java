/*
 * Keeps a host-to-IP table fetched from a remote URL and answers lookups from it. getOrCreate
 * builds the single instance. refresh or refreshFromProvider starts a background RefreshTask,
 * which clears both maps, downloads JSON and fills hostToIp plus the reverse ipToHosts index
 * through recordHost. resolve works only while both the config-driven instance flag and the static
 * global flag are true. Refreshes are throttled by a server-set cacheDuration, and at most one
 * task runs at a time.
 */
package com.ximalaya.ting.android.net.dnsproxy;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.ximalaya.ting.android.config.ConfigListener;
import com.ximalaya.ting.android.config.ConfigStore;
import com.ximalaya.ting.android.http.HttpResponse;
import com.ximalaya.ting.android.http.HttpTransport;
import com.ximalaya.ting.android.http.cache.HttpRequest;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DnsProxyManager implements ConfigListener {

    public static interface UrlProvider {
        String getUrl();
    }

    private static final String TAG = "dns-proxy";
    private static volatile DnsProxyManager instance;
    /**
     * Static and never initialised, so it starts false: resolve returns null and refreshes are
     * skipped until setGlobalEnabled(true) is called.
     */
    private static volatile boolean globalEnabled;
    private static final String ENABLE_KEY = "enable_dnsproxy";
    private static final long DEFAULT_CACHE_MS = 5 * 60000L; // 默认缓存时间5分钟
    private static final long MIN_CACHE_MS = 60000L; // 最小为1分钟缓存

    private volatile boolean enabled = true;
    /**
     * Minimum gap between refreshes in milliseconds. Each parsed reply replaces it, never with
     * less than MIN_CACHE_MS.
     */
    private volatile long cacheDuration = DEFAULT_CACHE_MS;

    private HttpTransport httpClient;
    private Map<String, String> hostToIp = new ConcurrentHashMap<>();
    private Map<String, Set<String> > ipToHosts = new ConcurrentHashMap<>();

    /**
     * elapsedRealtime when the last task started. It is set at start, whether or not that fetch
     * later succeeds.
     */
    private long lastRefreshTime;
    private UrlProvider urlProvider;
    private String url;
    /**
     * Non-null while a fetch thread runs. It is read and written under this object's lock, so only
     * one task exists at once.
     */
    private RefreshTask refreshTask;

    private DnsProxyManager(HttpTransport httpClient, ConfigStore config) {
        this.httpClient = httpClient;
        this.enabled = config.getBoolean(ENABLE_KEY, true);
        config.addListener(ENABLE_KEY, this);
    }

    /**
     * Double-checked locking on the volatile instance. Once the instance exists, the arguments of
     * later calls are ignored.
     */
    public static DnsProxyManager getOrCreate(HttpTransport httpClient, ConfigStore config) {
        if (instance == null) {
            synchronized (DnsProxyManager.class) {
                if (instance == null) {
                    instance = new DnsProxyManager(httpClient, config);
                }
            }
        }
        return instance;
    }

    public DnsProxyManager setUrlProvider(UrlProvider urlProvider) {
        this.urlProvider = urlProvider;
        return this;
    }

    public static DnsProxyManager getInstance() {
        return instance;
    }

    public static void setGlobalEnabled(boolean enabled){
        globalEnabled = enabled;
    }

    public Boolean isEnabled(){
        return this.enabled && globalEnabled;
    }

    public synchronized void refresh(String url) {
        if (!enabled || !globalEnabled) {
            Log.w(TAG, "refresh stop because the config enable return false");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "refresh stop because the url is null");
            return;
        }

        long base = SystemClock.elapsedRealtime();
        // With the default 300000 ms, for example, a call 120000 ms after the last start returns
        // here.
        if (base - lastRefreshTime < cacheDuration) {
            Log.w(TAG, "refresh stop because the data has updated in " + cacheDuration + "ms");
            return;
        }

        this.url = url;
        // While a task is still running the call only stores url, and lastRefreshTime is left
        // unchanged.
        if (refreshTask == null) {
            refreshTask = new RefreshTask(url);
            refreshTask.start();
            lastRefreshTime = SystemClock.elapsedRealtime();
            Log.i(TAG, "refreshing dns proxy config...");
        }
    }

    /**
     * Not synchronized itself: it picks the URL and then defers to the synchronized refresh, which
     * repeats the checks. Without a provider, the URL stored by the last refresh call is reused.
     */
    public void refreshFromProvider() {
        if (!enabled || !globalEnabled) {
            Log.w(TAG, "refresh stop because the config enable return false");
            return;
        }

        long base = SystemClock.elapsedRealtime();
        if (base - lastRefreshTime < cacheDuration) {
            Log.w(TAG, "refresh stop because the data has updated in " + cacheDuration + "ms");
            return;
        }

        if (urlProvider != null) {
            url = urlProvider.getUrl();
        }

        if (TextUtils.isEmpty(url)) {
            Log.w(TAG, "'url' cannot be null when refreshing");
            return;
        }

        refresh(url);
    }

    public String resolve(String host) {
        if (!enabled || !globalEnabled) {
            return null;
        }

        return hostToIp.get(host);
    }

    /**
     * Linear scan returning the first host mapped to ip. When several hosts share an IP, which one
     * comes back depends on map iteration order, and getHostsByIp gives them all. Unlike resolve,
     * it ignores the enabled flags.
     */
    public String reverseLookup(String ip) {
        Iterator<String> it = hostToIp.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            if (hostToIp.get(key).equals(ip)) {
                return key;
            }
        }
        return null;
    }

    public Set<String> getHostsByIp(String ip) {
        return ipToHosts.get(ip);
    }

    @Override
    public void onConfigChanged(String key, JsonElement oldValue, JsonElement newValue) {
        if (newValue != null) {
            this.enabled = newValue.getAsBoolean();
        } else {
            this.enabled = true;
        }
    }

    private class RefreshTask extends Thread {
        private String url;

        public RefreshTask(String url){
            this.url = url;
        }

        @Override
        public void run(){
            // 先把缓存的清空了
            hostToIp.clear();
            ipToHosts.clear();

            // Because the maps are cleared before the fetch, resolve returns null while the request
            // is in flight and after a failed one. ipToHosts is cleared too, so it drops older
            // entries.
            try {
                HttpRequest request = HttpRequest.getSimple(url);
                HttpResponse res = (HttpResponse) httpClient.fetch(request);
                String data = new String((byte[]) res.getBody(), "UTF-8");
                parseResponse(data);

                Log.d(TAG, "refresh success (" + data + ")");
            } catch (Exception e) {
                // 刷新失败时忽略
            }
            // Clears refreshTask under the same lock refresh uses, and only if it still points at
            // this thread, so the next refresh can start a new task.
            synchronized(DnsProxyManager.this) {
                if (refreshTask == this) {
                    refreshTask = null;
                }
            }
        }

        private void parseResponse(String data) {
            try {
                JSONObject reply = new JSONObject(data);
                // Parsing stops unless errno is the integer 0, leaving the maps empty after the
                // clear in run.
                if (!reply.get("errno").equals(0)) {
                    return;
                }

                // Setup cache duration
                long cache = reply.optInt("cache") * 1000L;
                if (cache < MIN_CACHE_MS) {
                    cache = MIN_CACHE_MS;
                }
                cacheDuration = cache;

                // Update resolution map
                JSONArray hostsArray = reply.getJSONArray("data");
                int i = 0;
                while (i < hostsArray.length()) {
                    JSONObject host = (JSONObject) hostsArray.get(i);
                    // Each element is an object whose first key is the domain, mapped to an array
                    // of ip/prio entries. Empty objects are skipped.
                    if (host.keys().hasNext()) {
                        String domain = host.keys().next();
                        JSONArray ips = host.getJSONArray(domain);

                        // Picks the lowest prio, and a prio of 0 (also what optInt gives when prio
                        // is missing) wins at once. Prios 3 then 1, for example, select the second
                        // IP, and equal prios keep the earlier one because the test is strict.
                        int bestPrio = Integer.MAX_VALUE;
                        String bestIp = null;

                        for (int j = 0; j < ips.length(); ++j) {
                            JSONObject seg = ips.getJSONObject(j);
                            int prio = seg.optInt("prio");
                            if (prio == 0) {
                                bestIp = seg.getString("ip");
                                break;
                            }

                            if (prio < bestPrio) {
                                bestIp = seg.getString("ip");
                                bestPrio = prio;
                            }
                        }

                        hostToIp.put(domain, bestIp);
                        recordHost(bestIp, domain);
                    }

                    ++i;
                }
            } catch (Exception e) {
                // Any parse error ends the loop, and hosts stored before it stay in the maps.
                Log.w(TAG, "update resolution fail", e);
            }
        }
    }

    /**
     * Adds host to a concurrent set for ip, creating the set on first use, so one IP can map to
     * several hosts.
     */
    private void recordHost(String ip, String host) {
        Set<String> hosts = ipToHosts.get(ip);
        if (hosts == null) {
            hosts = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
            ipToHosts.put(ip, hosts);
        }
        hosts.add(host);
    }
}
