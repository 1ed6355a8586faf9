/*
 * Streams log entries to the realtime endpoint in batches. addLog hands each entry to a single
 * enqueue thread, which puts it on a bounded queue and calls scheduleSend. scheduleSend spaces
 * sends by sendInterval and then runs BatchUploadTask on a one-thread send pool. That task gzips
 * and encodes the queued entries and posts them through doUpload. Response headers retune the
 * server delay, interval and send switch, and failures feed the inherited backoff state. The
 * sending flag is shared by both threads and the handler callbacks, and it keeps at most one send
 * pending.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.httpclient.HttpConfig;
import com.ximalaya.ting.httpclient.HttpManager;

class SyncLogUploadHandler extends UploadLogBase {

    static final String TAG = "SyncLogUploadHandler";

    /**
     * Minimum gap in milliseconds between two sends, until a response header replaces it.
     */
    private static final long DEFAULT_INTERVAL = 100;
    /**
     * Caps the batch by its character count; a batch stops growing once it reaches this length.
     */
    private static final int MAX_BATCH_BYTES = 50 * 1024 * 1024;

    /**
     * Base retry delay in milliseconds; computeBackoff doubles it for the second failure and
     * quadruples it from the third.
     */
    private static final int RETRY_DELAY_SHORT = 20_000;
    private static final int RANDOM_JITTER_MS = 60_000;

    /**
     * When sending is held back and the queue holds more than this many entries, BatchUploadTask
     * drains the excess.
     */
    private static final int MAX_CACHE_SIZE = 150;

    /** 同步日志的请求URL，根据环境选择对应的URL */
    private String syncUrl;
    
    /** 日志生产线程池，负责将日志加入队列 */
    private ExecutorService enqueueExecutor;
    
    /** 日志发送线程池，负责将日志发送到服务器 */
    private ThreadPoolExecutor sendExecutor;
    
    /** 日志发送间隔，默认100毫秒 */
    private long sendInterval = DEFAULT_INTERVAL;
    
    /** 服务器建议的延迟时间，单位为秒 */
    private int serverDelay;
    
    /** 日志队列，用于缓存待发送的日志，最大容量200条 */
    private BlockingQueue<PendingLog> logQueue;
    
    /** 当前批次等待发送的日志 */
    private ArrayList<PendingLog> pendingLogs = new ArrayList<>(50);
    
    /** 是否正在发送日志的标志 */
    private boolean sending = false;
    
    /** 上下文对象，用于网络检查和HTTP配置 */
    private Context context;
    
    /** 用于延迟发送的Handler */
    private Handler handler;
    
    /** 上传配置对象 */
    private UploadConfig uploadConfig;

    /**
     * The enqueue executor has one thread, so entries reach logQueue in the order addLog received
     * them. The queue holds at most 200 entries, so put() blocks that thread when the queue is
     * full.
     */
    SyncLogUploadHandler(Context context, UploadConfig config, Handler delayHandler) {
        uploadConfig = config;
        syncUrl = getRealtimeUrl();
        enqueueExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "同步日志生产线程");
            }
        });
        initSendExecutor();
        logQueue = new LinkedBlockingQueue<>(200);
        this.context = context;
        handler = delayHandler;
    }

    /** 添加一条日志到队列 */
    public void addLog(XmLogger.LogEntry log) {
        enqueueLog(log);
    }

    /** 封装日志为PendingLog并加入队列 */
    private void enqueueLog(XmLogger.LogEntry log) {
        PendingLog pendingLog = new PendingLog(log);
        enqueueExecutor.execute(new EnqueueTask(pendingLog));
    }

    /** 日志加入队列的异步任务 */
    private class EnqueueTask implements Runnable {
        PendingLog pl;
        EnqueueTask(PendingLog pl) { this.pl = pl; }
        @Override
        public void run() {
            try {
                // Blocks while the queue is full, which stalls later enqueue tasks but not callers
                // of addLog.
                logQueue.put(pl);
                if (!sending) {
                    scheduleSend();
                }
            } catch (InterruptedException ex) {
                XmLogger.log(pl.log);
                reportResult(pl.log, "1", firstLine(ex.getMessage()));
                ex.printStackTrace();
            }
        }
    }

    /** 上报日志上传结果 */
    private static void reportResult(XmLogger.LogEntry log, String state, String message) {
        // Nothing is reported if the entry, the state or the message is missing.
        if (log == null || TextUtils.isEmpty(state) || message == null) {
            return;
        }
        int metaId = 0;
        String data = log.getContent();
        // metaId is read only when the content mentions it and parses as JSON; otherwise 0 is
        // reported.
        if (data != null && data.contains("metaId")) {
            try {
                JSONObject dataObj = new JSONObject(data);
                metaId = dataObj.optInt("metaId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        XmLogger.log(XmLogger.LogEntry.create("xlogMonitor", "realtimeUpload")
                .putString("state", state).putString("type", log.getType()).putString("subType", log.getSubType())
                .putInt("metaId", metaId).putString("errorMsg", message));
    }

    /**
     * Keeps only the text before the first newline, so "a\nb" yields "a"; null or empty input
     * yields "".
     */
    private static String firstLine(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        if (message.contains("\n")) {
            String[] parts = message.split("\n");
            if (parts != null && parts.length > 0) {
                message = parts[0];
            }
        }
        return message;
    }

    /** 调度发送批次任务，控制发送间隔 */
    private synchronized void scheduleSend() {
        if (sending) {
            return;
        }
        // elapsed is negative while the interval since the last upload has not yet passed. For
        // example, with the last upload at T, an interval of 100 and the time now T+30, elapsed is
        // -70 and a retry is posted in 70 ms.
        if (sendInterval > 0) {
            long elapsed = System.currentTimeMillis() - (lastUploadTime + sendInterval);
            if (elapsed < 0) {
                if (handler != null) {
                    // Setting sending first stops other callers from posting a second delayed
                    // retry; the callback clears it before trying again.
                    sending = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sending = false;
                            scheduleSend();
                        }
                    }, Math.abs(elapsed));
                }
                // Without a handler nothing is scheduled here, so the entries wait for the next
                // enqueue or flush.
                return;
            }
        }
        // The first send stamps lastUploadTime, so both the interval and the backoff are measured
        // from that moment.
        if (lastUploadTime <= 0) {
            lastUploadTime = System.currentTimeMillis();
        }
        sending = true;
        sendExecutor.execute(new BatchUploadTask());
    }

    /** 初始化单线程的日志发送线程池 */
    private void initSendExecutor() {
        // One thread with an unbounded task queue. allowCoreThreadTimeOut lets that thread exit
        // after 2 seconds idle.
        sendExecutor = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                return new Thread(r, "xmlog 同步线程");
            }
        });
        sendExecutor.allowCoreThreadTimeOut(true);
    }

    boolean canUpload() {
        return uploadConfig != null && uploadConfig.isUploadEnabled() && UploadUtils.isNetworkAvailable(context);
    }

    /**
     * 判断是否应该立即发送，综合考虑服务器延迟、退避重试和网络状态
     */
    private boolean shouldSendNow() {
        // When the server has asked for a delay, only that delay decides. Backoff, the upload
        // switch and the network check are skipped. With serverDelay 5 and the last upload at T,
        // this returns true from T+5000 on.
        if (lastUploadTime > 0 && serverDelay > 0) {
            long delta = lastUploadTime + serverDelay * 1000 - System.currentTimeMillis();
            if (delta <= 0) {
                return true;
            }
            return false;
        }
        if (!(isReadyToUpload() && canUpload() )) {
            return false;
        }
        return true;
    }

    /** 检查是否已过退避时间，可以进行重试 */
    @Override
    protected boolean isReadyToUpload() {
        // retryAt is recomputed only after doUpload has reset it to 0, so the random jitter stays
        // fixed between uploads. Unlike the base version, this override does not check
        // switchState.
        if (retryAt <= 0) {
            computeBackoff();
        }
        return System.currentTimeMillis() >= lastUploadTime + retryAt;
    }

    /** 根据失败次数计算指数退避延迟 */
    @Override
    protected void computeBackoff() {
        // With failCount 2, for example, retryAt is 40,000 ms plus a jitter of 0 to 59,998 ms.
        if (failCount == 0) {
            retryAt = 0;
        } else if (failCount == 1) {
            retryAt = RETRY_DELAY_SHORT + randomDelay();
        } else if (failCount == 2) {
            retryAt = RETRY_DELAY_SHORT * 2 + randomDelay();
        } else if (failCount >= 3) {
            retryAt = RETRY_DELAY_SHORT * 4 + randomDelay();
        }
    }

    /** 上传失败后重新调度下一次发送 */
    private void rescheduleFlush() {
        // Removing the pending callback first keeps at most one flush queued. With the default
        // interval of 100, the flush runs after 3,100 ms.
        if (handler != null && sendInterval > 0 && logQueue.size() > 0) {
            handler.removeCallbacks(flushRunnable);
            handler.postDelayed(flushRunnable, sendInterval + 3000);
        }
    }

    Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleSend();
        }
    };

    /** 生成随机抖动延迟 */
    @Override
    protected long randomDelay() {
        // nextInt gives 0 to 59,999, and the modulo maps 59,999 to 0, so the jitter is 0 to 59,998
        // ms. The generator is seeded with the current time.
        return new Random(System.currentTimeMillis()).nextInt(RANDOM_JITTER_MS) % (RANDOM_JITTER_MS - 1);
    }

    /** 批量发送日志的任务 */
    private class BatchUploadTask implements Runnable {
        @Override
        public void run() {
            try {
                if (logQueue.size() > 0) {
                    if (!shouldSendNow()) {
                        // Entries above the cache limit either go to the local log (fallback on)
                        // or are dropped (fallback off). They are reported as state "3" when a
                        // server delay is holding them, "2" otherwise, and "5" when dropped.
                        if (logQueue.size() > MAX_CACHE_SIZE) {
                            if (XmLogger.Settings.isFallbackEnabled()) {
                                while (logQueue.size() > MAX_CACHE_SIZE) {
                                    PendingLog pl = logQueue.take();
                                    XmLogger.log(pl.log);
                                    if (lastUploadTime > 0 && serverDelay > 0) {
                                        reportResult(pl.log, "3", "delay log");
                                    } else {
                                        reportResult(pl.log, "2", "delay log");
                                    }
                                }
                            } else {
                                while (logQueue.size() > MAX_CACHE_SIZE) {
                                    PendingLog pl = logQueue.take();
                                    reportResult(pl.log, "5", "more than max cache");
                                }
                                // With fallback off, this path returns without calling
                                // rescheduleFlush, so the rest of the queue waits for the next
                                // enqueue or flush.
                                return;
                            }
                        }
                        rescheduleFlush();
                        return;
                    }
                    // pendingLogs tracks the entries in this batch so that doUpload can report
                    // their success or failure.
                    pendingLogs.clear();
                    StringBuilder batch = new StringBuilder();
                    while (logQueue.size() > 0 && batch.length() < MAX_BATCH_BYTES) {
                        PendingLog pl = logQueue.take();
                        pendingLogs.add(pl);
                        String content = pl.log.format();
                        batch.append(content);
                        // Each entry ends with a newline, so entries in the batch stay separated
                        // one per line.
                        if (!content.endsWith("\n")) {
                            batch.append("\n");
                        }
                    }
                    if (batch.length() > 0) {
                        UploadDebugTracker.UploadRecord record = null;
                        short globalLen = 0;
                        Global global = null;
                        try {
                            global = uploadConfig.getGlobal();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        String globalJson = null;
                        if (global != null) {
                            globalJson = UploadUtils.globalToJson(global);
                            try {
                                // The byte length of the global JSON is passed to gzipWithPrefix
                                // together with the data, which starts with that JSON.
                                globalLen = (short) (globalJson.getBytes("UTF-8").length);
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        String data = globalJson != null ? globalJson + batch.toString() : batch.toString();
                        if (UploadDebugTracker.getInstance().isTrackActive()) {
                            record = new UploadDebugTracker.UploadRecord();
                            record.data = data;
                        }
                        byte[] bytes = UploadUtils.gzipWithPrefix(data, globalLen, "UTF-8");
                        if (bytes != null) {
                            bytes = LogDataEncoder.encode(bytes,
                                    uploadConfig.getEncodeKey());
                            doUpload(bytes, record);
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Clears the flag on every exit, including early returns and exceptions, so
                // scheduleSend can start the next batch.
                sending = false;
            }
        }
    }

    /** 初始化HTTP客户端配置 */
    private void initHttpClient() {
        // HttpManager is reconfigured before every upload, using the client from the upload config
        // when there is one and the default config otherwise.
        OkHttpClient client = uploadConfig != null ? uploadConfig.getHttpClient() : null;
        if (client == null) {
            HttpConfig config = HttpConfig.getInstance(context);
            HttpManager.getInstance().setConfig(config);
        } else {
            HttpConfig config = new HttpConfig.Builder(context).setClient(client).build();
            HttpManager.getInstance().setConfig(config);
        }
    }

    /** 执行实际的网络上传操作 */
    private void doUpload(byte[] data, UploadDebugTracker.UploadRecord record) {
        int code = 0;
        Response response = null;
        String body = null;
        try {
            initHttpClient();
            // Clearing retryAt makes the next readiness check recompute the backoff from the
            // updated failCount.
            resetBackoff();
            response = HttpManager.getInstance()
                    .newRequest(getRealtimeUrl())
                    .addFile("log", null, data)
                    .post();
            // The delay is in seconds. An empty header sets it to 0, and an unparsable value keeps
            // the previous delay.
            String delay = response.header("x-xlog-r-delay", null);
            if (TextUtils.isEmpty(delay)) {
                serverDelay = 0;
            } else {
                try {
                    serverDelay = Integer.parseInt(delay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String header = response.header("x-xlog-m-b", null);
            if (header != null) {
                // The comma-separated header replaces the server list held by XmLogger.Settings.
                List<String> range = Arrays.asList(header.split(","));
                if (range.size() > 0) {
                    XmLogger.Settings.setServerList(range);
                }
            }
            String interval = response.header("x-xlog-async-gap", null);
            if (interval != null) {
                try {
                    int value = Integer.parseInt(interval);
                    // Only non-negative values are applied. A gap of 0 turns off the interval wait
                    // in scheduleSend and the retry in rescheduleFlush.
                    if (value >= 0) {
                        sendInterval = value;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String send = response.header("x-xlog-send", null);
            if (send != null) {
                // The send switch is on only for the exact value "true"; any other value turns it
                // off.
                if ("true".equals(send)) {
                    XmLogger.Settings.setSendEnabled(true);
                } else {
                    XmLogger.Settings.setSendEnabled(false);
                }
            }
            code = response.code();
            Map<String, String> headers = null;
            if (UploadDebugTracker.getInstance().isTrackActive()) {
                headers = UploadDebugTracker.headersToMap(response.headers());
            }
            // Success needs a 2xx status and a JSON body whose ret is 0. A body that is not JSON
            // throws and is handled as a failure in the catch below.
            if (response != null && response.isSuccessful()) {
                body = response.body().string();
                JSONObject obj = new JSONObject(body);
                int ret = obj.getInt("ret");
                if (ret != 0) {
                    markFailed("1", "response success ret : " + obj.getInt("ret"));
                } else {
                    // Resetting failCount brings the next backoff back to 0.
                    failCount = 0;
                    markSucceeded();
                }
            } else if (response != null) {
                markFailed("1", "response code : " + response.code());
            }
            pendingLogs.clear();
            // lastUploadTime is updated only when a response arrived; an exception skips this
            // line.
            lastUploadTime = System.currentTimeMillis();
            // When entries remain, the flag is cleared and the next batch is scheduled straight
            // from the send thread.
            if (logQueue.size() > 0) {
                sending = false;
                scheduleSend();
            }
            // The debug record exists only when tracking was active at batch time, and it is
            // completed with the request and response details here.
            if (record != null) {
                record.realtime = true;
                record.url = getRealtimeUrl();
                record.code = code;
                record.response = body;
                record.setHeaders(headers);
                UploadDebugTracker.getInstance().reportIfTracked(record);
            }
        } catch (IOException e) {
            markFailed("1", firstLine(e.getMessage()));
        } catch (Exception e) {
            markFailed("1", firstLine(e.getMessage()));
        } finally {
            // The batch is cleared on every path, so a failed batch is not resent; with fallback
            // on, markFailed has already written it to the local log.
            if (pendingLogs.size() > 0) {
                pendingLogs.clear();
            }
            if (response != null) {
                response.close();
            }
        }
    }

    /** 标记发送失败，并上报日志状态 */
    private void markFailed(String state, String message) {
        // With fallback off, the failed entries are neither written locally nor reported.
        if (XmLogger.Settings.isFallbackEnabled()) {
            if (pendingLogs.size() > 0) {
                for (PendingLog pl : pendingLogs) {
                    XmLogger.log(pl.log);
                    reportResult(pl.log, state, message);
                }
            }
        }
        // The higher failCount lengthens the next backoff once retryAt is recomputed.
        failCount += 1;
        rescheduleFlush();
    }

    /** 标记发送成功，并上报日志状态 */
    private void markSucceeded() {
        if (pendingLogs.size() > 0) {
            for (PendingLog pl : pendingLogs) {
                reportResult(pl.log, "0", "success");
            }
        }
    }

    /** 外部触发发送 */
    void flush() {
        // Does nothing while a send or a delayed retry is already pending.
        scheduleSend();
    }

    /** 待发送的日志包装类 */
    private static class PendingLog {
        XmLogger.LogEntry log;
        PendingLog(XmLogger.LogEntry log) {
            this.log = log;
        }
    }
}
