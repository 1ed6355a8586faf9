/*
 * Contract for a named native module that JavaScript can reach. canHandle reports whether the
 * module accepts an action in a given context. invoke carries the action out with its offline
 * package name, raw parameter string and context id, and writes the outcome to a NativeResponse.
 * authorize and setConfig feed the module its authorization and configuration data.
 */
package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;

/**
 * 如果需要与JS进行交互需要实现此接口
 */
public interface BridgeModule {
    String getName();

    boolean canHandle(HybridContext ctx, String action);

    void invoke(HybridContext ctx, String offLinePkg, String action, String param, long contextId,NativeResponse response);

    void authorize(ConfigArgs reference, TypedCallback<AuthorizedResult> result);

    void setConfig(String referrer, String json);
}
