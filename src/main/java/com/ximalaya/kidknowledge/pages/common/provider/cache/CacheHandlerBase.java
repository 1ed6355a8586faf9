/*
 * Shared base for the cache commands: it maps a caller to the domain its items are stored under
 * and builds the key/value JSON that handlers send back.
 */
package com.ximalaya.kidknowledge.pages.common.provider.cache;

import android.net.Uri;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class CacheHandlerBase extends PageCommand {
    // Web pages are keyed by host, local components by their id
    public String resolveDomain(Component callerComp, String url) {
        // Anything without an http or https scheme is treated as local; with no calling component
        // it falls back to an empty domain.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return callerComp == null ? "" : callerComp.getId();
        }
        Uri uri = Uri.parse(url);
        return uri.getHost();

    }

    public JSONObject buildItemJson(String key, String value) throws JSONException {
        JSONObject resultJson = new JSONObject();
        resultJson.put("key", key);
        resultJson.put("value", value);
        return resultJson;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
