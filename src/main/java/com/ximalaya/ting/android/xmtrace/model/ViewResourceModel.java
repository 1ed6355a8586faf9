package com.ximalaya.ting.android.xmtrace.model;

import java.util.List;

/**
 * The trace ids and sources bound to a view when it was shown, read back when it is clicked.
 */
public class ViewResourceModel {
    public String ubtTraceId;
    public String ubtPrevTraceId;
    public List<UbtSourceModel> ubtSource;
}
