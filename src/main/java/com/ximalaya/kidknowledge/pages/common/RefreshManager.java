package com.ximalaya.kidknowledge.pages.common;

import android.content.Context;

import com.ximalaya.ting.android.hybridview.CallbackProvider;
import com.ximalaya.ting.android.hybridview.ComponentCallback;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.xmutil.LogUtil;

/**
 * Process-wide singleton. Results passed to onSuccess are expected to be JSON strings.
 */
public class RefreshManager implements CallbackProvider, IDataCallBack {
    private static final String TAG = "r";
    private Context context;

    private static RefreshManager instance;

    private RefreshManager(Context context) {
        // Holds the application context so the singleton does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used. Later contexts are ignored.
     */
    public static RefreshManager getInstance(Context context) {
        if (instance == null) {
            synchronized (RefreshManager.class) {
                if (instance == null) {
                    instance = new RefreshManager(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void provide(final ComponentCallback callback) {
        // A null callback does nothing.
        if (callback != null) {
            IDataCallBack iDataCallBack = new IDataCallBack() {
                @Override
                public void onSuccess(Object o) {
                    onRefreshSuccess((String) o);
                }

                @Override
                public void onError(int error, String desc) {
                    callback.onError(error, desc);
                }
            };
        }
    }

    @Override
    public void onError(int i, String s) {
        // Errors reported to this instance are only logged.
        LogUtil.e(TAG, "---refreshComp---" + i + "---" + s);
    }

    public void onRefreshSuccess(String jsonString) {

    }

    @Override
    public void onSuccess(Object o) {
        // The cast throws ClassCastException when the result is not a String.
        onRefreshSuccess((String) o);
    }

}
