package com.ximalaya.ting.android.xmtrace.model;

/**
 * Trace data bound to a view as two parts: the shared page or module value and the view's own item.
 */
public class WrapModuleData {
    public Object pageData;
    public Object data;

    public WrapModuleData(Object pageData, Object data) {
        this.pageData = pageData;
        this.data = data;
    }
}
