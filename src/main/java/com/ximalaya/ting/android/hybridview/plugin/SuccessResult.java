/*
 * A NativeResponse whose class marks success. isSuccess checks the type and not the return code,
 * so a plain NativeResponse with code 0 does not count as success.
 */
package com.ximalaya.ting.android.hybridview.plugin;

import com.ximalaya.ting.android.hybridview.NativeResponse;

public class SuccessResult extends NativeResponse {
    public SuccessResult(long ret, String msg) {
        super(ret, msg);
    }

    public SuccessResult(long ret, String msg, Object data) {
        super(ret, msg, data);
    }

    public SuccessResult(long ret, String msg, Object data, int type) {
        super(ret, msg, data, type);
    }

    public static void appendBuilderExtras(JsCommand.Callback2 callback) {
        // The (0, "success") response goes through deliver, so a deactivated callback drops it.
        callback.deliver(buildFallbackJson());
    }

    public static boolean isSuccess(NativeResponse response) {
        return response instanceof SuccessResult;
    }

    public static SuccessResult buildFallbackJson() {
        return new SuccessResult(0L, "success");
    }
}
