/*
 * The contract the tracing code uses to reach its host covers several services. It opens HTTP
 * connections or OkHttp clients, supplies headers, and reports timing, events and failures. It
 * also uploads UploadEvents and exposes enabled, debug, tracking, SDK version and push size
 * settings.
 */
package com.ximalaya.ting.android.xmtrace;

import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.net.HttpURLConnection;
import java.util.Map;

import okhttp3.OkHttpClient;

public interface TraceHost {
    HttpURLConnection openConnection(String url, ConnectionConfigurer configurer);

    Map<String, String> getHeaders();

    OkHttpClient getClient(String type);

    void reportTiming(long currentTime, String className);

    void trackEvent(String event, String recordType, String metaId);

    void uploadEvent(String event, String recordType, String metaId, UploadEvent uploadEvent);

    void trackEventWithProps(String props, String recordType, Map<String, Object> metaId);

    @Deprecated
    void logDeprecated(String log);

    void reportEvent(String event, String recordType, String metaId);

    boolean isEnabled();

    void recordFailure(String  event, String recordType, String metaId);

    boolean isDebug();

    int getSdkVersion();

    int getPushSize();

    boolean isTrackingOn();

    /**
     * Callback passed to openConnection to adjust an HttpURLConnection.
     */
    interface ConnectionConfigurer {
        void configure(HttpURLConnection connection);
    }
}
