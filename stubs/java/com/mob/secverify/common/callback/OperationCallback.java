package com.mob.secverify.common.callback;

import com.mob.secverify.common.exception.VerifyException;

/** Stand-in for MobTech SecVerify's result callback (vendor SDK, not served). */
public abstract class OperationCallback<T> {

    public abstract void onComplete(T data);

    public abstract void onFailure(VerifyException e);
}
