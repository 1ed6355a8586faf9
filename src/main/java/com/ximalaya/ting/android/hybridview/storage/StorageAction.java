/*
 * Shared key-value storage logic for the storage commands, backed by the CompCacheService
 * singleton and split into partitions by a host string. resolveHost chooses the partition. setItem
 * stores a value as UTF-8 bytes with the current time, getItem decodes it back and returns key,
 * value and host, and removeItem deletes a key. Each of the three checks its arguments first and
 * answers bad input through the callback with code 60011.
 */
package com.ximalaya.ting.android.hybridview.storage;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;
import com.ximalaya.ting.android.hybridview.stats.CompCacheService;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class StorageAction extends PageCommand{
    public String resolveHost(final Component component, final String url) {
        boolean isWebUrl = url.startsWith("http://") || url.startsWith("https://");
        return isWebUrl ? Uri.parse(url).getHost() : (component == null ? "" : component.getId());
    }

    protected void setItem(final JSONObject args, final JsCommand.Callback2 callback, final String host) {//存
        if (null == args) {
            callback.deliver(NativeResponse.create(60011L,
                    "args is illeg:alarges is null"));
            return;
        }
        // With a null fallback, optString returns null for a missing key, and the isEmpty checks
        // below reject that.
        final String key = args.optString("key", null);
        final String value = args.optString("value", null);

        if (TextUtils.isEmpty(key)) {
            callback.deliver(NativeResponse.create(60011L,
                    "args is illegal:key is empty"));
            return;
        }
        // Empty values are rejected too, so an empty string can never be stored.
        if (TextUtils.isEmpty(value)) {
            callback.deliver(NativeResponse.create(60011L,
                    "args is illegal:value is empty"));
            return;
        }
        try {
            // The value is stored as UTF-8 bytes stamped with the current time; a false return
            // from put becomes code 30013.
            boolean stored = CompCacheService.getInstance().put(key, host, value.getBytes("UTF-8"),
                    System.currentTimeMillis());
            if (stored) {
                callback.deliver(NativeResponse.successResponse());
            } else {
                callback.deliver(NativeResponse.create(30013L, "cache failed!"));
            }
        } catch (UnsupportedEncodingException e) {
            callback.deliver(NativeResponse.create(30012L,
                    "Encoding value failed:" + e.getMessage()));
        }
    }

    protected void getItem(final JSONObject args, final JsCommand.Callback2 callback, final String host) {//取
        if (args == null) {
            callback.deliver(NativeResponse.create(60011L,
                    "args is illegal:args is illegal"));
            return;
        }
        String key = args.optString("key", null);
        if (TextUtils.isEmpty(key)) {
            callback.deliver(NativeResponse.create(60011L,
                    "args is illegal:key is empty"));
            return;
        }

        Object valueObject = CompCacheService.getInstance().getValue(key, host);
        // A key with no stored value is reported with the same 60011 code as bad arguments, not as
        // success with empty data.
        if (null == valueObject) {
            callback.deliver(NativeResponse.create(60011L,
                    "args is illegal:key is" + "invalid"));
            return;
        }
        try {
            // The cached object is cast to a byte array, the form setItem stores, and decoded back
            // as UTF-8.
            Object value = new String((byte[]) valueObject, "UTF-8");
            JSONObject jsVal = null;
            try {
                jsVal = new JSONObject();
                jsVal.put("key", key);
                jsVal.put("value", value);
                jsVal.put("host", host);
            } catch (Exception e) {
            }
            callback.deliver(NativeResponse.successWithData(jsVal != null ? jsVal : value));

        } catch (UnsupportedEncodingException e) {
            callback.deliver(NativeResponse.create(30012L,
                    "Encoding value failed:" + e.getMessage()));
        }
    }

    protected void removeItem(final JSONObject args, final JsCommand.Callback2 callback, final String host) {//remove 一个key

        if (args == null) {
            callback.deliver(NativeResponse.create(60011L,
                    "args is illegal:args is illegal"));
            return;
        }
        String key = args.optString("key", null);
        if (TextUtils.isEmpty(key)) {
            callback.deliver(NativeResponse.create(60011L,
                    "args is illegal:key is empty"));
            return;
        }
        // Success is reported whether or not the key existed, since the result of remove is not
        // checked.
        CompCacheService.getInstance().remove(key, host);
        JSONObject jsVal = null;
        try {
            jsVal = new JSONObject();
            jsVal.put("host", host);
            jsVal.put("key", key);
        } catch (Exception e) {
        }

        callback.deliver(NativeResponse.successWithData(jsVal));

    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
