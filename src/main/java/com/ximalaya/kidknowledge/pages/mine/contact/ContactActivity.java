package com.ximalaya.kidknowledge.pages.mine.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.utils.KidUtils;

/**
 * Contact us (route contact): the contact page whose address the config center gives
 * (contactUsUrl), shown in a web view; without one the screen shows the error state.
 */
public class ContactActivity extends BaseLoaderActivity2 {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        getCustomToolBar().setTitle("联系我们");
        String url = KidUtils.getContactUsUrl();
        if (TextUtils.isEmpty(url)) {
            showError(10, -1, null, null);
            return;
        }
        WebView webView = findViewById(R.id.webViewContact);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
