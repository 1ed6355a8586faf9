package com.ximalaya.ting.android.xmtrace.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A source as kept on the device: the page it belongs to, its trace ids, meta id and properties.
 */
public class UbtLocalSourceModel {
    public String pageKey;
    public String ubtTraceId;
    public String ubtPrevTraceId;
    public int metaId;
    public Map<String, String> props;

    /** A copy whose properties no longer share the map with this model. */
    public UbtLocalSourceModel copyModel() {
        UbtLocalSourceModel copy = copyModelForTraceId();
        copy.props = props == null ? null : new HashMap<>(props);
        return copy;
    }

    /** A copy of the page, ids and meta id only, as kept in the page list. */
    public UbtLocalSourceModel copyModelForTraceId() {
        UbtLocalSourceModel copy = new UbtLocalSourceModel();
        copy.pageKey = pageKey;
        copy.ubtTraceId = ubtTraceId;
        copy.ubtPrevTraceId = ubtPrevTraceId;
        copy.metaId = metaId;
        return copy;
    }
}
