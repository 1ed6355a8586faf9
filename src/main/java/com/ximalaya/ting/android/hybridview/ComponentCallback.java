package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.List;

/**
 * Receives the component list or an error.
 */
public interface ComponentCallback {

    void onSuccess(List<Component> components);

    /**
     * Failure path; code and msg come from the provider.
     */
    void onError(int code, String msg);


}
