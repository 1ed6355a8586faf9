/*
 * Builds a launch screen in code: a full-screen cover image with a logo near the bottom, both URLs
 * read from preferences keyed by the current enterprise id and loaded with Glide. With a stored
 * cover the main route opens after a fixed delay, and without one it opens on the next main-thread
 * turn. The task is posted on a main-looper Handler and removed in onDestroy, so it cannot fire on
 * a destroyed screen.
 */
package com.ximalaya.kidknowledge.pages.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.kidknowledge.router.RouterFacade;

/**
 * The launcher. Shows the enterprise's splash cover and logo, which MainActivityLifecycleListener
 * stores under the enterprise id, then leads on to the main screen (route "main") and finishes.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Preference file names, one per image; inside each file the key is the enterprise id as a
     * decimal string.
     */
    public static final String SPLASH_COVER_SHARE_PREFERENCES = SplashActivity.class.getName() + ".SPLASH_COVER_SHARE_PREFERENCES";
    public static final String SPLASH_COVER_LOGO_SHARE_PREFERENCES = SplashActivity.class.getName() + ".SPLASH_COVER_LOGO_SHARE_PREFERENCES";

    /**
     * How long a stored cover stays up; without one the main screen follows at once.
     */
    static final long COVER_DELAY_MILLIS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in one field so postDelayed and removeCallbacks see the same Runnable instance; a fresh
     * method reference would not be removed.
     */
    private final Runnable openMain = this::openMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cover = readStored(SPLASH_COVER_SHARE_PREFERENCES);
        String logo = readStored(SPLASH_COVER_LOGO_SHARE_PREFERENCES);

        FrameLayout root = new FrameLayout(this);
        ImageView coverView = new ImageView(this);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        root.addView(coverView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ImageView logoView = new ImageView(this);
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // 48 dp turned to pixels: density 2.0 gives a 96 px gap under the logo.
        logoParams.bottomMargin = (int) (48 * getResources().getDisplayMetrics().density);
        root.addView(logoView, logoParams);
        setContentView(root);

        if (!TextUtils.isEmpty(cover)) {
            Glide.with(this).load(cover).into(coverView);
            // A logo is loaded only when a cover is; a logo alone is ignored.
            if (!TextUtils.isEmpty(logo)) {
                Glide.with(this).load(logo).into(logoView);
            }
            handler.postDelayed(openMain, COVER_DELAY_MILLIS);
        } else {
            handler.post(openMain);
        }
    }

    /**
     * The value stored for the current enterprise; null while nobody is logged in.
     */
    private String readStored(String preferences) {
        Long enterpriseId = MainApplication.getInstance().getCropId();
        if (enterpriseId == null) {
            return null;
        }
        SharedPreferences prefs = getSharedPreferences(preferences, Context.MODE_PRIVATE);
        // A missing key gives null, which onCreate treats like no cover.
        return prefs.getString(String.valueOf(enterpriseId), null);
    }

    private void openMain() {
        // Guards against a second run after the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main"));
        RouterFacade.navigate(this, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openMain);
        super.onDestroy();
    }
}
