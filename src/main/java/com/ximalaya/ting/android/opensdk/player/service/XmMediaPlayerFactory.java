/*
 * Builds the media player for the service as an XMediaPlayerWrapper, passing a static
 * system-player flag that setPlayerMode must set before getMediaPlayer is called.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.content.Context;

import com.ximalaya.ting.android.player.XMediaPlayerWrapper;
import com.ximalaya.ting.android.player.XMediaplayerImpl;

public class XmMediaPlayerFactory {

    private static boolean isUseSystemPlayer = false;


    public static void setPlayerMode(boolean mode) {
        isUseSystemPlayer = mode;
    }

    public static XMediaplayerImpl getMediaPlayer(Context context){
        return new XMediaPlayerWrapper(context, true,isUseSystemPlayer);
    }
}
