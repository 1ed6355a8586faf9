/*
 * Takes log strings made of "&&"-separated key=value pairs, splits each into a head, a parameter
 * map from the "c=" JSON pair and a logStr message, and uploads it as a JSON POST. submitLog
 * parses the string into a LogEntry. enqueueLog then gives the entry to a cached thread pool,
 * whose task puts it in a queue bounded at 150 and schedules a LogConsumer on a single-thread
 * executor. The consumer drains the queue, builds the common fields from the config's Global and
 * calls sendLog. setDebugMode reaches the last constructed instance through a static field, so it
 * can fetch the device config only after the constructor has run.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;

import com.ximalaya.kidknowledge.network.ServerEnvironment;
import com.ximalaya.ting.android.xmlog.control.LogSwitch;
import com.ximalaya.ting.android.xmlog.manager.LogPrinter;
import com.ximalaya.ting.android.xmlog.upload.IUploader;
import com.ximalaya.ting.httpclient.HttpConfig;
import com.ximalaya.ting.httpclient.HttpManager;
import com.ximalaya.ting.httpclient.ResponseHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LogUploader2 extends UploadLogBase implements IUploader {
    /**
     * Matched as prefixes of each pair; TYPE_KEY and SUB_TYPE_KEY also form the query string in
     * buildUrl.
     */
    private static final String TYPE_KEY = "type=";
    private static final String SUB_TYPE_KEY = "subType=";
    private static final String C_KEY = "c=";
    private static final String SID_KEY = "sId=";
    private static final String TIME_KEY = "time=";
    private static final String LOG_STR_KEY = "logStr=";
    private static final String PAIR_SEPARATOR = "&&";
    private UploadConfig logConfig;
    private Context context;
    private BlockingQueue<LogEntry> logQueue;
    private ExecutorService ioExecutor;
    private ThreadPoolExecutor syncExecutor;
    /**
     * Overwritten by every constructor call, so setDebugMode acts on the most recently built
     * uploader.
     */
    private static LogUploader2 sInstance;
    protected static boolean debugMode;

    /**
     * Enabling debug with an instance present requests the device config, whose reply may install
     * a type/subType filter; setup failures are printed, not thrown.
     */
    public static void setDebugMode(boolean isDebug) {
        debugMode = isDebug;
        LogSwitch.setDebug(debugMode, null, null);
        if (debugMode) {
            if (sInstance != null) {
                try {
                    sInstance.fetchDeviceConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public LogUploader2(Context context, UploadConfig config) {
        logConfig = config;
        this.context = context;
        ioExecutor = Executors.newCachedThreadPool();
        // When 150 entries are waiting, put blocks, so each extra QueuePutTask holds a cached-pool
        // thread until the consumer frees space.
        logQueue = new LinkedBlockingQueue<>(150);
        sInstance = this;
    }

    /**
     * The type and subType arguments are ignored; both are read again from the string's own type=
     * and subType= pairs.
     */
    @Override
    public void submitLog(String type, String subType, String logStr) {
        parseLogString(logStr);
    }

    @Override
    public String buildUrl(String type, String subType) {
        String host = ServerEnvironment.localServer() != null ? ServerEnvironment.localServer() : "http://collector.example";
        // With type "a" and subType "b" this gives host +
        // "/collector/api/checkout/v1?type=a&subType=b".
        String url = host + "/collector/api/checkout/v1" + "?" + TYPE_KEY + type + "&" + SUB_TYPE_KEY + subType;
        return url;
    }

    /**
     * 将以 && 分隔的日志字符串拆分为 head、c= 参数和 logStr，组装后放入上报队列
     *
     * @param logStr 原日志字符串
     */
    private void parseLogString(String logStr) {
        try {
            String[] pairs = logStr.split(PAIR_SEPARATOR);
            // A string without "&&" splits into one element and is dropped.
            if (pairs.length <= 1) {
                return;
            }
            StringBuilder head = new StringBuilder(16);
            Map<String, Object> params = null;
            String type = null;
            String subType = null;
            String msg = null;
            for (int i = 0; i < pairs.length; i++) {
                String pair = pairs[i];
                if (pair == null) {
                    continue;
                }
                // Only logStr= is matched case-insensitively; c=, type= and subType= must match
                // case exactly.
                String lowerPair = pair.toLowerCase();
                if (lowerPair.startsWith(LOG_STR_KEY.toLowerCase())) {
                    //logStr
                    msg = pair.substring(LOG_STR_KEY.length());
                } else if (pair.startsWith(C_KEY)) {
                    //c=
                    String jsonStr = pair.substring(C_KEY.length());
                    // Malformed JSON throws here and the catch at the end drops the whole entry.
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // A later c= pair replaces the map built from an earlier one.
                    params = new HashMap<>(4);
                    Iterator<String> keys = jsonObject.keys();
                    while (keys != null && keys.hasNext()) {
                        String key = keys.next();
                        Object value = jsonObject.get(key);
                        if (value == null) {
                            value = "";
                        }
                        params.put(key, value);
                    }
                } else {
                    // Every other pair, type= and subType= included, goes into head with a
                    // trailing "&&". For "type=a&&subType=b&&x=1" the head becomes
                    // "type=a&&subType=b&&x=1&&", so sendLog can append "c=" as one more pair.
                    head.append(pair).append(PAIR_SEPARATOR);
                    // The first type= or subType= pair wins; later ones stay only in head.
                    if (pair.startsWith(TYPE_KEY) && type == null) {
                        type = pair.substring(TYPE_KEY.length());
                    } else if (pair.startsWith(SUB_TYPE_KEY) && subType == null) {
                        subType = pair.substring(SUB_TYPE_KEY.length());
                    }
                }
            }
            // When there was no c= pair, the entry gets an empty map, never null.
            Map<String, Object> allParams = new HashMap<>();
            if (params != null && params.size() > 0) {
                allParams.putAll(params);
            }
            LogEntry logEntry = new LogEntry(type, subType, head, allParams, msg);
            enqueueLog(logEntry);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void enqueueLog(LogEntry logEntry) {
        LogEntry entry = logEntry;
        // Once logging is disabled the pool is shut down for good, and every later entry takes the
        // else path and is dropped, even if logging is enabled again.
        if (LogSwitch.isEnabled()) {
            if (!ioExecutor.isShutdown()) {
                ioExecutor.submit(new QueuePutTask(logQueue, entry));
            } else {
                ioExecutor.shutdown();
            }
        } else {
            ioExecutor.shutdown();
        }
    }

    /**
     * The Callable's result is never read.
     */
    private class QueuePutTask implements Callable {
        private BlockingQueue<LogEntry> queue;
        private LogEntry entry;

        public QueuePutTask(BlockingQueue<LogEntry> queue, LogEntry entry) {
            this.queue = queue;
            this.entry = entry;
        }

        @Override
        public Object call() throws Exception {
            return enqueueAndStart();
        }

        public Void enqueueAndStart() {
            // The loop ends after one successful put; if LogSwitch stops reporting running first,
            // the entry is discarded without being queued.
            while (LogSwitch.isRunning()) {
                try {
                    queue.put(entry);
                    // A consumer is scheduled after every put; those that start after the queue is
                    // drained find it empty and return at once.
                    startConsumer();
                    break;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    private void startConsumer() {
        if (syncExecutor == null) {
            synchronized (this) {
                if (syncExecutor == null) {
                    // Core size 0, maximum 1 and an unbounded work queue mean at most one consumer
                    // thread exists, so consumers run one after another; with zero keep-alive the
                    // thread ends once it has no work.
                    syncExecutor = new ThreadPoolExecutor(0, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "xmlog 同步线程");
                        }
                    });
                }
            }
        }
        syncExecutor.execute(new LogConsumer());
    }

    private class LogConsumer implements Runnable {
        @Override
        public void run() {
            //循环消费，直到队列为空
            while (logQueue.size() > 0) {
                try {
                    LogEntry entry = logQueue.take();
                    Global date = null;
                    try {
                        // Global is read for each entry, so config changes apply to entries sent
                        // later.
                        date = logConfig.getGlobal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    date.checkAppId();
                    date.checkDeviceId();
                    date.checkVersion();
                    date.checkChannel();
                    String common = date.createJsonStr();
                    sendLog(entry, common);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void initHttpClient() {
        OkHttpClient client = null;
        if (logConfig != null) {
            client = logConfig.getHttpClient();
        }
        if (client == null) {
            //若用户不传client，采用默认配置
            HttpConfig httpConfig = HttpConfig.getInstance(context);
            HttpManager.getInstance().setConfig(httpConfig);
        } else {
            //客户提交了自定义的client，使用客户自己的配置
            HttpConfig httpConfig = new HttpConfig.Builder(context).setClient(client).build();
            HttpManager.getInstance().setConfig(httpConfig);
        }
    }

    private void sendLog(LogEntry entry, String common) {
        Response response = null;
        try {
            // HttpManager's config is set again before every upload, from the config's client or
            // the default one.
            initHttpClient();
            String url = buildUrl(entry.type, entry.subType);
            JSONObject params = new JSONObject();
            // c= 的字段合并进 head 里面
            if (entry.params != null && entry.params.size() > 0) {
                // This appends to the entry's own head builder, after its trailing "&&", giving
                // "...&&c={...}".
                entry.head.append("c=").append(new JSONObject(entry.params).toString());
            }
            params.put("head", entry.head.toString());
            params.put("common", new JSONObject(common));
            // logStr must be JSON object text; otherwise the exception is caught below and the
            // entry is not sent.
            params.put("logStr", new JSONObject(entry.logStr));
            // The JSON is sent as UTF-8 bytes in a part named "log".
            response = HttpManager.getInstance().newRequest(url).addBytes("log", null, params.toString().getBytes("UTF-8")).executePost();
            int code = response.code();
            Map<String, String> headerMap = null;
            if (UploadDebugTracker.getInstance().isTrackActive()) {
                // Headers are copied before the body is read, and only while the debug tracker is
                // active.
                headerMap = UploadDebugTracker.headersToMap(response.headers());
            }
            String res = null;
            // A non-success status leaves res null, and the tracker then records only the code.
            if (response != null && response.isSuccessful()) {
                res = response.body().string();
                LogPrinter.debug("debugLog", "上报成功" + res);
            } else {
                LogPrinter.error("debugLog", "上报失败！");
            }
            if (UploadDebugTracker.getInstance().isTrackActive()) {
                UploadDebugTracker.UploadRecord record = new UploadDebugTracker.UploadRecord();
                record.realtime = false;
                record.data = params.toString();
                record.url = url;
                record.code = code;
                record.response = res;
                record.setHeaders(headerMap);
                UploadDebugTracker.getInstance().reportIfTracked(record);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The body is closed in finally, whether the upload succeeded or threw.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
    }

    private void fetchDeviceConfig() throws Exception {
        if (logConfig == null) {
            return;
        }
        initHttpClient();
        String url = "http://cms.example/mermaid-data-manager/api-public/deviceConfig";
        Map<String, String> params = new HashMap<>(3);
        Global global = logConfig.getGlobal();
        params.put("appId", global.getAppId());
        params.put("deviceId", global.getDeviceId());
        // appId, deviceId and os go in request headers, not in the query string.
        params.put("os", "android");
        HttpManager.getInstance().newRequest(url).setHeaders(params).get(new ResponseHandler() {
            @Override
            protected void onResponse(int statusCode, Object response) {

            }

            @Override
            protected void onError(Exception e) {

            }

            @Override
            protected void onSuccess(int statusCode, Object response) {
                // Only a String reply is parsed; any other response type is ignored.
                if (!(response instanceof String)) {
                    return;
                }
                try {
                    JSONObject resObj = new JSONObject((String) response);
                    JSONArray resData = resObj.optJSONArray("data");
                    if (resData == null || resData.length() <= 0) {
                        return;
                    }
                    // Builds a filter such as "play&*,x&y," from
                    // [{"type":"play"},{"type":"x","subType":"y"}], where a missing type or
                    // subType becomes "*".
                    StringBuilder sb = new StringBuilder(resData.length() * 4 + 1);
                    for (int i = 0; i < resData.length(); i++) {
                        JSONObject data = (JSONObject) resData.get(i);
                        String type = data.optString("type");
                        if ("".equals(type)) {
                            type = "*";
                        }
                        String subType = data.optString("subType");
                        if ("".equals(subType)) {
                            subType = "*";
                        }
                        sb.append(type).append("&").append(subType).append(",");
                    }
                    // debugMode is checked again because it may be switched off before the reply
                    // arrives.
                    if (debugMode) {
                        LogSwitch.setDebug(true, sb.toString(), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * head is a mutable builder that sendLog extends with the c= pair, so an entry is meant to be
     * sent only once.
     */
    private class LogEntry {
        public String type;
        public String subType;
        public StringBuilder head;
        public String logStr;
        Map<String, Object> params;

        public LogEntry(String type, String subType, StringBuilder head, Map<String, Object> params, String logStr) {
            this.type = type;
            this.subType = subType;
            this.head = head;
            this.logStr = logStr;
            this.params = params;
        }
    }

}
