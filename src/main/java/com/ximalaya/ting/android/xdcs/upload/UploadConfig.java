package com.ximalaya.ting.android.xdcs.upload;

import okhttp3.OkHttpClient;

//上传功能配置
public interface UploadConfig {
    boolean isEnabled(); //总开关
    String getUrl(); //上传 URL 地址
    OkHttpClient getHttpClient();
    /**
     * May return null, and then no customization is applied.
     */
    RequestCustomizer getRequestCustomizer();
}
