package com.mob.secverify;

import android.os.Handler;
import android.os.Looper;

import com.mob.secverify.common.callback.OperationCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;

/**
 * Stand-in for the public API of MobTech SecVerify (carrier one-tap sign-in; vendor SDK, not served). It answers as
 * a device without a carrier SIM does: both calls fail on the main thread, so the app falls back to SMS login.
 */
public class SecPure {

    public static final int CODE_NO_CARRIER = 6119001;

    public static void preVerify(OperationCallback<PreVerifyResult> callback) {
        fail(callback);
    }

    public static void verify(OperationCallback<VerifyResult> callback) {
        fail(callback);
    }

    private static void fail(final OperationCallback<?> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(new VerifyException(CODE_NO_CARRIER, "no carrier SIM"));
            }
        });
    }
}
