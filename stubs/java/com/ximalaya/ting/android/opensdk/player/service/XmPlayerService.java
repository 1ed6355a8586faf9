// Stand-in for the player SDK's XmPlayerService (outside code, not served): the service the wire-control receiver
// finds while the player runs; it hands key presses to XmPlayerManager.
package com.ximalaya.ting.android.opensdk.player.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

public class XmPlayerService extends Service {
    private static XmPlayerService sService;

    public static XmPlayerService getPlayerSrvice() { return sService; }

    @Override
    public void onCreate() {
        super.onCreate();
        sService = this;
    }

    @Override
    public void onDestroy() {
        sService = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) { return null; }

    public void playNext() { XmPlayerManager.getInstance(this).playNext(); }

    public void playPre() { XmPlayerManager.getInstance(this).playPre(); }

    public void startPlay() { XmPlayerManager.getInstance(this).play(); }

    public void pausePlay() { XmPlayerManager.getInstance(this).pause(); }

    public boolean isPlaying() { return XmPlayerManager.getInstance(this).isPlaying(); }
}
