/*
 * Holds the views a controller layer attaches to, as public fields that are filled in from
 * outside. The root layout and video container are annotated non-null. The other views are
 * nullable, so a layout may leave any of them out and users must check for null. bottomBar carries
 * no annotation.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ControllerViews {
    @NonNull
    public RelativeLayout rootLayout;
    @NonNull
    public View videoContainer;
    @Nullable
    public View bufferingView;
    @Nullable
    public View errorView;
    @Nullable
    public TextView titleText;
    @Nullable
    public TextView subtitleText;
    @Nullable
    public View lockView;
    /**
     * Both the stub and the info text are kept, so the text may be null until the stub has been
     * inflated.
     */
    @Nullable
    public ViewStub infoStub;
    @Nullable
    public TextView infoText;
    @Nullable
    public View replayView;
    @Nullable
    public View nextView;
    @Nullable
    public View completionView;
    @Nullable
    public TextView durationText;
    @Nullable
    public TextView positionText;
    @Nullable
    public TextView speedText;
    @Nullable
    public View settingsView;
    @Nullable
    public TextView qualityText;
    @Nullable
    public View shareView;
    @Nullable
    public View backView;
    @Nullable
    public View playView;
    @Nullable
    public TextView elapsedText;
    @Nullable
    public TextView totalText;
    public View bottomBar;
}
