package com.ximalaya.ting.android.xmplaysdk.video;

import java.io.IOException;

/**
 * The server refused the video link (an expired link); the fetch is retried with the replaced one.
 */
public class InvalidHttpResponseCodeException extends IOException {
    public InvalidHttpResponseCodeException() {
        super("invalid http response code");
    }
}
