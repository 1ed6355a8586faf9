/*
 * Keeps resolved domain-to-address results in a memory map, backed by a JSON copy in
 * SharedPreferences that is read once when the singleton is built. insertDnsCache turns an
 * HttpDnsPack into a DomainModel, shuffles its addresses with IPv6 first, stores it and rewrites
 * the persisted copy. queryDomainIp reads the memory map first and falls back to the loaded
 * snapshot. It flags entries older than the overdue delay and hides entries whose addresses all
 * carry rtt "9999", unless the domain is on the ignore list. Methods that touch the maps or the
 * list are synchronized on the instance or called only from such methods.
 */
package com.sina.util.dnscache.cache;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.util.dnscache.DNSCache;
import com.sina.util.dnscache.Tools;
import com.sina.util.dnscache.constants.PreferenceConstantsInDNSCache;
import com.sina.util.dnscache.dnsp.DnsConfig;
import com.ximalaya.util.dnscache.model.DomainModel;
import com.sina.util.dnscache.model.HttpDnsPack;
import com.ximalaya.util.dnscache.model.IpModel;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DnsCacheManager implements IDnsCache {

    private static final String TAG = "DnsCacheManager";

    /**
     * Declared volatile so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile DnsCacheManager singleton;
    /**
     * Age in milliseconds after which an entry counts as expired; the default 3600 * 1000 is one
     * hour.
     */
    private long mIpOverdueDelay = 3600 * 1000;

    /**
     * Entries added in this process; this map, not saveData, is what gets serialized to
     * SharedPreferences.
     */
    private ConcurrentHashMap<String, DomainModel> domainModelCacheMap = new ConcurrentHashMap<>();

    /**
     * Snapshot loaded from SharedPreferences in the constructor and only read afterwards, as a
     * fallback when the memory map has no entry.
     */
    private Map<String, DomainModel> saveData = new HashMap<>();

    /**
     * Domains for which queryDomainIp skips the rtt check; addIgnoreSpeedHost keeps it free of
     * duplicates.
     */
    private List<String> mIgnoreSpeedHostList = new ArrayList<>();

    private DnsCacheManager() {
        // Any failure reading or parsing the stored JSON is printed and ignored, leaving saveData
        // an empty map.
        try {
            SharedPreferences sharedPreferences = DNSCache.getInstance().getSharedPreferences();
            if (sharedPreferences != null) {
                String data = sharedPreferences.getString(PreferenceConstantsInDNSCache.DNSCACHE_VALUE, "");
                if (!TextUtils.isEmpty(data)) {
                    saveData = new Gson().fromJson(data, new TypeToken<HashMap<String, DomainModel>>() {
                    }.getType());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The unlocked null check avoids taking the lock after the first call, and the locked check
     * stops two threads from both constructing.
     */
    public static DnsCacheManager getInstance() {
        if (singleton == null) {
            synchronized (DnsCacheManager.class) {
                if (singleton == null) {
                    singleton = new DnsCacheManager();
                }
            }
        }
        return singleton;
    }

    /**
     * Applies to later isExpire checks; entries already marked hasExpire stay marked.
     */
    public void setHostOverdueDelay(long overdueDelay) {
        mIpOverdueDelay = overdueDelay;
    }

    /**
     * An expired entry is still returned with hasExpire set, leaving the refresh to the caller;
     * null means there is no entry or, with speed testing on, no usable address.
     */
    @Override
    public synchronized DomainModel queryDomainIp(String domain) {
        DomainModel dm;
        dm = getDnsCache(domain);

        //如果该域名属于不测速域名列表，则跳过测速步骤，直接使用域名
        if (!TextUtils.isEmpty(domain) && mIgnoreSpeedHostList.size() > 0 && mIgnoreSpeedHostList.contains(domain)) {
            return dm;
        }

        // For example, if every address has rtt "9999" the caller gets null, although the entry
        // stays in the map.
        if (inInValidData(dm)) {
            dm = null;
        }
        return dm;
    }

    /**
     * Only the memory map is searched, so a domain known only from the loaded snapshot reports
     * false.
     */
    @Override
    public synchronized boolean hasIpInDarkRoom(String host) {
        DomainModel dm = domainModelCacheMap.get(host);
        if (dm != null) {
            CopyOnWriteArrayList<IpModel> list = dm.ipModelArr;
            for (IpModel ip : list) {
                if (!TextUtils.isEmpty(ip.ip)
                        && DNSCache.getInstance().getDarkRoomManager().isInDarkRoom(ip.ip)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public synchronized void clearIpv6Value(String host, String ipv6) {

        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(ipv6)) {
            return;
        }
        try {
            DomainModel dm = domainModelCacheMap.get(host);
            if (dm != null && dm.ipModelArr != null) {
                // j-- rechecks the same index after a removal shifts later elements left, so
                // adjacent matches are all removed; the change is not written to
                // SharedPreferences.
                for (int j = 0; j < dm.ipModelArr.size(); j++) {
                    if (ipv6.equals(dm.ipModelArr.get(j).ip)) {
                        dm.ipModelArr.remove(j);
                        j--;
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * The hasExpire flag is set on the stored object itself, so it stays set in whichever map
     * holds it.
     */
    private synchronized DomainModel getDnsCache(String domain) {
        DomainModel dm = domainModelCacheMap.get(domain);
        if (dm != null) {
            if (isExpire(dm)) {
                dm.hasExpire = true;
            }
        } else {
            dm = saveData.get(domain);
            if (dm != null) {
                if (isExpire(dm)) {
                    dm.hasExpire = true;
                    LogUtil.log(TAG, "saveData expire :" + dm);
                } else {
                    LogUtil.log(TAG, "saveData not expire :" + dm);
                }
            }
        }
        return dm;
    }

    /**
     * Age is measured from this insertion time, not from the server's answer; a model with no
     * addresses is returned but not cached.
     */
    @Override
    public synchronized DomainModel insertDnsCache(HttpDnsPack httpDnsPack) {
        DomainModel domainModel = new DomainModel();
        domainModel.domain = httpDnsPack.domain;
        domainModel.time = String.valueOf(System.currentTimeMillis());
        domainModel.ipModelArr = new CopyOnWriteArrayList<>();
        LogUtil.log(TAG, "get ip for domain " + domainModel.domain);

        int cdnTtl = Integer.MAX_VALUE;
        // Arrays.asList is backed by xmcdns, so shuffle reorders the array in place. add(0) puts
        // each IPv6 entry ahead of earlier ones, so [v4a, v6a, v4b, v6b] becomes [v6b, v6a, v4a,
        // v4b]. toArray then writes back into the same array, since the sizes match.
        if(httpDnsPack.xmcdns.length > 1) {
            //打乱列表顺序
            List<HttpDnsPack.IP> ipList = Arrays.asList(httpDnsPack.xmcdns);
            Collections.shuffle(ipList);

            //将ipv6的IP地址丟到前面
            List<HttpDnsPack.IP> ipv6List = new ArrayList<>();
            for(HttpDnsPack.IP ip : ipList) {
                if(Tools.isIPv6(ip.ip)) {
                    ipv6List.add(0, ip);
                }else {
                    ipv6List.add(ip);
                }
            }

            //transfrom list to array
            ipv6List.toArray(httpDnsPack.xmcdns);
        }

        // The limit counts array positions, not added models: the loop stops once index
        // domain_max_ip_number - 1 is added, and a null slot before it still uses up a position.
        for (int i = 0; i < httpDnsPack.xmcdns.length; i++) {
            HttpDnsPack.IP ipInfo = httpDnsPack.xmcdns[i];
            if (ipInfo != null) {
                IpModel ipModel = new IpModel();
                ipModel.ip = ipInfo.ip;
                ipModel.ttl = ipInfo.ttl;
                // The port is always 80, whatever the response says.
                ipModel.port = 80;
                LogUtil.log(TAG, " ip  : " + ipModel.ip);
                domainModel.ipModelArr.add(ipModel);
                // The domain ttl is the smallest address ttl, e.g. 300 and 60 give "60"; with no
                // addresses it stays Integer.MAX_VALUE.
                cdnTtl = Math.min(cdnTtl, Integer.valueOf(ipModel.ttl));
                if (i == DnsConfig.domain_max_ip_number - 1) {
                    break;
                }
            }

        }
        domainModel.ttl = String.valueOf(cdnTtl);

        if (domainModel.ipModelArr != null && domainModel.ipModelArr.size() > 0)
            addMemoryCache(domainModel.domain, domainModel);

        return domainModel;
    }

    /**
     * Only the memory map is scanned, so entries known only from the loaded snapshot are never
     * returned.
     */
    @Override
    public synchronized ArrayList<DomainModel> getExpireDnsCache() {
        ArrayList<DomainModel> list = new ArrayList<>();
        try {
            for (Map.Entry<String, DomainModel> entry : domainModelCacheMap.entrySet()) {
                DomainModel dm = domainModelCacheMap.get(entry.getKey());
                if (isExpire(dm)) {
                    list.add(dm);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public synchronized ArrayList<DomainModel> getAllMemoryCache() {
        ArrayList<DomainModel> list = new ArrayList<>();
        try {
            for (Map.Entry<String, DomainModel> entry : domainModelCacheMap.entrySet()) {
                if (entry.getValue() != null) {
                    list.add(entry.getValue());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Clears memory only; saveData and the stored JSON are untouched, so queries can still fall
     * back to the snapshot.
     */
    @Override
    public synchronized void clearMemoryCache() {
        domainModelCacheMap.clear();
    }

    /**
     * Callers must hold the instance lock. A model with any null address is neither cached nor
     * persisted. The whole memory map, not saveData, is written, so domains known only from the
     * earlier snapshot leave storage on the next write. apply saves asynchronously.
     */
    private void addMemoryCache(String domain, DomainModel dm) {
        try {
            for (int i = 0; i < dm.ipModelArr.size(); i++) {
                if (dm.ipModelArr.get(i) == null) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DomainModel domainModel = domainModelCacheMap.get(domain);
        if (domainModel != null) {
            domainModelCacheMap.remove(domain);
        }
        domainModelCacheMap.put(domain, dm);

        SharedPreferences sharedPreferences = DNSCache.getInstance().getSharedPreferences();
        if (sharedPreferences != null) {
            sharedPreferences.edit().putString(PreferenceConstantsInDNSCache.DNSCACHE_VALUE, new Gson().toJson(domainModelCacheMap)).apply();
        }
    }

    /**
     * A null model counts as expired. time must be a decimal millisecond string or parseLong
     * throws. The comparison is strict, so an entry exactly one delay old is still fresh.
     */
    private boolean isExpire(DomainModel dm) {
        if (dm == null) {
            return true;
        }
        long time = Long.parseLong(dm.time);
        long now = System.currentTimeMillis();
        if (now - time > mIpOverdueDelay) {
            return true;
        }
        return false;
    }

    /**
     * 同步测速结果到缓存
     */
    @Override
    public synchronized void setSpeedInfo(DomainModel domainModel) {
        try {
            // Only domains already in the memory map are replaced; the new model is persisted only
            // by a later addMemoryCache.
            if (domainModel != null && !TextUtils.isEmpty(domainModel.domain)) {
                DomainModel dnsCache = domainModelCacheMap.get(domainModel.domain);
                if (dnsCache != null) {
                    domainModelCacheMap.put(domainModel.domain, domainModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always false when speed testing is off. Otherwise it is true for a missing or empty list, or
     * when every non-null address has rtt "9999"; the first other address makes the entry usable.
     */
    private boolean inInValidData(DomainModel dm) {
        if (!DnsConfig.enableSpeedTest) {
            return false;
        }
        if (dm == null) {
            return true;
        }
        if (dm.ipModelArr == null) {
            return true;
        }
        CopyOnWriteArrayList<IpModel> copyOnWriteArrayList = dm.ipModelArr;
        if (copyOnWriteArrayList.size() == 0) {
            return true;
        }
        for (int j = 0; j < copyOnWriteArrayList.size(); j++) {
            IpModel ip = copyOnWriteArrayList.get(j);
            if (ip != null && !"9999".equals(ip.rtt)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 添加不测速的域名，查询该域名时直接返回缓存结果
     *
     * @param host 域名
     */
    public synchronized void addIgnoreSpeedHost(String host) {
        // Empty hosts are ignored, and a host already listed is not added again.
        if (TextUtils.isEmpty(host)) {
            return;
        }

        if (!mIgnoreSpeedHostList.contains(host)) {
            mIgnoreSpeedHostList.add(host);
        }
    }

    public synchronized boolean isHostInIgnoreSpeedHostList(String host) {
        if (TextUtils.isEmpty(host) || mIgnoreSpeedHostList.size() < 1) {
            return false;
        }
        return mIgnoreSpeedHostList.contains(host);
    }

}
