/*
 * Implements the share provider contract with a handler that needs an Activity before it can
 * share, and that can report a share result as a local broadcast. Callers construct it with a
 * Context, chain setActivity, then call share. share refuses to run while no Activity is set. The
 * static toBundle copies a fixed set of string keys from a plain map into the Bundle form that
 * share receives.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.ting.android.kidknowledge.basiccore.utils.AppConfig;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareProvider;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.Map;

public class BroadcastShareHandler implements ShareProvider {
    static final String key = AppConfig.getKey();
    private Activity activity;
    private Context context;
    private ShareService.ShareChannel channel;

    /**
     * init runs before the Context is stored, so init can only use its parameter, not this field.
     */
    public BroadcastShareHandler(Context context) {
        init(context);
        this.context = context;
    }

    /**
     * 设置分享时使用的activity
     */
    public BroadcastShareHandler setActivity(Activity context) {
        this.activity = context;
        return this;
    }

    @Override
    public void init(Context context) {

    }

    /**
     * Throws a checked Exception until setActivity has been called; once an Activity is set, this
     * body returns without further work.
     */
    @Override
    public void share(Bundle data, ShareService.ShareChannel channel, ShareService.ShareMediaType type) throws Exception {
        /**
         * 默认在使用此分享handler时,要先通过setActivity()方法将activity传入
         */
        if (activity == null) {
            throw new Exception("get activity first !");
        }
    }

    /**
     * Uses LocalBroadcastManager, so only receivers in this app process registered for
     * ShareService.ACTION_SHARE_RESULT receive the "status" and "msg" extras.
     */
    private void sendBroadcast(int status, String msg) {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction(ShareService.ACTION_SHARE_RESULT);
        intent.putExtra("status", status);
        intent.putExtra("msg", msg);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * A null or empty map yields an empty Bundle. Otherwise all six keys are written, absent ones
     * as null strings. A non-String value makes its cast throw ClassCastException.
     */
    public static Bundle toBundle(Map map) {
        Bundle bundle = new Bundle();
        if (map == null || map.size() == 0) {
            return bundle;
        }
        bundle.putString("title", (String) map.get("title"));
        bundle.putString("webUrl", (String) map.get("webUrl"));
        bundle.putString("description", (String) map.get("description"));
        bundle.putString("imageUrl", (String) map.get("imageUrl"));
        bundle.putString("imageLocalUrl", (String) map.get("imageLocalUrl"));
        bundle.putString("audioDataUrl", (String) map.get("audioDataUrl"));
        return bundle;
    }
}
