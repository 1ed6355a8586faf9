package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import com.ximalaya.ting.android.xmplaysdk.IjkVideoView;

/**
 * The player's controller: playback commands, player events and the loading view.
 */
public interface IVideoController extends PlayerControl, IjkVideoView.OnLoadingListener {
    void showLoadingView();
}
