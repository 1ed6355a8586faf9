package com.ximalaya.ting.android.pay.basepay;

/**
 * 支付信息
 *
 */
public interface PayInfo {

}
