package com.ximalaya.ting.android.pay.basepay;

/**
 * 支付通道接口
 *
 */
public interface PayHandler {

    /**
     * 执行支付操作
     * @param payInfo
     */
    void startPay(PayInfo payInfo, PayCallback callback);

    /**
     * 通道是否可用，判断通道的环境是否准备就绪
     */
    boolean isAvailable();

}
