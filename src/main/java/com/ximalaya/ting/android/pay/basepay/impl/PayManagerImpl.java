/*
 * Keeps static maps of channel-to-factory registrations and per-order callbacks behind a lazily
 * created singleton. pay looks up the factory registered under the order number, creates a handler
 * for the activity, stores the callback under that order number and starts the payment. Other
 * components later fetch or drop that callback through getCallback and removeCallback.
 * getAvailableChannels asks a fresh handler from every registered factory whether it is ready.
 */
package com.ximalaya.ting.android.pay.basepay.impl;

import android.app.Activity;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.ximalaya.ting.android.pay.basepay.PayCallback;
import com.ximalaya.ting.android.pay.basepay.PayHandler;
import com.ximalaya.ting.android.pay.basepay.PayHandlerFactory;
import com.ximalaya.ting.android.pay.basepay.PayManager;
import com.ximalaya.ting.android.pay.basepay.model.PayOrder;
import com.ximalaya.ting.android.pay.basepay.model.PayResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 支付管理器实现
 *
 */
public class PayManagerImpl implements PayManager {

    // 支付通道创建工厂
    private static ArrayMap<String, PayHandlerFactory> handlerFactories = new ArrayMap<>();

    /**
     * Maps an order number to the callback given to pay. An entry stays until removeCallback drops
     * it, or until a later pay with the same number replaces it.
     */
    private static ArrayMap<String, PayCallback> callbacks = new ArrayMap<>();

    private PayManagerImpl() {
    }

    /**
     * The nested holder delays building the instance until getInstance first reads it, and JVM
     * class initialization builds it only once.
     */
    private static class InstanceHolder {
        private static PayManager instance = new PayManagerImpl();
    }

    public static PayManager getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public synchronized void pay(Activity activity, PayOrder payOrder, PayCallback callback) {
        String orderNo = payOrder.getOrderNo();

        // orderNo is the lookup key here, so a handler exists only if a factory was registered
        // under a key equal to the order number. Otherwise the callback gets a default PayResult
        // whose code is -1.
        PayHandler handler = findHandler(activity, orderNo);
        if (handler != null) {
            // Stored before startPay, so getCallback(orderNo) already finds it while the payment
            // is running.
            callbacks.put(orderNo, callback);
            handler.startPay(payOrder.getParams(), callback);
        } else {
            callback.onFailure(new PayResult());
        }
    }

    @Override
    public void registerHandlerFactory(String channel, PayHandlerFactory payHandlerFactory) {
        // A null or empty channel, or a null factory, is silently ignored. Registering the same
        // channel again replaces the earlier factory.
        if (!TextUtils.isEmpty(channel) && payHandlerFactory != null) {
            handlerFactories.put(channel, payHandlerFactory);
        }
    }

    @Override
    public List<String> getAvailableChannels(Activity activity) {
        List<String> channels = new ArrayList<>();
        for (Map.Entry<String, PayHandlerFactory> entry : handlerFactories.entrySet()) {
            PayHandler payHandler = entry.getValue().createHandler(activity);
            if (payHandler.isAvailable()) {
                channels.add(entry.getKey());
            }
        }
        return channels;
    }

    @Override
    public void removeCallback(PayCallback callback) {
        // Collection.remove drops a single matching entry, so if one callback was stored under
        // several order numbers, the others stay.
        callbacks.values().remove(callback);
    }

    @Override
    public PayCallback getCallback(String orderNo) {
        return callbacks.get(orderNo);
    }

    private PayHandler findHandler(Activity activity, String channel){
        PayHandlerFactory factory = handlerFactories.get(channel);
        return factory != null ? factory.createHandler(activity) : null;
    }

}
