/*
 * VideoView whose isFeatureEnabled hook always returns true; VideoPlayerImpl creates it as its
 * video view.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.content.Context;

import com.ximalaya.ting.android.xmplaysdk.video.player.VideoView;

public class XmVideoView extends VideoView {
    public XmVideoView(Context context) {
        super(context);
    }

    @Override protected boolean isFeatureEnabled() {
        return true;
    }
}
