// Stands in for the ZX device-id SDK's com.zx.internal.core.ErrorMessages (SDK not served): builds the
// message text handed to the SDK's message listener for an error code.
package com.zx.internal.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorMessages {
    private ErrorMessages() {
    }

    public static String build(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("msg", message == null ? "" : message).toString();
        } catch (JSONException e) {
            return "{\"code\":" + code + "}";
        }
    }
}
