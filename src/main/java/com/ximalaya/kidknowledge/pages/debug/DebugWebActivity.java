/*
 * Shows a bundled privacy policy HTML asset in a WebView under a toolbar. The back key first walks
 * back through the page history and only closes the screen when there is none left.
 */
package com.ximalaya.kidknowledge.pages.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity;
import com.ximalaya.kidknowledge.databinding.DebugWebBinding;

public class DebugWebActivity extends BaseBindingActivity<DebugWebBinding> {

    public static void start(Context context) {
        Intent i = new Intent(context, DebugWebActivity.class);
        context.startActivity(i);
    }

    @Override
    public void beforeView(Bundle savedInstanceState) {
    }

    @Override
    public int getLayout() {
        return R.layout.activity_debug_web;
    }

    @Override
    public void initViews() {
        setupToolbar("隐私协议");
        // The shared helper runs first, so the two settings changed below override anything it
        // configured.
        WebViewHelper.setupWebView(mBinding.webView);
        mBinding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView web, WebResourceRequest request) {

                return super.shouldOverrideUrlLoading(web, request);
            }
        });
        mBinding.webView.getSettings().setSavePassword(false);
        // Asset URLs under android_asset still load with file access off.
        mBinding.webView.getSettings().setAllowFileAccess(false);
        mBinding.webView.loadUrl("file:///android_asset/user_private.html");
    }

    @Override
    public void onBackPressed() {
        // The helper returns true only when the WebView has no history left. Only then does the
        // activity handle back and close.
        if (goBackInWebView()) {
            super.onBackPressed();
        }
    }

    // 网页可后退时先后退，返回 true 表示交给页面处理返回
    private boolean goBackInWebView() {
        if (mBinding.webView.canGoBack()) {
            mBinding.webView.goBack();
            return false;
        } else {
            return true;
        }
    }
}
