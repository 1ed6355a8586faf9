package com.mob.secverify.common.exception;

/** Stand-in for MobTech SecVerify's error (vendor SDK, not served): a code and a message. */
public class VerifyException extends Exception {

    private final int code;

    public VerifyException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "VerifyException{code=" + code + ", message=" + getMessage() + "}";
    }
}
