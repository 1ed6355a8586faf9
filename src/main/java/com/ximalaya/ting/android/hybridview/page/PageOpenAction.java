/*
 * Shared entry point for commands that open a page. It rejects a dead container with code 50012 or
 * an empty url argument with code 50001, then runs the base command handling and lets the subclass
 * open the page. Last, it hides the soft keyboard if a view in the activity has focus. onCommand
 * is final, so every subclass passes through these checks; subclasses supply only openPage and
 * deliver their own response on success.
 */
package com.ximalaya.ting.android.hybridview.page;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

public abstract class PageOpenAction extends PageCommand {

    @Override
    public final void onCommand(HybridPageContainer hybridWebView, JSONObject json, JsCommand.Callback2 callback, Component component, String reqId) {
        if(!hybridWebView.isAlive()){
            callback.deliver(NativeResponse.create(50012L,"get context error"));
            return;
        }

        String url = json.optString("url", "");
        if (TextUtils.isEmpty(url)) {
            callback.deliver(NativeResponse.create(50001L,"url is empty"));
            return;
        }
        super.onCommand(hybridWebView, json, callback, component, reqId);
        openPage(hybridWebView, json, callback, component,reqId);

        try {

            // Hiding the keyboard runs after the page is already opened; any exception here, such
            // as from a null activity, is printed and ignored.
            Activity context = hybridWebView.getActivityContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context
                    .INPUT_METHOD_SERVICE);
            if (imm != null && context.getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    protected abstract void openPage(HybridPageContainer hybridWebView, JSONObject json, final JsCommand.Callback2 callback, Component component,String reqId);
}
