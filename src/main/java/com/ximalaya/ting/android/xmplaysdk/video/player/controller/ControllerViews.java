package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ah;
import androidx.annotation.ai;

/**
 * Holds the controller's view references for whoever inflates the layout. All fields are public
 * and mutable. bottomBar alone has no annotation.
 */
public class ControllerViews {
    @ah
    public RelativeLayout rootLayout;
    @ah
    public View videoContainer;
    @ai
    public View bufferingView;
    @ai
    public View errorView;
    @ai
    public TextView titleText;
    @ai
    public TextView subtitleText;
    @ai
    public View lockView;
    @ai
    public ViewStub infoStub;
    @ai
    public TextView infoText;
    @ai
    public View replayView;
    @ai
    public View nextView;
    @ai
    public TextView durationText;
    @ai
    public TextView positionText;
    @ai
    public TextView speedText;
    @ai
    public View settingsView;
    @ai
    public TextView qualityText;
    @ai
    public View shareView;
    @ai
    public View backView;
    @ai
    public View playView;
    @ai
    public TextView elapsedText;
    @ai
    public TextView totalText;
    public View bottomBar;
}
