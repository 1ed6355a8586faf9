/*
 * Base activity that keeps PlaybackDialogManager told which activity is on screen. onStart and
 * onResume register this activity, with play mode 0 for VideoCourseActivity and 1 for every other
 * subclass. onResume turns auto show on and onPause turns it off, so it stays on only while such
 * an activity is resumed. Each touch-down resets the manager's countdown while
 * KidUtils.getHangUpFlag() returns 1.
 */
package com.ximalaya.kidknowledge.app;

import android.view.MotionEvent;

import com.ximalaya.kidknowledge.pages.videocourse.VideoCourseActivity;
import com.ximalaya.kidknowledge.service.PlaybackDialogManager;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.ting.android.config.service.ConfigService;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;

public abstract class TouchBaseActivity extends BaseActivity {

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (KidUtils.getHangUpFlag() == 1) {
                PlaybackDialogManager.INSTANCE.resetCountdown();
            }
        }
        // Every event is still passed to super, so the countdown reset never consumes or changes
        // the touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onStart() {
        super.onStart();

        PlaybackDialogManager.INSTANCE.setCurrentActivity(this);
        if (this instanceof VideoCourseActivity) {
            PlaybackDialogManager.INSTANCE.setPlayMode(0);
        } else {
            PlaybackDialogManager.INSTANCE.setPlayMode(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        PlaybackDialogManager.INSTANCE.setCurrentActivity(this);
        PlaybackDialogManager.INSTANCE.setAutoShow(true);

        MainApplication.getInstance();
        // Refreshes the "config" service only when BaseApplication reports a resumed count of zero
        // at this point; if no config service is registered, the refresh is skipped.
        if (BaseApplication.getResumedCount() == 0) {
            ConfigService configService = (ConfigService) MainApplication.getInstance().getService("config");
            if (configService != null) {
                configService.refresh();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        PlaybackDialogManager.INSTANCE.setAutoShow(false);
    }
}
