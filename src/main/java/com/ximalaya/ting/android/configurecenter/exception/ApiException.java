package com.ximalaya.ting.android.configurecenter.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * An error the config center reports with a code and message.
 */
public class ApiException extends Exception {
    public static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(1015, "config center is not initialized");
    }

    public final int ret;

    public ApiException(int ret, String msg) {
        super(msg);
        this.ret = ret;
    }
}
