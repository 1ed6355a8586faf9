package com.ximalaya.ting.android.net;

/**
 * A request a handler executes: the url it is sent to and the url its response is cached under.
 */
public interface BaseRequest {

    String getRequestUrl();

    String getCacheUrl();
}
