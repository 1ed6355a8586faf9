/*
 * Abstraction for sending a string to a URL with a given client, reporting success or an error
 * code.
 */
package com.ximalaya.ting.android.xdcs.upload;

import okhttp3.OkHttpClient;

public interface Uploader {
    void upload(OkHttpClient client, String url, String content, RequestCustomizer requestCustomizer, UploadCallback callback);

    interface UploadCallback {
        void onSuccess();

        void onError(int code, String msg);
    }
}
