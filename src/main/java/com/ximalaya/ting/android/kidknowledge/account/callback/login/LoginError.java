/*
 * Login failure value carrying a numeric code, a message and a retry flag. Codes used in these
 * files are negative: -1 for a caught exception, -2 for an unknown login type, -3 for a cancelled
 * WeChat request.
 */
package com.ximalaya.ting.android.kidknowledge.account.callback.login;

public class LoginError {

    private int code;

    private String message;

    private boolean retryable;

    /**
     * The two-argument form leaves retryable at its default, false.
     */
    public LoginError(int errorCode, String errorMessage) {
        this.code = errorCode;
        this.message = errorMessage;
    }

    public LoginError(int errorCode, String errorMessage, boolean retryable) {
        this.code = errorCode;
        this.message = errorMessage;
        this.retryable = retryable;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean getRetryable() {
        return retryable;
    }

}
