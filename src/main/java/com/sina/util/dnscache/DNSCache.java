/*
 * Resolves a request URL's host to an ordered list of candidate endpoints from an HTTP-DNS cache,
 * and builds the service URLs for the selected server environment. Static init checks its
 * arguments, stores the app identity and starts one background thread that builds the managers;
 * until that thread sets hasInit, the public query methods return empty or default results.
 * getDomainServerIp walks the host's IDC groups and collects cached IPs, backup domains and group
 * domains up to a shared budget, skipping dark-room entries and moving IPv6 entries to the front.
 * When an entry is missing or expired, it queues a refresh on a single-thread pool; the refresh
 * and the timer can start speed tests that rewrite per-IP stats, score the model and store it
 * back. Callers report failing IPs through setBadIp, which dark-rooms them and, for IPv6, also
 * removes them from the cache.
 */
package com.sina.util.dnscache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.util.dnscache.cache.DnsCacheManager;
import com.sina.util.dnscache.cache.IDnsCache;
import com.sina.util.dnscache.dnsp.DnsConfig;
import com.sina.util.dnscache.dnsp.DnsManager;
import com.sina.util.dnscache.dnsp.IDns;
import com.sina.util.dnscache.model.DomainDetail;
import com.sina.util.dnscache.model.DomainInfoWrapper;
import com.ximalaya.util.dnscache.model.DomainModel;
import com.sina.util.dnscache.model.HttpDnsPack;
import com.ximalaya.util.dnscache.model.IdcGroup;
import com.ximalaya.util.dnscache.model.IpModel;
import com.sina.util.dnscache.net.CheckIpUtil;
import com.sina.util.dnscache.net.networktype.NetworkManager;
import com.sina.util.dnscache.net.networktype.NetworkStateReceiver;
import com.sina.util.dnscache.score.IScore;
import com.sina.util.dnscache.score.ScoreManager;
import com.sina.util.dnscache.speedtest.ISpeedtest;
import com.sina.util.dnscache.speedtest.SpeedtestManager;
import com.sina.util.dnscache.thread.RealTimeThreadPool;
import com.ximalaya.kidknowledge.network.ServerEnvironment;
import com.ximalaya.ting.android.xmutil.LogUtil;
import com.ximalaya.ting.android.xmutil.ProcessUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton; obtain it through getInstance, and call init before relying on any
 * lookup.
 */
public class DNSCache {

    private static String CHECK_IP_URL_RELEASE = "http://dnsservice.example/checkIP";
    private static String CHECK_IP_URL_TEST = "http://dnsservice.test.example/checkIP";
    private static String CHECK_IP_URL_UAT = "http://dnsservice.uat.example/checkIP";
    private static final String POST_ERROR_INFO_URL_RELEASE = "http://collector.example/api/v1/realtime";
    private static final String POST_ERROR_INFO_URL_TEST = "http://collector.test.example/api/v1/realtime";
    private static final String POST_ERROR_INFO_URL_UAT = "http://collector.uat.example/api/v1/realtime";

    /**
     * Joins an endpoint URL to its host inside one serialized entry in getDomainServerIpString.
     */
    private static final String IP_HOST_SEPARATOR = "__#__";
    /**
     * Ends each serialized entry, so splitting on it recovers one entry per DomainInfo.
     */
    private static final String URL_SEPARATOR = "__&__";

    /**
     * Matched against environmentId by the URL getters; any id other than these three falls
     * through to the release URLs.
     */
    private static final int ENVIRONMENT_ON_LINE = 1;
    private static final int ENVIRONMENT_TEST = 4;
    private static final int ENVIRONMENT_UAT = 6;

    public static int environmentId = ENVIRONMENT_ON_LINE;

    /**
     * Volatile so that double-checked locking in getInstance never hands out a reference before
     * the constructor has finished.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile DNSCache instance;
    private static String mAppName = "";
    private static String mAppId = "";
    private static String device;

    @SuppressLint("StaticFieldLeak")
    public static Context sContext;

    /**
     * Cleared by init when the process is not the main one; the init thread reads it to choose
     * which SharedPreferences file to open.
     */
    public static boolean isMainProcess = true;

    private SharedPreferences sharedPreferences;

    private IDnsCache dnsCacheManager = null;

    private IScore scoreManager = null;

    private IDns dnsManager = null;

    private IDCGroupManager idcGroupManager;

    private ISpeedtest speedtestManager = null;

    /**
     * One pending refresh per cache domain: checkUpdates adds the entry and the task's runnable
     * removes it once its fetch returns.
     */
    private ConcurrentHashMap<String, UpdateTask> mRunningTasks
            = new ConcurrentHashMap<String, UpdateTask>();

    private DarkRoomManager darkRoomManager;

    private ThreadPoolExecutor poolExecutor;

    /**
     * Re-read when the network changes, because the available address family can differ between
     * networks.
     */
    private int localIpType = Tools.IP_TYPE_V4;

    private boolean gatewaySwitch = true;

    private boolean freeFlowSwitch = true;

