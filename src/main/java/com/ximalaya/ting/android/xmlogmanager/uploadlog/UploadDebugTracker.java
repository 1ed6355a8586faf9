/*
 * Logs upload records to logcat and passes them to the configured callback, but only while the app
 * is debuggable and tracking is on through setEnabled. A single instance, created lazily through a
 * holder class, owns a set of keywords that addTrack or addDefaultTrack fill. reportIfTracked
 * prints only records whose payload contains one of the keywords, or every record when no keyword
 * was added. UploadRecord carries one upload's request and response, and headersToMap and
 * addHeaders turn OkHttp headers into plain string maps.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmutil.ProcessUtils;
import com.ximalaya.ting.android.xmutil.app.AppHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;

/**
 * @description logcat实时上报xlog的数据
 */
public class UploadDebugTracker {

    public static final String TRACK_TAG = "vtTrack";

    private static final String DEBUG_TAG = "XlogDataDebug";
    /**
     * Read once in the constructor. When the app is not debuggable, setEnabled(true) changes
     * neither reportIfTracked nor isTrackActive.
     */
    private boolean appDebuggable = false;
    private boolean enabled = false;

    /**
     * Only the keys matter, since the value is always true. A concurrent map lets addTrack run
     * while reportIfTracked iterates.
     */
    private Map<String, Boolean> trackedKeywords = new ConcurrentHashMap<>();

    private UploadDebugTracker() {
        appDebuggable = UploadLogUtils.isAppDebuggable(AppHelper.getApplication());
    }

    public static UploadDebugTracker getInstance() {
        return TrackerHolder.instance;
    }


    public void reportIfTracked(UploadRecord data) {
        if (!appDebuggable || !enabled || data == null) return;

        // With keywords present, a record prints at most once, on its first match. A record with
        // empty data never matches: with keywords {vtTrack}, data containing "vtTrack" prints, but
        // data "" prints nothing.
        if (!trackedKeywords.isEmpty()) {
            for (String keyword : trackedKeywords.keySet()) {
                if (!TextUtils.isEmpty(keyword)
                        && !TextUtils.isEmpty(data.data) && data.data.contains(keyword)) {
                    printUploadLog(data);
                    break;
                }
            }
        } else {
            printUploadLog(data);
        }
    }

    /**
     * The config callback gets the record first, when UploadLogManager has both a config and a
     * callback. Then one Debug entry is written, with null text fields shown as empty and headers
     * rendered as JSON by toJson4.
     */
    private static void printUploadLog(@NonNull UploadRecord data) {
        if (UploadLogManager.getInstance().getConfig() != null && UploadLogManager.getInstance().getConfig().getCallback() != null) {
            UploadLogManager.getInstance().getConfig().getCallback().onUploadRecord(data);
        }
        Log.d(DEBUG_TAG, "**********************  XLOG上报数据  **********************\n\n" +
                "进程: " + ProcessUtils.getProcessName(UploadLogManager.getInstance().getAppContext()) + "\n" +
                "url: " + data.url + "\n" +
                "上报数据: " + (data.data != null ? data.data : "") + "\n" +
                "响应码: " + data.code + "\n" +
                "信息: " + (data.info != null ? data.info : "") + "\n" +
                "返回数据: " + (data.response != null ? data.response : "") + "\n" +
                "headers: " + (data.headers != null ? UploadLogUtils.toJson4(data.headers) : "") + "\n" +
                "实时上报: " + (data.realtime ? "是" : "否") + "\n\n");

    }

    public void addDefaultTrack() {
        addTrack(TRACK_TAG);
    }

    public void addTrack(String trackKey) {
        if (!TextUtils.isEmpty(trackKey)) {
            trackedKeywords.put(trackKey, true);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isTrackActive() {
        return enabled && appDebuggable;
    }

    /**
     * Entries with an empty name or value are dropped. A repeated name keeps only its last value,
     * so two Set-Cookie lines a and b yield just b.
     */
    public static Map<String, String> headersToMap(Headers headers) {
        Map<String, String> headersMap = new HashMap<>(16);
        if (headers == null) return headersMap;
        int size = headers.size();
        for (int i = 0; i < size; i++) {
            String key = headers.name(i);
            String value = headers.value(i);
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                headersMap.put(key, value);
            }
        }
        return headersMap;
    }

    public static class UploadRecord {
        public boolean realtime = false;
        public String url;
        public String data;
        public int code;
        public String info;
        public String response;
        private Map<String, String> headers = new HashMap<>();

        public void addHeader(String key, String value) {
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                // setHeaders may have stored null, so the map is recreated before the first put.
                if (headers == null) {
                    headers = new HashMap<>();
                }
                headers.put(key, value);
            }
        }

        public void addHeaders(Headers headers) {
            if (headers == null) return;
            int size = headers.size();
            for (int i = 0; i < size; i++) {
                String key = headers.name(i);
                String value = headers.value(i);
                addHeader(key, value);
            }
        }

        public void setHeaders(Map<String, String> headers) {
            // The reference is stored without copying, so later changes to the caller's map show
            // in the record.
            this.headers = headers;
        }
    }

    private static class TrackerHolder {
        /**
         * Created when getInstance first touches TrackerHolder. JVM class initialization makes
         * this happen once, even across threads.
         */
        public static UploadDebugTracker instance = new UploadDebugTracker();
    }
}
