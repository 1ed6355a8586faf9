/*
 * Marks a privacy-policy failure so it can be attached as a cause, with an optional integer code.
 * The no-argument form supplies a fixed message.
 */
package com.mob.secverify.common.exception;

public class PolicyThrowable extends Throwable {

    /**
     * Stays 0 unless an int constructor sets it.
     */
    private int code;

    public PolicyThrowable() {
        super("Privacy policy is not accepted");
    }

    public PolicyThrowable(String detailMessage) {
        super(detailMessage);
    }

    public PolicyThrowable(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public PolicyThrowable(int code, String detailMessage) {
        // The message is set through the matching constructor before the code is assigned.
        this(detailMessage);
        this.code = code;
    }

    public PolicyThrowable(int code, String detailMessage, Throwable throwable) {
        this(detailMessage, throwable);
        this.code = code;
    }

    public PolicyThrowable(Throwable throwable) {
        super(throwable);
    }

    public int getCode() {
        return code;
    }
}
