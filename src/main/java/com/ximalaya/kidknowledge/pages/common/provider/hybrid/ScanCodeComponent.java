/*
 * Bridges a page script's scan request to a native scanning screen and reports the outcome back to
 * the page. onCommand goes ahead only when the container is hosted by a HybridViewFragment. It
 * builds a route Intent carrying the requested "type" and starts it for a result. The result
 * handler then turns any returned data into a success payload, or into a cancel error when there
 * is none. Any other host, or an exception while routing, makes the callback report a plain
 * failure.
 */
package com.ximalaya.kidknowledge.pages.common.provider.hybrid;

import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.widgets.fragment.HybridViewFragment;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanCodeComponent extends PageCommand {
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void onCommand(HybridPageContainer container, final JSONObject jsonObject, final JsCommand.Callback2 callback, Component component, String s) {
        super.onCommand(container, jsonObject, callback, component, s);

        Fragment fragment = container.getAttachFragment();
        if (fragment != null && fragment instanceof HybridViewFragment) {
            HybridViewFragment hybridViewFragment = (HybridViewFragment) fragment;
            Intent routeIntent = new Intent();
            try {
                // optInt yields 0 when "type" is absent or not numeric, so the scanner still
                // launches, with type 0.
                int type = jsonObject.optInt("type");
                // The "_fragment_name" extra picks the native destination by route name rather
                // than by class.
                routeIntent.putExtra("_fragment_name", "qrcode");
                routeIntent.putExtra("type", type);
                //二维码扫描
                hybridViewFragment.startActivityForResult(routeIntent, new HybridPageContainer.ActionResultHandler() {
                    @Override
                    public int onResult(NativeResponse nativeResponse) {
                        // Null data is treated as the user backing out and is answered with code
                        // -1; non-null data is wrapped as {"result": data}.
                        if (nativeResponse.getData() != null) {
                            try {
                                JSONObject data = new JSONObject();
                                data.put("result", nativeResponse.getData());
                                callback.deliver(NativeResponse.successWithData(data));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            callback.deliver(NativeResponse.create(-1, "request has been canceled"));
                        }
                        // The handler returns 0 whatever the outcome.
                        return 0;
                    }
                });

            } catch (Exception e) {
                // Any exception thrown while preparing or launching the route lands here, so the
                // page's callback still gets an answer.
                Log.e("ScanCode", "router error");
                callback.deliver(NativeResponse.failResponse());
            }

        } else {
            // Hosts other than HybridViewFragment get a failure at once, and so does a container
            // with no fragment.
            callback.deliver(NativeResponse.failResponse());
        }
    }
}
