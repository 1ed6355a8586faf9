/*
 * Lets a URL string be routed from any caller, and serves as a pass-through screen for intents
 * that carry data. open builds an ACTION_VIEW intent from the URL and hands it to
 * RouterFacade.navigate. onCreate feeds its own intent's data into open and then finishes in the
 * same call.
 */
package com.ximalaya.kidknowledge.service.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.kidknowledge.router.RouterFacade;

import org.aspectj.lang.JoinPoint;

/**
 * Opens a link handed in from outside (a push click, a view intent): the link goes to the router, which starts the
 * screen its route names; this screen then closes.
 */
public class RouterActivity extends AppCompatActivity {

    /**
     * A null or empty URL returns with nothing sent. With no context, the application is used and
     * FLAG_ACTIVITY_NEW_TASK is added, as Android requires when an activity is started from a
     * non-activity context.
     */
    public static void open(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Context from = context != null ? context : MainApplication.getInstance();
        Intent target = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (context == null) {
            target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        RouterFacade.navigate(from, target);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent with no URI gives null here, and the screen then just finishes.
        Uri data = getIntent().getData();
        if (data != null) {
            open(this, data.toString());
        }
        finish();
    }

    static Object inflateAroundBody0(RouterActivity activity, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }

    static Object inflateAroundBody2(RouterActivity activity, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }
}
