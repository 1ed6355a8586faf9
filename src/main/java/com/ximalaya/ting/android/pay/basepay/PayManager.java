package com.ximalaya.ting.android.pay.basepay;

import android.app.Activity;

import com.ximalaya.ting.android.pay.basepay.model.PayOrder;

import java.util.List;

/**
 * 支付管理器
 *
 */
public interface PayManager {

    /**
     * 发起一次支付流程
     * @param activity 用户发起支付的Activity实例
     * @param payOrder 订单信息封装
     * @param callback 支付流程的回调
     */
    void pay(Activity activity, PayOrder payOrder, PayCallback callback);

    /**
     * 注册支付处理方案工厂，以用于创建PayHandler实例，注册以后可以通过pay来发起支付
     * @param channel 支付通道的标识
     * @param payHandlerFactory PayHandler创建工厂
     */
    void registerHandlerFactory(String channel, PayHandlerFactory payHandlerFactory);

    /**
     * 获取当前可用的支付通道标识
     * @param activity 支付发起方Activity
     * @return 可用的通道标识列表
     */
    List<String> getAvailableChannels(Activity activity);

    /**
     * In PayManagerImpl this drops one order entry mapped to this callback.
     */
    void removeCallback(PayCallback callback);

    /**
     * Returns the callback stored by pay for this order number, or null if none was stored or it
     * was removed.
     */
    PayCallback getCallback(String orderNo);

}
