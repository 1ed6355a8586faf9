/*
 * String keys shared by the push code: a local GeTui broadcast action, the suffix of the
 * push-message permission, and the intent extra names.
 */
package com.ximalaya.ting.android.xmpushservice;

public class XmPushConstants {
    public static final String GETUI_LOCAL_ACTION = "com.ximalaya.ting.android.xmpushservice.GETUI_LOCAL_ACTION";
    public static final String PERMISSION_SUFFIX = ".permission.PROCESS_PUSH_MSG";
    public static final String EXTRA_CMD = "cmd";
    public static final String EXTRA_CLIENT_ID = "clientId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
}
