/*
 * Holds an order number together with the channel payload PayInfo that PayManager.pay reads.
 * Neither field is checked, and both can be changed after construction.
 */
package com.ximalaya.ting.android.pay.basepay.model;

import com.ximalaya.ting.android.pay.basepay.PayInfo;

/**
 * 支付订单
 *
 */
public class PayOrder {

    private String orderNo;

    private PayInfo params;


    public PayOrder(String orderNo, PayInfo params) {
        this.orderNo = orderNo;
        this.params = params;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public PayInfo getParams() {
        return params;
    }

    public void setParams(PayInfo params) {
        this.params = params;
    }
}
