package com.ximalaya.ting.android.im.base.constants.errinfo;

/**
 * Result codes the chat server puts in a join answer.
 */
public class IMCsErrCode {
    public static final int SERVICE_ERR_START = 500;
    public static final int SERVICE_ERR_END = 599;

    /** A 5xx code means the server itself is down rather than the request being refused. */
    public static boolean isServiceSelfDown(int code) {
        return code >= SERVICE_ERR_START && code <= SERVICE_ERR_END;
    }
}
