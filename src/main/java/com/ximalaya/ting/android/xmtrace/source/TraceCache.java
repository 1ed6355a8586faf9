/*
 * Remembers, per page key, which events were already reported, so repeats within one page are
 * suppressed until clear removes that page.
 */
package com.ximalaya.ting.android.xmtrace.source;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 同一页面内同一埋点（metaId 与属性相同）只上报一次，直到页面被重置（TraceTriggerHandler.resetPage）。
 */
public class TraceCache {
    private static final Map<String, Set<String>> reported = new ConcurrentHashMap<>();

    /**
     * @return true 表示首次出现，应当上报
     */
    public static boolean tryCache(String pageKey, UploadEvent event) {
        if (event == null) {
            return false;
        }
        if (TextUtils.isEmpty(pageKey)) {
            // Without a page key nothing is stored, and every event counts as new.
            return true;
        }
        Set<String> keys = reported.get(pageKey);
        if (keys == null) {
            Set<String> created = ConcurrentHashMap.newKeySet();
            // putIfAbsent makes racing threads share whichever set got in first.
            Set<String> existing = reported.putIfAbsent(pageKey, created);
            keys = existing != null ? existing : created;
        }
        // The key joins metaId, serviceId, props and propsM with "|". Set.add returns false when
        // that key was already present, which means the event is a repeat.
        return keys.add(event.metaId + "|" + event.serviceId + "|" + event.props + "|" + event.propsM);
    }

    public static void clear(String pageKey) {
        if (pageKey != null) {
            reported.remove(pageKey);
        }
    }
}
