/*
 * Hook that edits an outgoing request builder before it is built.
 */
package com.ximalaya.ting.android.xdcs.upload;

import okhttp3.Request;

//用于定制 request builder
public interface RequestCustomizer {
    void customize(Request.Builder builder);
}
