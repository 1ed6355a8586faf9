package com.ximalaya.ting.android.xmplaysdk.video;

import java.io.IOException;

/**
 * The cache holds no data for the asked position and may not fetch it; the data source answers -2.
 */
public class CacheMissException extends IOException {
    public CacheMissException() {
        super("cache miss");
    }
}
