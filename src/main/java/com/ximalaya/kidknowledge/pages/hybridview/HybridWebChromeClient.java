/*
 * Connects WebView chrome events for a hybrid page to its HybridFragment. File chooser requests go
 * to the fragment's fragmentHelper, page titles are copied into the fragment's title text, and
 * JavaScript alerts are answered without showing any dialog. The fragment passed to the
 * constructor is the only state, and the two file chooser callbacks use it without a null check.
 */
package com.ximalaya.kidknowledge.pages.hybridview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.tencent.bugly.crashreport.CrashReport;
import com.ximalaya.ting.android.hybridview.HybridView;

class HybridWebChromeClient extends HybridView.ThirdPartyChromeClient {

    private HybridFragment fragment;

    HybridWebChromeClient(HybridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onShowFileChooser(
            WebView webView, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that this client has taken the request and now owns
        // filePathCallback, which must be answered once.
        fragment.fragmentHelper.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        return true;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        fragment.fragmentHelper.openFileChooser(valueCallback, acceptType, capture);
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        super.onProgressChanged(view, progress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // A missing fragment skips the title update.
        if (fragment != null) {
            fragment.setTitleText(title);
        }
    }

    /**
     * Every path returns true, so the WebView never shows its own alert dialog. The page's script
     * is released either by confirm or by cancel.
     */
    @Override
    public boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {

        // An alert is only answered normally inside a live Activity. With no view, no context or a
        // non-Activity context, the alert is cancelled and a report is built naming which of these
        // was missing, along with the fragment's activity state.
        if (webView == null || webView.getContext() == null || (!(webView.getContext() instanceof Activity))) {
            jsResult.cancel();
            StringBuilder contextInfo = new StringBuilder();
            if (webView != null) {
                contextInfo.append("view != null");
                if (webView.getContext() != null) {
                    contextInfo.append("context " + webView.getContext().getClass().getCanonicalName());
                } else {
                    contextInfo.append("context == null");
                }
            } else {
                contextInfo.append("view == null");
            }
            if (fragment != null) {
                if (fragment.getActivity() != null) {
                    contextInfo.append("mFragment getActivity " + fragment.getActivity().getClass().getCanonicalName() + " isFinishing " + fragment.getActivity().isFinishing());
                } else {
                    contextInfo.append("mFragment getActivity == null");
                }
            } else {
                contextInfo.append("mFragment == null");
            }
            // Posted as a caught exception, so the crash reporter records it while the app keeps
            // running.
            CrashReport.postCatchedException(new Exception("onJsAlert Error url " + url + " message " + message + "context " + contextInfo.toString()));
            return true;
        }

        // A finishing Activity gets the same handling: the alert is reported and cancelled.
        if (((Activity) webView.getContext()).isFinishing()) {
            CrashReport.postCatchedException(new Exception("onJsAlert activity isFinishing url " + url + " message " + message + "context " + webView.getContext().getClass().getCanonicalName()));
            jsResult.cancel();
            return true;
        }

        // Normal case: the alert is acknowledged at once, and its message is never displayed.
        jsResult.confirm();
        return true;
    }
}
