/*
 * Keeps one kind of tracking config indexed by viewId, and separately records which page ids
 * registered any config of that kind. register appends entries in call order. findConfig tries up
 * to three keys from a TraceRecord in a fixed order and returns the first entry whose page key
 * properties match. hasConfig and checkPageStatus only test whether a key was seen. clear empties
 * both indexes together, so their contents stay in step.
 */
package com.ximalaya.ting.android.xmtrace.source;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmtrace.model.BaseModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一类埋点配置（点击、滑动、滑动深度）按 viewId 建立的索引，同一 viewId 可有多套配置，
 * 由所属页面的 keyProperties 区分。
 */
public class ConfigRegistry<T extends BaseModel> {

    /**
     * Pairs a config with the keyProperties passed to the register call that added it; every
     * config from one call holds the same list.
     */
    private static class Entry<T> {
        final T config;
        final List<Map<String, String>> keyProperties;

        Entry(T config, List<Map<String, String>> keyProperties) {
            this.config = config;
            this.keyProperties = keyProperties;
        }
    }

    /**
     * Lists keep registration order, and findConfig returns the first match, so earlier
     * registrations win. CopyOnWriteArrayList lets findConfig iterate while register appends.
     */
    private final Map<String, List<Entry<T>>> configs = new ConcurrentHashMap<>();
    /**
     * Used as a set; the value is always true.
     */
    private final Map<String, Boolean> pages = new ConcurrentHashMap<>();

    public void register(List<Map<String, String>> keyProperties, List<T> list, String pageId) {
        // A null or empty list returns before the page is recorded, so a page with no configs of
        // this kind never counts as having them.
        if (list == null || list.isEmpty()) {
            return;
        }
        if (!TextUtils.isEmpty(pageId)) {
            pages.put(pageId, true);
        }
        for (T config : list) {
            // Configs without a viewId cannot be indexed and are dropped. Registering the same
            // list twice adds duplicate entries; the earlier copies are found first.
            if (config == null || TextUtils.isEmpty(config.viewId)) {
                continue;
            }
            List<Entry<T>> entries = configs.get(config.viewId);
            if (entries == null) {
                entries = new CopyOnWriteArrayList<>();
                configs.put(config.viewId, entries);
            }
            entries.add(new Entry<>(config, keyProperties));
        }
    }

    public boolean hasConfig(String key) {
        // The key may be a viewId or a page id, since both indexes are checked.
        return !TextUtils.isEmpty(key) && (configs.containsKey(key) || pages.containsKey(key));
    }

    /**
     * 页面是否有此类配置
     */
    public boolean checkPageStatus(String pageId) {
        return !TextUtils.isEmpty(pageId) && pages.containsKey(pageId);
    }

    /**
     * 依次按控件的定义 key、自动 key、控件名查找；有页面参数要求的配置需参数匹配。
     */
    public T findConfig(ViewTraceUtils.TraceRecord record, SpecialProperty special) {
        if (record == null) {
            return null;
        }
        // Keys are tried in this order, and the first key with a matching entry wins. If pageKey
        // has only entries whose properties don't match while viewName has an entry with none, the
        // viewName config is returned.
        String[] keys = {record.pageKey, record.suffixedPageKey, record.viewName};
        for (String key : keys) {
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            List<Entry<T>> entries = configs.get(key);
            if (entries == null) {
                continue;
            }
            for (Entry<T> entry : entries) {
                // An entry without keyProperties matches any record; otherwise matching is left to
                // ConfigDataModel.findProperties.
                if (entry.keyProperties == null || ConfigDataModel.findProperties(entry.keyProperties, record)) {
                    return entry.config;
                }
            }
        }
        return null;
    }

    public void clear() {
        configs.clear();
        pages.clear();
    }
}
