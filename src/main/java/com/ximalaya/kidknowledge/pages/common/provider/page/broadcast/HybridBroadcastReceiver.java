/*
 * Bridges local broadcasts back to a web page. Each instance holds the page callback for one
 * action, and onReceive turns the intent's "data" extra into a success response.
 * RegisterReceiverAction creates these instances and re-points them, and ReceiverRegistry stores
 * them per page.
 */
package com.ximalaya.kidknowledge.pages.common.provider.page.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;

import java.util.ArrayList;
import java.util.List;

/**
 * 广播接收者类
 */

public class HybridBroadcastReceiver extends BroadcastReceiver {

    /**
     * setCallback replaces this field, so only the latest callback for this receiver gets later
     * broadcasts.
     */
    private Callback2 callback;

    static List<Callback2> callbacks = new ArrayList<>();

    public HybridBroadcastReceiver(Callback2 callback) {
        this.callback = callback;
        callbacks.add(callback);
    }

    public void setCallback(Callback2 callback){
        this.callback = callback;
        callbacks.add(callback);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback == null) {
            return;
        }
        if (intent == null) {
            callback.deliver(NativeResponse.failResponse());
            return;
        }
        String data = intent.getStringExtra("data");

        callback.deliver(NativeResponse.successWithData(data));
    }
}
