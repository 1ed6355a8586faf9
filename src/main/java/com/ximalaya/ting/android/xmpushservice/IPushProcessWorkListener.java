/*
 * Callback that receives a PushWorkItem; the GeTui guard activity passes a lambda.
 */
package com.ximalaya.ting.android.xmpushservice;

public interface IPushProcessWorkListener<T> {
    void onGuardBeforePushAutoInit(PushWorkItem<T> workItem);
}
