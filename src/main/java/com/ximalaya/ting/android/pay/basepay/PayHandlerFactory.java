package com.ximalaya.ting.android.pay.basepay;

import android.app.Activity;

/**
 * PayHandler创建工厂类
 *
 */
public interface PayHandlerFactory {

    /**
     * 创建支付通道处理器
     */
    PayHandler createHandler(Activity activity);

}
