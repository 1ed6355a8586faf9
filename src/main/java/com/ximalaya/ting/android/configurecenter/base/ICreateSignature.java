/*
 * Supplies request parameters, headers and common signature elements as non-null maps, builds a
 * signature string from a parameter map, and takes log messages with extra data.
 */
package com.ximalaya.ting.android.configurecenter.base;

import androidx.annotation.NonNull;

import java.util.Map;

public interface ICreateSignature {

    @NonNull
    Map<String, String> getRequestParams();

    @NonNull
    Map<String, String> getRequestHeader();

    @NonNull
    Map<String, String> getCommonSignatureElement();

    /**
     * 创建签名
     */
    String createSignature(Map<String, String> paramsMap);

    /**
     * 日志打印
     */
    void onLog(String tag, String msg, Map<String, Object> extra);
}
