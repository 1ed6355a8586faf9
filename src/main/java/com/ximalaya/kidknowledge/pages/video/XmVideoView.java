/*
 * Extends the library video view with the app's player interface. It routes the player's prepared
 * and resolution callbacks to app-level listeners, stores the resolution and hardware-decode
 * choices in shared preferences, and wraps each PlayStatsListener in a PlayStatsForwarder
 * registered with the player.
 */
package com.ximalaya.kidknowledge.pages.video;

import android.content.Context;
import android.media.MediaPlayer;

import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmplaysdk.video.player.LiveVideoView;
import com.ximalaya.ting.android.xmplaysdk.video.player.PlayEventReporter;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class XmVideoView extends LiveVideoView implements VideoPlayerControl,IMediaPlayer.OnPreparedListener,IMediaPlayer.OnResolutionChangeListener{
    private ResolutionChangeListener listener;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private LoopCondition ListenLoopCondition;
    /**
     * Holds one forwarder per stats listener, so the same forwarder can be found and detached
     * again on removal.
     */
    private Map<PlayStatsListener,PlayEventReporter> statsListenersMap = new HashMap<>();

    public XmVideoView(Context context) {
        super(context);
        // Because this object is an IMediaPlayer listener, not a ResolutionChangeListener or
        // MediaPlayer listener, these two calls bind to the inherited overloads, not the setters
        // below. The player's callbacks then arrive in onResolutionChanged and onPrepared.
        setOnResolutionChangeListener(this);
        setOnPreparedListener(this);
    }

    @Override
    protected boolean isUseHardwareDecode() {
        // Reads the "use_hardware_decode" preference and uses hardware decoding when the
        // preference has never been set.
        return SharedPreferencesUtil.getInstance(getContext()).getBoolean("use_hardware_decode",true);
    }

    @Override
    public void addStatsListener(PlayStatsListener listener) {
        // A null or already registered listener is ignored, so adding the same listener twice
        // never reports events twice.
        if(listener!=null && !statsListenersMap.containsKey(listener)) {
            PlayStatsForwarder forwarder = new PlayStatsForwarder(listener);
            addListener(forwarder);
            statsListenersMap.put(listener,forwarder);
        }


    }

    @Override
    public void removeStatsListener(PlayStatsListener listener) {
        if(listener == null){
            return;
        }
        PlayEventReporter forwarder = statsListenersMap.get(listener);
        // Unknown listeners are ignored. Otherwise the map entry and the player registration are
        // removed together.
        if(forwarder == null){
            return;
        }
        statsListenersMap.remove(listener);
        removeListener(forwarder);

    }

    @Override
    public void onResolutionChanged(int resolutionId, int state) {
        if(listener!=null){
            listener.notifyResolution(resolutionId,state);
        }
    }

    @Override
    public void setOnResolutionChangeListener(ResolutionChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void saveDefaultResolution(int resolutionId) {
        SharedPreferencesUtil.getInstance(getContext()).saveInt("default_resolution_index",resolutionId);
    }

    @Override
    public int getSavedDefaultResolution() {
        return  SharedPreferencesUtil.getInstance(getContext()).getInt("default_resolution_index",-1);

    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        if(onPreparedListener !=null){
            // The listener receives null, not a MediaPlayer, so it must not use its argument.
            onPreparedListener.onPrepared(null);
        }
        // Looping is only ever turned on here, and the condition is asked again on every prepare.
        if(ListenLoopCondition!=null && iMediaPlayer!=null &&ListenLoopCondition.shouldLoop()){
            iMediaPlayer.setLooping(true);
        }
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    @Override
    public void setMyOnPreparedListener(LoopCondition listener) {
        this.ListenLoopCondition = listener;
    }
}