    /**
     * Starts false, so isUseDnsCache is false and every lookup returns empty until
     * setInitParamsSwitch(true) is called.
     */
    private boolean initParamsSwitch = false;

    /**
     * Written last by the init thread; because it is volatile, a thread that reads it as true also
     * sees every manager assigned before it.
     */
    private volatile boolean hasInit = false;
    private volatile boolean inInit = false;

    private DNSCacheConfig dnsCacheConfig;

    public static ICommonCookieCallBack iCommonCookieCallBack;

    private DNSCache() {

    }


    /**
     * Synchronized together with the inInit flag, so repeated init calls start only one setup
     * thread; once inInit is set, later calls return immediately.
     */
    private synchronized void initDnsCacheData() {
        if (hasInit || inInit) {
            return;
        }
        inInit = true;
        // Setup runs off the caller's thread, so init returns before the managers exist and
        // lookups stay empty until the thread ends.
        new Thread("dnscache init") {
            @Override
            public void run() {
                // Must run first so the host and IP order is fixed before any URL is built from
                // it.
                initDomain();
                if (isMainProcess) {
                    sharedPreferences = sContext.getSharedPreferences("HttpDNSConstantsJson_main", Context.MODE_PRIVATE);
                } else {
                    sharedPreferences = sContext.getSharedPreferences("HttpDNSConstantsJson_player", Context.MODE_PRIVATE);
                }
                //创建网络状态管理单例
                NetworkManager.getInstance();
                localIpType = Tools.getLocalIpType();
                idcGroupManager = new IDCGroupManager();
                darkRoomManager = new DarkRoomManager();

                // One worker thread with a queue of 10; DiscardPolicy drops extra submissions
                // without throwing, so a dropped refresh leaves its mRunningTasks entry in place
                // until checkUpdates resubmits it after 30 s.
                poolExecutor = new ThreadPoolExecutor(
                        1,
                        1,
                        1,
                        TimeUnit.SECONDS,
                        new LinkedBlockingDeque<Runnable>(10),
                        new ThreadPoolExecutor.DiscardPolicy());
                dnsCacheManager = DnsCacheManager.getInstance();
                scoreManager = ScoreManager.getInstanse();

                speedtestManager = new SpeedtestManager();
                dnsCacheConfig = new DNSCacheConfig();
                dnsCacheConfig.initCfg(sContext);
                dnsManager = new DnsManager();
                // Assigned only after every manager exists; the public methods test this flag
                // before touching any of them.
                hasInit = true;
            }
        }.start();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static DNSCache getInstance() {
        if (instance == null) {
            synchronized (DNSCache.class) {
                if (instance == null) {
                    instance = new DNSCache();
                }
            }
        }
        return instance;
    }



    /**
     * 初始化方法
     *
     * @param context 上下文对象
     * @param appName 请求使用的App名
     * @param appId   请求使用的AppId
     */
    public static void init(final Context context, final String appName, final String appId, final ICommonCookieCallBack iCommonCookieCallBack) {
        // Passes an empty device, which leaves the stored device unchanged; while it is null the
        // built URLs send "android".
        init(context, appName, appId, "", iCommonCookieCallBack);
    }

    /**
     * 初始化方法
     *
     * @param context 上下文对象
     * @param appName 请求使用的App名
     * @param appId   请求使用的AppId
     * @param device  请求用户设备
     * @param iCommonCookieCallBack 公共cookie提供者
     */
    public static void init(final Context context, final String appName, final String appId,
                            final String device, final ICommonCookieCallBack iCommonCookieCallBack) {
        // Checks run in this order, so an empty appId throws only after mAppName has already been
        // stored.
        if (context == null) {
            throw new RuntimeException("dnscache init params context can not be null!!!");
        }
        if (TextUtils.isEmpty(appName)) {
            throw new RuntimeException("dnscache init params app name can not be null");
        }
        mAppName = appName;
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("dnscache init params app id can not be null");
        }
        mAppId = appId;
        // Must be decided before initDnsCacheData starts its thread, because that thread picks the
        // preferences file from isMainProcess.
        if (!ProcessUtils.isMainProcess(context)) {
            isMainProcess = false;
        }
        // Keeps the application context rather than the caller's context, since it is held in a
        // static field for the life of the process.
        sContext = context.getApplicationContext();
        getInstance().initDnsCacheData();
        NetworkStateReceiver.register(sContext);
        if (!TextUtils.isEmpty(device)) {
            DNSCache.device = device;
        }
        // Stored after the init thread has started, so code on that thread should not assume the
        // cookie callback is already set.
        DNSCache.iCommonCookieCallBack = iCommonCookieCallBack;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    void setInitParamsSwitch(boolean initParamsSwitch) {
        this.initParamsSwitch = initParamsSwitch;
    }

    public IDCGroupManager getIdcGroupManager() {
        return idcGroupManager;
    }

    public DarkRoomManager getDarkRoomManager() {
        return darkRoomManager;
    }

    /**
     * Only hosts listed in DNSCacheConfig.domainSupportList go through HTTP-DNS; any other host
     * gets an empty result.
     */
    private boolean isSupport(String host) {
        if (DNSCacheConfig.domainSupportList.contains(host)) {
            return true;
        }
        return false;
    }

    /**
     * Creates and submits at most one refresh per domain; while one is pending, later calls only
     * resubmit the same runnable once 30 s have passed since the task was created. Example: a task
     * created at time t is left alone by a call at t+10 s and resubmitted by a call at t+31 s;
     * since start does not reset beginTime, every call after that also resubmits.
     */
    private void checkUpdates(final String domain, final boolean needSpeedTest, final IDomainCallBack domainCallBack, final String realHost) {
        UpdateTask task = mRunningTasks.get(domain);
        if (task == null) {
            // The runnable captures this call's callback and realHost, so only the caller that
            // created the task is called back when the fetch completes.
            task = new UpdateTask(new Runnable() {
                public void run() {
                    Thread.currentThread().setName("Get Http Dns Data");
                    getHttpDnsData(domain, domainCallBack, realHost);
                    // Removing the entry after the fetch lets the next cache miss create a fresh
                    // task; getHttpDnsData catches its own exceptions, so this line is reached
                    // even when the fetch fails.
                    mRunningTasks.remove(domain);
                    // Speed tests follow a refresh only when the host is not on the ignore-speed
                    // list and speed testing is enabled globally.
                    if (needSpeedTest && DnsConfig.enableSpeedTest) {
                        (RealTimeThreadPool.getInstance()).execute(new SpeedTestTask());
                    }
                }
            });
            mRunningTasks.put(domain, task);
            task.start(poolExecutor);
        } else {
            long beginTime = task.getBeginTime();
            if (System.currentTimeMillis() - beginTime > 30 * 1000) {
                task.start(poolExecutor);
            }
        }
    }

    /**
     * The callback always gets exactly one call: null when the request returns nothing or throws,
     * otherwise the model that insertDnsCache returns for the new pack.
     */
    private void getHttpDnsData(String url, IDomainCallBack domainCallBack, String realHost) {
        try {
            HttpDnsPack httpDnsPack = dnsManager.requestDns(url, realHost);
            if (httpDnsPack == null) {
                if (domainCallBack != null) {
                    domainCallBack.onCallBack(null);
                }
                return;
            }
            DomainModel domainModel = dnsCacheManager.insertDnsCache(httpDnsPack);

            if (domainCallBack != null) {
                domainCallBack.onCallBack(domainModel);
            }
        } catch (Exception ex) {
            if (domainCallBack != null) {
                domainCallBack.onCallBack(null);
            }
        }
    }

    private Timer timer = null;

    /**
     * Runs the task at once and then every DnsConfig.timer_interval. Call it at most once, because
     * Timer throws IllegalStateException when the same TimerTask is scheduled a second time.
     */
    void startTimer() {
        timer = new Timer();
        LogUtil.info("startTimer",DnsConfig.timer_interval + "");
        timer.schedule(task, 0, DnsConfig.timer_interval);//启动timer定时器
    }

    private TimerTask task = new TimerTask() {//创建任务
        public void run() {
            // With no network, or an unknown one, this tick does nothing, so no speed test starts.
            if (NetworkManager.Util.getNetworkType() == NetworkManager.NETWORK_NONE
                    || NetworkManager.Util.getNetworkType() == NetworkManager.NETWORK_UNKNOWN) {
                return;
            }
            long currentTime = System.currentTimeMillis();
            // lastSpeedTime starts at 0, so the first tick with a network always tests. Example:
            // with time_interval 60000, a test runs once more than 59997 ms have passed since the
            // previous one.
            if (DnsConfig.enableSpeedTest && (currentTime - lastSpeedTime) > SpeedtestManager.time_interval - 3) {
                lastSpeedTime = currentTime;
                (RealTimeThreadPool.getInstance()).execute(new SpeedTestTask());
            }
        }
    };

    private long lastSpeedTime;

    /**
     * Maps each IP to the time of its last speed test, so an IP shared by several domains is
     * tested at most once per timer_interval.
     */
    private Map<String, Long> ipSpeedTestMap = new ConcurrentHashMap<String, Long>();

    /**
     * Speed-tests every IP in the memory cache and writes the measured stats back into each model.
     */
    class SpeedTestTask implements Runnable {

        public void run() {
            Thread.currentThread().setName("DNSCache-SpeedTestTask");
            ArrayList<DomainModel> memoryCacheList = dnsCacheManager.getAllMemoryCache();
            updateSpeedInfo(memoryCacheList);
        }

        /**
         * Each model is scored and stored only after all of its IPs have been handled; models that
         * are null or have no IPs are skipped.
         */
        private void updateSpeedInfo(ArrayList<DomainModel> memoryCacheList) {
            for (int i = 0; i < memoryCacheList.size(); i++) {
                DomainModel model = memoryCacheList.get(i);
                if (model != null) {
                    CopyOnWriteArrayList<IpModel> ipList = model.ipModelArr;
                    if (ipList == null || ipList.size() < 1) {
                        continue;
                    }
                    for (int j = 0; j < ipList.size(); j++) {
                        IpModel ipModel = ipList.get(j);
                        try {
                            // Skips an IP that was tested less than timer_interval ago; otherwise
                            // its time is recorded before the test, so a slow test does not let a
                            // parallel task pick the same IP.
                            if (ipSpeedTestMap.containsKey(ipModel.ip)) {
                                Long oritime = ipSpeedTestMap.get(ipModel.ip);
                                if (System.currentTimeMillis() - oritime < DnsConfig.timer_interval) {
                                    continue;
                                }
                            }
                            ipSpeedTestMap.put(ipModel.ip, System.currentTimeMillis());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A result of -1 or less counts as a failure.
                        int time = speedtestManager.speedTest(ipModel.ip, model.domain);

                        boolean isTestSuccess = time > -1;
                        // Counters are kept as decimal strings: each is parsed, incremented and
                        // written back. A success stores the measured rtt, and a failure stores
                        // the fixed rtt 9999.
                        if (isTestSuccess) {
                            ipModel.rtt = String.valueOf(time);
                            ipModel.success_num = String.valueOf(Integer.valueOf(ipModel.success_num)
                                    + 1);
                            ipModel.finally_success_time = String.valueOf(System.currentTimeMillis());
                        } else {
                            ipModel.rtt = String.valueOf(9999);
                            ipModel.err_num = String.valueOf(Integer.valueOf(ipModel.err_num)
                                    + 1);
                            ipModel.finally_fail_time = String.valueOf(System.currentTimeMillis());
                        }
                    }
                    // Scoring runs on the updated stats before the model is handed back to the
                    // cache.
                    scoreManager.serverIpScore(model);
                    dnsCacheManager.setSpeedInfo(model);
                }
            }
        }
    }

    public int getLocalIpType() {
        return localIpType;
    }

    /**
     * Reads the field into a local so the null check and the use see the same object; before init
     * finishes, nothing is cleared and the IP type is not re-read.
     */
    public void onNetworkStatusChanged() {
        IDnsCache dnsCacheManager = this.dnsCacheManager;
        if (dnsCacheManager != null) {
            dnsCacheManager.clearMemoryCache();
            localIpType = Tools.getLocalIpType();
        }
    }

    /**
     * 获取checkIP的URL
     *
     * @return checkIp的URL
     */
    public String getCheckIpUrl() {
        // A configured local server overrides every environment.
        if (ServerEnvironment.localServer() != null) {
            return ServerEnvironment.localServer() + "/linkeye-cloud/checkIP";
        }
        if (ENVIRONMENT_ON_LINE == environmentId) {
            // The online branch rebuilds the release URL from the current dns_cache_url and stores
            // it back into the static, so the fallback branch for unknown ids returns the last URL
            // built here, or the initial constant if no online call has run yet.
            CHECK_IP_URL_RELEASE = "http://" + dns_cache_url + "/linkeye-cloud/checkIP";
            return CHECK_IP_URL_RELEASE;
        } else  if (ENVIRONMENT_TEST == environmentId) {
            return CHECK_IP_URL_TEST;
        } else  if (ENVIRONMENT_UAT == environmentId) {
            return CHECK_IP_URL_UAT;
        } else{
            return CHECK_IP_URL_RELEASE;
        }
    }

    /**
     * Primary and secondary HTTP-DNS host names; initDomain can swap their order.
     */
    private String dns_cache_domain_1 = "gslb-a.example";
    private String dns_cache_domain_2 = "gslb-b.example";
    /**
     * Primary and secondary HTTP-DNS addresses; initDomain swaps their order independently of the
     * host names.
     */
    private String dns_cache_ip_1 = "203.0.113.10";
    private String dns_cache_ip_2 = "203.0.113.20";

    /**
     * Host used by getCheckIpUrl; initDomain resets it to the first host name.
     */
    private String dns_cache_url = dns_cache_domain_1;

    /**
     * The init thread's initDomain overwrites this value, so a value set before init has finished
     * is lost.
     */
    public void setDnsCacheDomain(String url) {
        dns_cache_url = url;
    }

    /**
     * Two independent coin flips choose which host name and which IP come first, so the first
     * server tried differs between app starts.
     */
    private void initDomain() {
        Random r1 = new Random();
        if (r1.nextBoolean()) {
            dns_cache_domain_1 = "gslb-a.example";
            dns_cache_domain_2 = "gslb-b.example";
        } else {
            dns_cache_domain_1 = "gslb-b.example";
            dns_cache_domain_2 = "gslb-a.example";
        }
        Random r2 = new Random();
        if (r2.nextBoolean()) {
            dns_cache_ip_1 = "203.0.113.10";
            dns_cache_ip_2 = "203.0.113.20";
        } else {
            dns_cache_ip_1 = "203.0.113.20";
            dns_cache_ip_2 = "203.0.113.10";
        }
        dns_cache_url = dns_cache_domain_1;
    }


    /**
     * Returns candidate init-config URLs in the order they should be tried. Online, the list holds
     * the first host, the second host, the first IP and the second IP. Test and UAT give one URL
     * each, unknown ids give two fixed hosts, and a local server gives one. Example: versionCode
     * "12", jsonName "cfg", no device gives a query of
     * ?app=<name>&appId=<id>&device=android&version=12e.
     */
    List<String> getInitConfigUrl(String versionCode, String jsonName) {
        List<String> result = new ArrayList<String>();

        if (ServerEnvironment.localServer() != null) {
            result.add(ServerEnvironment.localServer() + "/linkeye-cloud/httpdns/v3/init/" + jsonName + "?app=" + mAppName
                    + "&appId=" + mAppId + "&device=" + (device == null ? "android" : device)
                    + "&version=" + versionCode + "e");
        } else if (ENVIRONMENT_ON_LINE == environmentId) {
            Random r = new Random();
            if (r.nextBoolean()) {
                result.add("http://" + dns_cache_domain_1
                        + "/linkeye-cloud/httpdns/v3/init/" + jsonName + "?app=" + mAppName +
                        "&appId=" + mAppId + "&device=" + (device == null ? "android":device)
                        + "&version="+ versionCode +"e");
                result.add("http://"+ dns_cache_domain_2
                        + "/linkeye-cloud/httpdns/v3/init/" + jsonName + "?app=" + mAppName +
                        "&appId=" + mAppId + "&device=" + (device == null ? "android":device)
                        + "&version="+ versionCode +"e");
                result.add("http://"+ dns_cache_ip_1
                        + "/linkeye-cloud/httpdns/v3/init/" + jsonName + "?app=" + mAppName +
                        "&appId=" + mAppId + "&device=" + (device == null ? "android":device)
                        + "&version="+ versionCode +"e");
                result.add("http://"+ dns_cache_ip_2
                        + "/linkeye-cloud/httpdns/v3/init/" + jsonName + "?app=" + mAppName +
                        "&appId=" + mAppId + "&device=" + (device == null ? "android":device)
                        + "&version="+ versionCode + "e");
            }else {
                result.add("http://"+ dns_cache_domain_1
                        + "/linkeye-cloud/httpdns/v3/init/" + jsonName + "?app=" + mAppName +
                        "&appId=" + mAppId + "&device=" + (device == null ? "android":device)
                        + "&version="+ versionCode +"e");
                result.add("http://"+ dns_cache_domain_2
                        + "/linkeye-cloud/httpdns/v3/init/" + jsonName + "?app=" + mAppName +
                        "&appId=" + mAppId + "&device=" + (device == null ? "android":device)
                        + "&version="+ versionCode +"e");
                result.add("http://"+ dns_cache_ip_1
                        + "/linkeye-cloud/httpdns/v3/init/" + jsonName + "?app=" + mAppName +
                        "&appId=" + mAppId + "&device=" + (device == null ? "android":device)
                        + "&version="+ versionCode +"e");
                result.add("http://"+ dns_cache_ip_2
                        + "/linkeye-cloud/httpdns/v3/init/" + jsonName + "?app=" + mAppName +
                        "&appId=" + mAppId + "&device=" + (device == null ? "android":device)
                        + "&version="+ versionCode +"e");
            }

        } else if (ENVIRONMENT_TEST == environmentId) {
            result.add("http://dnsservice.test.example/httpdns/v3/init/" + jsonName + "?app=" + mAppName
                    + "&appId=" + mAppId + "&device=" + (device == null ? "android":device)
                    + "&version="+ versionCode +"e");
        } else if (ENVIRONMENT_UAT == environmentId) {
            result.add("http://dnsservice.uat.example/httpdns/v3/init/" + jsonName + "?app=" + mAppName
                    + "&appId=" + mAppId + "&device=" + (device == null ? "android":device)
                    + "&version="+ versionCode +"e");
        } else {
            result.add("http://"+ "gslb-b.example"
                    + "/linkeye-cloud/httpdns/v3/init/" + jsonName + "?app=" + mAppName +"&appId=" + mAppId
                    + "&device=" + (device == null ? "android":device)
                    + "&version=" + versionCode + "e");
            result.add("http://"+ "gslb-a.example"
                    + "/linkeye-cloud/httpdns/v3/init/" + jsonName + "?app=" + mAppName +"&appId=" + mAppId
                    + "&device=" + (device == null ? "android":device )
                    + "&version=" + versionCode + "e");
        }
        return result;
    }

    /**
     * 获取发送错误日志接口的地址
     *
     * @return 发送错误日志接口的地址
     */
    public String getPostErrorInfoUrl() {
        // Same precedence as getCheckIpUrl: the local server first, then the environment, with
        // release as the fallback.
        if (ServerEnvironment.localServer() != null) {
            return ServerEnvironment.localServer() + "/api/v1/realtime";
        }
        if (ENVIRONMENT_ON_LINE == environmentId) {
            return POST_ERROR_INFO_URL_RELEASE;
        } else if (ENVIRONMENT_TEST == environmentId) {
            return POST_ERROR_INFO_URL_TEST;
        } else if (ENVIRONMENT_UAT == environmentId) {
            return POST_ERROR_INFO_URL_UAT;
        } else {
            return POST_ERROR_INFO_URL_RELEASE;
        }
    }

    public DomainInfoWrapper getDomainServerIp(String realHost) {
        return getDomainServerIp(realHost, null);
    }

    /**
     * Returns 1 only when the host's detail has PROTOCOL "1"; before init, with no detail, or with
     * "0", an empty value or any other value, it returns 0.
     */
    public int getProtocolSwitchForHost(String host) {
        if (!hasInit) {
            return 0;
        }
        IDCGroupManager idcGroupManager = this.idcGroupManager;
        if (idcGroupManager != null) {
            DomainDetail domainDetail = idcGroupManager.getDomainDetail(host);
            if (domainDetail != null && !TextUtils.isEmpty(domainDetail.PROTOCOL)) {
                if (domainDetail.PROTOCOL.equals("0")) {
                    return 0;
                } else if (domainDetail.PROTOCOL.equals("1")) {
                    return 1;
                }
            }
        }
        return 0;
    }


    /**
     * Does nothing before init or when remoteIp is empty. The host argument is replaced by the
     * host parsed from domain, and an unparseable domain also ends the call.
     */
    public void setBadIp(String remoteIp, String host, String domain) {
        if (!hasInit) {
            return;
        }
        if (TextUtils.isEmpty(remoteIp)) {
            return;
        }
        host = Tools.getHostName(domain);
        if (TextUtils.isEmpty(host)) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        addToDarkRoom(remoteIp, currentTime, host);
    }

    /**
     * Every reported address enters the dark room with its time. An IPv6 address is also deleted
     * from the host's cache entry, and IPv6 is switched off in the host's domain detail.
     * Synchronized so these steps are not interleaved with another report.
     */
    public synchronized void addToDarkRoom(String remoteIp, long currentTime, String host) {
        if (!hasInit) {
            return;
        }
        if (darkRoomManager != null) {
            darkRoomManager.addToDarkRoom(remoteIp, currentTime);
        }

        if (Tools.isIPv6(remoteIp)) {
            //IPV6收到的黑名单物理删除
            if (dnsCacheManager != null) {
                dnsCacheManager.clearIpv6Value(host, remoteIp);
            }
            if (idcGroupManager != null) {
                idcGroupManager.notUseDomainDetailIpv6(host);
            }
        }
    }

    /**
     * Returns rows of {endpoint URL, new host}, plus one last row holding {url, null}, or null
     * when there is no entry. Example: two entries serialize to "u1__#__h1__&__u2__#__h2__&__";
     * split drops the trailing empty string, giving 2 parts and a 3-row array whose row 2 is {url,
     * null}.
     */
    public String[][] getDomainServerIpString(String url) {
        if (!hasInit) {
            return null;
        }
        StringBuilder ipHostStrBui = new StringBuilder();
        Tools.getHostName(url);
        if (isUseDnsCache()) {
            DomainInfoWrapper domainInfoWrapper = getInstance().getDomainServerIp(url);
            if (domainInfoWrapper != null && domainInfoWrapper.domainInfos != null
                    && domainInfoWrapper.domainInfos.size() > 0) {
                List<DomainInfo> domainInfos = domainInfoWrapper.domainInfos;
                for (DomainInfo domainInfo : domainInfos) {
                    if (domainInfo != null) {
                        ipHostStrBui.append(domainInfo.url).append(IP_HOST_SEPARATOR)
                                .append(domainInfo.newHost).append(URL_SEPARATOR);
                    }
                }
            }
        }
        String ipsAndHostStr = ipHostStrBui.toString();
        if (TextUtils.isEmpty(ipsAndHostStr)) {
            return null;
        } else {
            if (TextUtils.isEmpty(ipsAndHostStr)) {
                return null;
            }

            // One extra row is allocated to carry the original url after the endpoint rows.
            String[][] ipsAndHostStrArr = new String[(ipsAndHostStr.split(URL_SEPARATOR)).length + 1][2];
            String[] array = ipsAndHostStr.split(URL_SEPARATOR);
            for (int i = 0; i < array.length; i++) {
                if (!TextUtils.isEmpty(array[i])) {
                    ipsAndHostStrArr[i] = array[i].split(IP_HOST_SEPARATOR);
                    LogUtil.log("getStaticDomainServerIp ipsAndHostStrArr:"
                            + Arrays.toString(ipsAndHostStrArr[i]));
                }
            }
            ipsAndHostStrArr[array.length][0] = url;
            return ipsAndHostStrArr;
        }
    }

    /**
     * Stored exactly as passed and returned as-is by getTestUrlList.
     */
    private List<String> testUrlList = new ArrayList<String>();

    public void initTestUrl(List<String> testUrlList) {
        this.testUrlList = testUrlList;
    }

    public List<String> getTestUrlList() {
        return testUrlList;
    }


    /**
     * Never returns null: on every early exit the wrapper comes back empty. The callback gets null
     * on those exits, except before init, when it is not called. IPs, backup domains and group
     * domains all draw on one budget, DnsConfig.retry_count_per_request, shared by all groups.
     * Example: with a budget of 3, a group with two live IPs and one backup domain yields the two
     * IPs and then the backup, and the loop stops before adding that group's own domain.
     */
    public DomainInfoWrapper getDomainServerIp(String url, IDomainCallBack idomainCallBack) {
        DomainInfoWrapper domainInfoWrapper = new DomainInfoWrapper();

        if (!hasInit) {
            return domainInfoWrapper;
        }

        if (!isUseDnsCache()) {
            if (idomainCallBack != null) {
                idomainCallBack.onCallBack(null);
            }
            return domainInfoWrapper;
        }

        if (sContext == null) {
            if (idomainCallBack != null) {
                idomainCallBack.onCallBack(null);
            }
            return domainInfoWrapper;
        }
        String realHost = Tools.getHostName(url);
        if (!isSupport(realHost)) {
            if (idomainCallBack != null) {
                idomainCallBack.onCallBack(null);
            }
            return domainInfoWrapper;
        }

        DomainDetail domainDetail = idcGroupManager.getDomainDetail(realHost);
        // A missing detail always ends the lookup, but an empty group list ends it only when a
        // callback was given; without one, the loop simply finds no groups and the wrapper stays
        // empty.
        if(domainDetail == null || (domainDetail.IDC_GROUP.size() == 0 && idomainCallBack != null)){
            if(idomainCallBack != null) {
                idomainCallBack.onCallBack(null);
            }
            return domainInfoWrapper;
        }
        int addedCount = 0;
        // processIdc receives a copy of the group list, so the domain detail's own list is passed
        // in unchanged.
        List<IdcGroup> processIdcGroupList = idcGroupManager.processIdc(realHost, new ArrayList<IdcGroup>(domainDetail.IDC_GROUP));
        //处理数据
        for (IdcGroup groupItem : processIdcGroupList) {
            String domain = groupItem.domain;
            if (TextUtils.isEmpty(domain)) {
                continue;
            }

            DomainModel domainModel = this.dnsCacheManager.queryDomainIp(domain);
            // A cache miss starts a refresh, and this call continues with no IPs for the domain.
            if (domainModel == null) {
                checkUpdates(domain, !((DnsCacheManager) this.dnsCacheManager).isHostInIgnoreSpeedHostList(realHost), idomainCallBack, realHost);
            }

            // An expired entry is refreshed only when none of its IPs is in the dark room; the
            // expired IPs are still used for this answer.
            if (((domainModel != null) && (domainModel.hasExpire)) &&
                    (!this.dnsCacheManager.hasIpInDarkRoom(domain))) {
                checkUpdates(domain, !((DnsCacheManager) this.dnsCacheManager).isHostInIgnoreSpeedHostList(realHost), idomainCallBack, realHost);
            }

            if (domainModel != null) {
                // Iterates a snapshot so speed tests or cache updates can change the model's list
                // meanwhile.
                CopyOnWriteArrayList<IpModel> ipModels = new CopyOnWriteArrayList<IpModel>(domainModel.ipModelArr);
                List<String> ips = new ArrayList<String>();
                //直接将前面的几个添加到ips集合里，如果有多条线路，依次取出来。
                if (ipModels.size() > 0) {
                    try {
                        for (IpModel ipModelItem : ipModels) {
                            // IPs count against the budget before the https filter below, so an IP
                            // dropped by that filter still uses up a slot.
                            if (addedCount >= DnsConfig.retry_count_per_request) {
                                break;
                            }
                            if (ipModelItem != null
                                    && !TextUtils.isEmpty(ipModelItem.ip)) {
                                if (!darkRoomManager.isInDarkRoom(ipModelItem.ip)) {
                                    ips.add(ipModelItem.ip);
                                    addedCount++;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    if (ips.size() > 0) {
                        List<DomainInfo> tempAll = DomainInfo.createDomainInfoList(ips, url, realHost, domain);
                        List<DomainInfo> realDomainList = new ArrayList<DomainInfo>();
                        // A case-insensitive "https" prefix keeps only endpoints whose httpDnsHost
                        // passes CheckIpUtil.ifRealOurIp; after that filter, http and https alike
                        // are cut to their first DnsConfig.ip_retry_num entries. Example: with
                        // ip_retry_num 2 and three entries, the first two are kept.
                        if (url.regionMatches(true, 0, "https", 0, 5)) {
                            for (DomainInfo domainInfoTemp : tempAll) {
                                if (domainInfoTemp != null && !TextUtils.isEmpty(domainInfoTemp.httpDnsHost)
                                        && CheckIpUtil.getInstance().ifRealOurIp(domainInfoTemp.httpDnsHost)) {
                                    //只有https并且ip属于我们自己的才能走httpdns
                                    realDomainList.add(domainInfoTemp);
                                }
                            }
                            if (realDomainList.size() > 0) {
                                if (realDomainList.size() > DnsConfig.ip_retry_num) {
                                    List<DomainInfo> realList = new ArrayList<DomainInfo>();
                                    for (int i = 0; i < DnsConfig.ip_retry_num; i++) {
                                        realList.add(realDomainList.get(i));
                                    }
                                    domainInfoWrapper.domainInfos.addAll(realList);
                                } else {
                                    domainInfoWrapper.domainInfos.addAll(realDomainList);
                                }
                            }
                        } else {
                            if (tempAll.size() > DnsConfig.ip_retry_num) {
                                List<DomainInfo> realList = new ArrayList<DomainInfo>();
                                for (int i = 0; i < DnsConfig.ip_retry_num; i++) {
                                    realList.add(tempAll.get(i));
                                }
                                domainInfoWrapper.domainInfos.addAll(realList);
                            } else {
                                domainInfoWrapper.domainInfos.addAll(tempAll);
                            }
                        }
                    }
                }
            }

            //备用域名
            if (!TextUtils.isEmpty(groupItem.backupDomain)) {
                // Backup domains are added after the group's IPs; any that are in the dark room
                // are skipped and do not use the budget.
                List<String> backupDomains = Tools.toList(groupItem.backupDomain);
                for (String backDomain : backupDomains) {
                    if (darkRoomManager.isInDarkRoom(backDomain)) {
                        continue;
                    }
                    if (addedCount >= DnsConfig.retry_count_per_request) {
                        break;
                    }
                    domainInfoWrapper.domainInfos.add(DomainInfo.createDomainInfo(backDomain, url, realHost));
                    addedCount++;
                }
            }

            // The group's own domain comes last as the final fallback; once the budget is used up,
            // the break also stops every later group.
            if (darkRoomManager.isInDarkRoom(groupItem.domain)) {
                continue;
            }

            if (addedCount >= DnsConfig.retry_count_per_request) {
                break;
            }
            domainInfoWrapper.domainInfos.add(DomainInfo.createDomainInfo(groupItem.domain, url, realHost));
            addedCount++;
        }

        //兼容IPv6
        changeIpv6ToFirst(domainInfoWrapper);


        return domainInfoWrapper;
    }

    /**
     * Nulls are dropped and non-IPv6 entries keep their order. Each IPv6 entry is inserted at
     * index 0, so the IPv6 entries end up in reverse order. Example: [v4a, v6a, v4b, v6b] becomes
     * [v6b, v6a, v4a, v4b].
     */
    private void changeIpv6ToFirst(DomainInfoWrapper domainInfoWrapper) {
        // IPv6 地址排到列表前面，其余保持原顺序
        if (domainInfoWrapper == null) {
            return;
        }

        List<DomainInfo> domainInfos = domainInfoWrapper.domainInfos;
        List<DomainInfo> list = new ArrayList<DomainInfo>();
        for (DomainInfo domainInfo : domainInfos) {
            if (domainInfo != null) {
                if (Tools.isIPv6(domainInfo.httpDnsHost)) {
                    list.add(0, domainInfo);
                } else {
                    list.add(domainInfo);
                }
            }
        }
        domainInfoWrapper.domainInfos = list;
    }


    /**
     * All three switches must be on; gateway and free-flow start on, the init-params switch starts
     * off.
     */
    public boolean isUseDnsCache() {
        return gatewaySwitch && freeFlowSwitch && initParamsSwitch;
    }

    public void setGatewaySwitch(boolean gatewaySwitch) {
        this.gatewaySwitch = gatewaySwitch;
    }

    public void setFreeFlowSwitch(boolean freeFlowSwitch) {
        this.freeFlowSwitch = freeFlowSwitch;
    }


    /**
     * Before init, or when no config exists, it returns false; otherwise the answer comes from
     * DNSCacheConfig.setNoIdcStringTime for the given request time.
     */
    public boolean ifReachNoIdcStringIntervalTime(long apiRequestTime) {
        if (!hasInit) {
            return false;
        }
        if (dnsCacheConfig != null) {
            return dnsCacheConfig.setNoIdcStringTime(apiRequestTime);
        }
        return false;
    }


    /**
     * Before init the value is ignored; afterwards it goes to IDCGroupManager.adjustIdc.
     */
    public void setIdcString(String idcString) {
        if (!hasInit) {
            return;
        }

        if (idcGroupManager != null) {
            idcGroupManager.adjustIdc(idcString);
        }
    }

    /**
     * Receives null whenever a lookup or refresh produces no model.
     */
    public interface IDomainCallBack {
        void onCallBack(DomainModel domainModel);
    }


    /**
     * beginTime is set once, at construction; start never changes it, so checkUpdates measures the
     * 30 s window from the task's creation.
     */
    static class UpdateTask {
        public Runnable runnable;

        public long beginTime;

        public UpdateTask(Runnable runnable) {
            this.runnable = runnable;
            this.beginTime = System.currentTimeMillis();
        }

        /**
         * Any Throwable from execute is caught and printed. With DiscardPolicy a full queue drops
         * the runnable silently instead of throwing.
         */
        public void start(ThreadPoolExecutor executor) {
            try {
                executor.execute(this.runnable);
                return;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public long getBeginTime() {
            return this.beginTime;
        }
    }

    /**
     * Held in a static field by init; a later init call replaces it.
     */
    public interface ICommonCookieCallBack {
        String getCommonCookieInner();
    }
}
