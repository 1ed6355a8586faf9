/*
 * Describes a payment outcome as a public code, message and detail. The code starts at -1 while
 * CODE_SUCCESS is 0, so a result built with the no-argument constructor reads as not successful.
 */
package com.ximalaya.ting.android.pay.basepay.model;

/**
 * 支付结果
 */
public class PayResult {

    /** 支付成功 */
    public static final int CODE_SUCCESS = 0;

    /** 支付结果码，默认 -1 */
    public int code = -1;

    /** 支付的自定义信息 */
    public String message;

    /** 支付结果的详细数据 */
    public String detail;

    public PayResult() {

    }

    public PayResult(int code) {
        // All constructors that take arguments go through init. Any message or detail left out
        // stays null.
        this.init(code, null, null);
    }

    public PayResult(int code, String message) {
        init(code, message, null);
    }

    public PayResult(int code, String message, String detail) {
        init(code, message, detail);
    }

    private void init(int code, String message, String detail) {
        this.code = code;
        this.message = message;
        this.detail = detail;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }
}
