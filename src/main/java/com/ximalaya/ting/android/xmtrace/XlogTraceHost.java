/*
 * Implements TraceHost with a local store and a background uploader. reportEvent and recordFailure
 * write each JSON event into EventStore. flush later drains the store in batches through
 * NetUtil.postJson, passing this host so its headers and client are used. All flushes of one host
 * run on a single-thread executor, so batches are fetched, posted and deleted one after another
 * and flush tasks never overlap. The other callbacks only log through TraceLog or return fixed
 * values.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.storage.EventBatch;
import com.ximalaya.ting.android.xmtrace.storage.EventStore;
import com.ximalaya.ting.android.xmtrace.util.NetUtil;
import com.ximalaya.ting.android.xmtrace.util.TraceLog;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import okhttp3.OkHttpClient;

/**
 * 埋点的网络代理（xlog）：TraceApi 交来的事件先存入本地事件库，攒够一批（TraceConfig.getMaxQueueSize）
 * 或遇到实时事件时，取出最早的一批，以换行分隔的 json 经 gzip 压缩 POST 到 TraceConfig.getUploadUrl()，
 * 服务端接收后从库中删除。宿主可继承它以补充请求头等。
 */
public class XlogTraceHost implements TraceHost {
    private static final String TAG = "XlogTraceHost";
    /**
     * Batch size used while no TraceConfig exists yet, and the value getPushSize reports.
     */
    private static final int PUSH_SIZE = 30;

    private final Context context;
    /**
     * One thread, so queued flush tasks run one at a time in submission order.
     */
    private final ExecutorService uploader = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();

    public XlogTraceHost(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public HttpURLConnection openConnection(String url, ConnectionConfigurer configurer) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (configurer != null) {
                configurer.configure(connection);
            }
            return connection;
        } catch (IOException e) {
            ViewTraceUtils.logError(e);
            return null;
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Builds a new map on every call. Empty config values are left out instead of being sent
        // as empty headers. The SDK version header is always present, even before a config exists.
        Map<String, String> headers = new HashMap<>();
        TraceConfig config = TraceApi.getInstance().getConfig();
        if (config != null) {
            putIfPresent(headers, "x-trace-product", config.getProductName());
            putIfPresent(headers, "x-trace-channel", config.getChannel());
            putIfPresent(headers, "x-trace-device", config.getDeviceId());
            putIfPresent(headers, "x-trace-app-version", config.getAppVersion());
        }
        headers.put("x-trace-sdk-version", TraceBuildInfo.VERSION_NAME);
        return headers;
    }

    private static void putIfPresent(Map<String, String> headers, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            headers.put(key, value);
        }
    }

    @Override
    public OkHttpClient getClient(String type) {
        // The same client is shared for every type.
        return client;
    }

    @Override
    public void reportTiming(long currentTime, String className) {
        TraceLog.debug(TAG, "timing " + className + " at " + currentTime);
    }

    @Override
    public void trackEvent(String event, String recordType, String metaId) {
        TraceLog.debug(TAG, event + " " + recordType + " " + metaId);
    }

    @Override
    public void uploadEvent(String viewId, String pageId, String pageTitle, UploadEvent uploadEvent) {
        TraceLog.debug(TAG, "view " + viewId + " on " + pageId + (uploadEvent == null ? " has no trace" : " traced as " + uploadEvent.metaId));
    }

    @Override
    public void trackEventWithProps(String bundle, String event, Map<String, Object> props) {
        TraceLog.debug(TAG, bundle + "/" + event + " " + props);
    }

    @Override
    public void logDeprecated(String log) {
        TraceLog.debug(TAG, log);
    }

    /**
     * 普通事件：入库，攒够一批再上报
     */
    @Override
    public void reportEvent(String type, String serviceId, String json) {
        EventStore store = EventStore.getInstance(context);
        store.insertEvent(json);
        TraceConfig config = TraceApi.getInstance().getConfig();
        // Example: with the default size of 30, the insert that brings the count to 30 triggers a
        // flush. With no config yet, PUSH_SIZE (30) applies.
        int batch = config == null ? PUSH_SIZE : config.getMaxQueueSize();
        if (store.countEvents() >= batch) {
            flush();
        }
    }

    /**
     * 实时事件：入库后立即上报
     */
    @Override
    public void recordFailure(String type, String serviceId, String json) {
        // The event is stored before the flush so it survives a failed upload; the flush then
        // sends it together with anything already waiting.
        EventStore.getInstance(context).insertEvent(json);
        flush();
    }

    /**
     * 在上报线程上把库中的事件一批批上报，直到库空或某批上报失败。
     */
    public Future<?> flush() {
        // Returns the Future so a caller can wait for the drain; the work itself never runs on the
        // calling thread.
        return uploader.submit(new Runnable() {
            @Override
            public void run() {
                TraceConfig config = TraceApi.getInstance().getConfig();
                if (config == null) {
                    return;
                }
                EventStore store = EventStore.getInstance(context);
                // Kept at 1 or more so each pass asks for at least one event.
                int batch = Math.max(1, config.getMaxQueueSize());
                while (store.countEvents() > 0) {
                    EventBatch events = store.fetchOldest(batch);
                    // Stops when the store yields no content, even though countEvents still
                    // reports rows.
                    if (events == null || TextUtils.isEmpty(events.getContent())) {
                        return;
                    }
                    try {
                        String result = NetUtil.postJson(events.getContent().getBytes(StandardCharsets.UTF_8),
                                config.getUploadUrl(), XlogTraceHost.this);
                        // Rows are deleted only after the post returns a body. A null result or a
                        // failed delete ends the drain and leaves the rows in place, so the next
                        // flush sends them again.
                        if (result == null || !store.deleteUpTo(events.getCount())) {
                            return;
                        }
                    } catch (IOException e) {
                        ViewTraceUtils.logError(e);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isDebug() {
        return ViewTraceUtils.isDebuggable(context);
    }

    @Override
    public int getSdkVersion() {
        return TraceBuildInfo.VERSION_CODE;
    }

    @Override
    public int getPushSize() {
        return PUSH_SIZE;
    }

    @Override
    public boolean isTrackingOn() {
        return true;
    }
}
