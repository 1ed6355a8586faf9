/*
 * Supplies the hybrid view with its component list. provide fetches the components endpoint from
 * the app server on the IO scheduler, turns the JSON into Component objects on the main thread,
 * and passes them to the given ComponentCallback, or passes an error code and message. The single
 * instance keeps only the application context.
 */
package com.ximalaya.kidknowledge.pages.common;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.ting.android.hybridview.CallbackProvider;
import com.ximalaya.ting.android.hybridview.ComponentCallback;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RefreshManager implements CallbackProvider, IDataCallBack {
    private static final String TAG = "r";
    private static final String COMPONENTS_PATH = "/api/hybrid/v1/components";
    private Context context;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile RefreshManager instance;

    private RefreshManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity that was
        // passed in.
        this.context = context.getApplicationContext();
    }

    /**
     * The context matters only on the first call; later calls return the existing instance and
     * ignore it.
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
        // A null callback means nothing is fetched.
        if (callback != null) {
            final IDataCallBack iDataCallBack = new IDataCallBack() {
                @Override
                public void onSuccess(Object o) {
                    // Parse failures such as a missing data array or a non-string answer are
                    // RuntimeExceptions. They become onError(-1, message), which here resolves to
                    // this anonymous callback's own onError and so reaches the caller's callback.
                    try {
                        callback.onSuccess(onRefreshSuccess((String) o));
                    } catch (RuntimeException e) {
                        onError(-1, e.getMessage());
                    }
                }

                @Override
                public void onError(int error, String desc) {
                    // Forwards the code unchanged; the network path always passes -1 and turns a
                    // null exception message into the text "null".
                    callback.onError(error, desc);
                }
            };
            // The component list the app's server answers, handed over on the main thread.
            QxtRetrofitManager.Companion.getInstance().getServerApi().fetchUrl(COMPONENTS_PATH)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(json -> iDataCallBack.onSuccess(json.toString()),
                            e -> iDataCallBack.onError(-1, String.valueOf(e.getMessage())));
        }
    }

    @Override
    public void onError(int i, String s) {
        // Only logs the failure; nothing is passed on.
        LogUtil.e(TAG, "---refreshComp---" + i + "---" + s);
    }

    /** The components of a list answer: {"data": [{"id", "url", "md5", "version", "degradeUrl"...}]}. */
    public List<Component> onRefreshSuccess(String jsonString) {
        List<Component> components = new ArrayList<>();
        // Each array element becomes a Component built from its JSON object with null as the
        // second argument. A missing data array or an element that is not an object throws.
        for (JsonElement element : JsonParser.parseString(jsonString).getAsJsonObject().getAsJsonArray("data")) {
            components.add(new Component(element.getAsJsonObject(), null));
        }
        return components;
    }

    @Override
    public void onSuccess(Object o) {
        // Parses the answer and discards the list; a non-String argument throws
        // ClassCastException.
        onRefreshSuccess((String) o);
    }

}
