/*
 * Receives a payment outcome as a PayResult subtype, on success or failure.
 */
package com.ximalaya.ting.android.pay.basepay;

import com.ximalaya.ting.android.pay.basepay.model.PayResult;

/**
 * 支付回调接口
 *
 */
public interface PayCallback<T extends PayResult> {

    void onSuccess(T result);

    void onFailure(T result);

}
