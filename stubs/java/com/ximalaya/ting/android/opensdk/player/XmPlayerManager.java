// Stand-in for the player SDK's XmPlayerManager (outside code, not served): the play list, index and play mode
// (XmPlayListControl), playback on Android's MediaPlayer (XmMediaPlayerFactory), tempo, a pause timer, status
// callbacks on the main thread, the address of a track without one asked of the app's provider, and the position
// reached in each track kept in SharedPreferences and on the track.
package com.ximalaya.ting.android.opensdk.player;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmCommonBusinessHandle;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmMediaPlayerFactory;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.util.ProtectUrlUtil;
import com.ximalaya.ting.android.player.XMediaPlayerConstants;
import com.ximalaya.ting.android.player.XMediaplayerImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class XmPlayerManager implements XMediaplayerImpl.EventListener {

    public interface IConnectListener {
        void onConnected();
    }

    private static final long PROGRESS_INTERVAL = 1000;
    private static XmPlayerManager sInstance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final XmPlayListControl listControl = new XmPlayListControl();
    private final List<IXmPlayerStatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<IConnectListener> connectListeners = new CopyOnWriteArrayList<>();
    private final SharedPreferences historyPos;
    private XMediaplayerImpl player;
    private IXmCommonBusinessHandle businessHandle;
    private boolean connected;
    private boolean buffering;
    private boolean startWhenPrepared;
    private int status = XMediaPlayerConstants.STATE_IDLE;
    private float tempo = 1.0f;
    private boolean dataFlowEnable;
    private boolean notificationVisible = true;
    /** Counts the media addresses asked of the app's provider: an answer to an earlier one is dropped. */
    private int asks;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (status != XMediaPlayerConstants.STATE_STARTED) {
                return;
            }
            int pos = player.getCurrentPosition();
            int duration = player.getDuration();
            saveHistoryPos(getCurrSound(), pos);
            for (IXmPlayerStatusListener l : statusListeners) {
                l.onPlayProgress(pos, duration);
            }
            handler.postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    private final Runnable pauseTask = this::pause;

    private XmPlayerManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        historyPos = this.context.getSharedPreferences("xm_player_history_pos", Context.MODE_PRIVATE);
    }

    public static synchronized XmPlayerManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new XmPlayerManager(context);
        }
        return sInstance;
    }

    /** Releases the player; the next getInstance makes a new manager that needs init() again. */
    public static synchronized void release() {
        if (sInstance != null) {
            sInstance.handler.removeCallbacksAndMessages(null);
            if (sInstance.player != null) {
                sInstance.player.release();
            }
            sInstance = null;
        }
    }

    public static synchronized void resetPlayStatus() {
        if (sInstance != null) {
            sInstance.status = XMediaPlayerConstants.STATE_IDLE;
            sInstance.buffering = false;
        }
    }

    public void init() {
        if (connected) {
            return;
        }
        XmHistoryManager.getInstance().init(context);
        // the player's process opens the multi-process store the app keeps its chosen voice in
        if (MMKV.getRootDir() == null) MMKV.initialize(context);
        player = XmMediaPlayerFactory.getMediaPlayer(context);
        player.setEventListener(this);
        try {
            context.startService(new Intent(context, XmPlayerService.class));
        } catch (RuntimeException ignored) {
            // Without the service, key presses from the wire control are not handled.
        }
        connected = true;
        for (IConnectListener l : connectListeners) {
            l.onConnected();
        }
    }

    public boolean checkConnectionStatus() { return connected; }

    public void addOnConnectedListener(IConnectListener listener) {
        if (listener != null && !connectListeners.contains(listener)) {
            connectListeners.add(listener);
        }
    }

    public void removeOnConnectedListener(IConnectListener listener) { connectListeners.remove(listener); }

    public void setCommonBusinessHandle(IXmCommonBusinessHandle handle) { businessHandle = handle; }

    public void addPlayerStatusListener(IXmPlayerStatusListener listener) {
        if (listener != null && !statusListeners.contains(listener)) {
            statusListeners.add(listener);
        }
    }

    public void removePlayerStatusListener(IXmPlayerStatusListener listener) { statusListeners.remove(listener); }

    public void setDataFlowEnable(boolean enable) { dataFlowEnable = enable; }

    public void setNotificationVisibility(boolean visible) { notificationVisible = visible; }

    public void setPlayMode(XmPlayListControl.PlayMode mode) { listControl.setPlayMode(mode); }

    public XmPlayListControl.PlayMode getPlayMode() { return listControl.getPlayMode(); }

    // ---- the list

    public void setPlayList(List<Track> list, int index) {
        if (isPlaying() || status == XMediaPlayerConstants.STATE_PREPARING || status == XMediaPlayerConstants.STATE_PAUSED) {
            stopPlayer();
        }
        listControl.setPlayList(list, index);
        saveList();
    }

    public void playList(List<Track> list, int index) {
        PlayableModel last = getCurrSound();
        stopPlayer();
        listControl.setPlayList(list, index);
        saveList();
        startCurrent(last);
    }

    public void addPlayList(List<Track> list) {
        listControl.addPlayList(list);
        saveList();
    }

    public void updateTrackInPlayList(Track track) {
        if (track != null) {
            listControl.updateTrack(track);
        }
    }

    public List<Track> getPlayList() { return listControl.getPlayList(); }

    public int getPlayListSize() { return listControl.getPlayListSize(); }

    public int getCurrentIndex() { return listControl.getCurrIndex(); }

    public PlayableModel getCurrSound() { return listControl.getCurrTrack(); }

    /** The current track; the SDK's flag (whether to ask the remote player) has no meaning here. */
    public PlayableModel getCurrSound(boolean remote) { return getCurrSound(); }

    public PlayableModel getTrack(int index) { return listControl.getTrack(index); }

    public boolean hasNextSound() { return listControl.getNextIndex(true) >= 0; }

    public boolean hasPreSound() { return listControl.getPreIndex() >= 0; }

    /** Forgets the list and every position reached. */
    public void clearSoundHistory() {
        stopPlayer();
        listControl.setPlayList(null, -1);
        historyPos.edit().clear().apply();
        if (connected) {
            XmHistoryManager.getInstance().savePlayList(null, -1);
        }
    }

    // ---- playing

    public void play() {
        if (status == XMediaPlayerConstants.STATE_PAUSED || status == XMediaPlayerConstants.STATE_PREPARED) {
            player.start();
            onStarted();
        } else if (status != XMediaPlayerConstants.STATE_STARTED && status != XMediaPlayerConstants.STATE_PREPARING) {
            startCurrent(null);
        }
    }

    public void play(int index) {
        play(index, true);
    }

    /** Plays the track at index; the second argument is the SDK's cache hint, not used here. */
    public void play(int index, boolean useCache) {
        if (listControl.getTrack(index) == null) {
            return;
        }
        PlayableModel last = getCurrSound();
        stopPlayer();
        listControl.setCurrIndex(index);
        saveList();
        startCurrent(last);
    }

    public void playNext() {
        int next = listControl.getNextIndex(true);
        if (next >= 0) {
            play(next);
        }
    }

    public void playPre() {
        int pre = listControl.getPreIndex();
        if (pre >= 0) {
            play(pre);
        }
    }

    public void pause() {
        handler.removeCallbacks(pauseTask);
        if (status == XMediaPlayerConstants.STATE_PREPARING) {
            startWhenPrepared = false;
            return;
        }
        if (status != XMediaPlayerConstants.STATE_STARTED) {
            return;
        }
        player.pause();
        status = XMediaPlayerConstants.STATE_PAUSED;
        handler.removeCallbacks(progressTask);
        saveHistoryPos(getCurrSound(), player.getCurrentPosition());
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onPlayPause();
        }
    }

    public void stop() {
        if (stopPlayer()) {
            for (IXmPlayerStatusListener l : statusListeners) {
                l.onPlayStop();
            }
        }
    }

    /** Pauses when the clock reaches the given time (System.currentTimeMillis() scale); 0 or less cancels. */
    public void pausePlayInMillis(long atMillis) {
        handler.removeCallbacks(pauseTask);
        if (atMillis > 0) {
            handler.postDelayed(pauseTask, Math.max(0, atMillis - System.currentTimeMillis()));
        }
    }

    public void seekTo(int msec) {
        if (isPrepared()) {
            player.seekTo(msec);
        }
        saveHistoryPos(getCurrSound(), msec);
    }

    public void seekToByPercent(float percent) {
        seekTo((int) (getDuration() * percent));
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
        if (player != null) {
            player.setTempo(tempo);
        }
    }

    public float getTempo() { return tempo; }

    // ---- state

    public boolean isPlaying() { return status == XMediaPlayerConstants.STATE_STARTED; }

    public boolean isBuffering() { return buffering || status == XMediaPlayerConstants.STATE_PREPARING; }

    public int getPlayerStatus() { return status; }

    /** Milliseconds: the player's while a source is open, else the track's own length. */
    public int getDuration() {
        if (isPrepared()) {
            return player.getDuration();
        }
        PlayableModel curr = getCurrSound();
        return curr instanceof Track ? ((Track) curr).getDuration() * 1000 : 0;
    }

    public int getPlayCurrPositon() {
        if (isPrepared()) {
            return player.getCurrentPosition();
        }
        PlayableModel curr = getCurrSound();
        return curr == null ? 0 : getHistoryPos(curr.getDataId());
    }

    /** The position (ms) last reached in the track with this id, 0 if none. */
    public int getHistoryPos(long dataId) { return historyPos.getInt(String.valueOf(dataId), 0); }

    /** True when the current track plays from the network rather than from a file on the device. */
    public boolean isOnlineSource() {
        String path = pathOf(getCurrSound());
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    // ---- player events

    @Override
    public void onPrepared(XMediaplayerImpl mp) {
        status = XMediaPlayerConstants.STATE_PREPARED;
        buffering = false;
        player.setTempo(tempo);
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onBufferingStop();
            l.onSoundPrepared();
        }
        PlayableModel curr = getCurrSound();
        int pos = curr == null ? 0 : getHistoryPos(curr.getDataId());
        if (pos <= 0 && curr instanceof Track) {
            pos = ((Track) curr).getLastPlayedMills();
        }
        if (pos > 0 && pos < player.getDuration()) {
            player.seekTo(pos);
        }
        if (startWhenPrepared) {
            player.start();
            onStarted();
        }
    }

    @Override
    public void onCompletion(XMediaplayerImpl mp) {
        status = XMediaPlayerConstants.STATE_COMPLETED;
        handler.removeCallbacks(progressTask);
        PlayableModel curr = getCurrSound();
        if (curr != null) {
            historyPos.edit().remove(String.valueOf(curr.getDataId())).apply();
            curr.setLastPlayedMills(0);
        }
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onSoundPlayComplete();
        }
        int next = listControl.getNextIndex(false);
        if (next >= 0) {
            play(next);
        }
    }

    @Override
    public boolean onError(XMediaplayerImpl mp, int what, int extra) {
        fail(new XmPlayerException(what, extra));
        return true;
    }

    @Override
    public void onBufferingUpdate(XMediaplayerImpl mp, int percent) {
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onBufferProgress(percent);
        }
    }

    @Override
    public void onBuffering(XMediaplayerImpl mp, boolean start) {
        buffering = start;
        for (IXmPlayerStatusListener l : statusListeners) {
            if (start) {
                l.onBufferingStart();
            } else {
                l.onBufferingStop();
            }
        }
    }

    // ---- inside

    private boolean isPrepared() {
        return player != null && (status == XMediaPlayerConstants.STATE_PREPARED || status == XMediaPlayerConstants.STATE_STARTED
                || status == XMediaPlayerConstants.STATE_PAUSED || status == XMediaPlayerConstants.STATE_COMPLETED);
    }

    private void onStarted() {
        status = XMediaPlayerConstants.STATE_STARTED;
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onPlayStart();
        }
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void startCurrent(PlayableModel last) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // the SDK calls its listeners on the main thread: a list started from a worker thread starts there
            handler.post(() -> startCurrent(last));
            return;
        }
        PlayableModel curr = getCurrSound();
        if (curr == null) {
            return;
        }
        if (!connected) {
            init();
        }
        if (last == null || !last.equals(curr) || status == XMediaPlayerConstants.STATE_IDLE) {
            for (IXmPlayerStatusListener l : statusListeners) {
                l.onSoundSwitch(last, curr);
            }
        }
        startWhenPrepared = true;
        String path = pathOf(curr);
        int type = "book".equals(curr.getKind()) ? 3 : "lesson".equals(curr.getKind()) ? 2 : 0;
        if (TextUtils.isEmpty(path) && type > 0) {
            // a track with no address: the app's provider names where its media is asked for (2 a lesson's audio, 3 a book's)
            Map<String, String> params = new HashMap<>();
            params.put("id", String.valueOf(curr.getDataId()));
            params.put("type", String.valueOf(type));
            int asked = ++asks;
            status = XMediaPlayerConstants.STATE_PREPARING;
            ProtectUrlUtil.getProtectUrl(context, params, new IDataCallBack<String>() {
                @Override
                public void onSuccess(String url) {
                    if (asked == asks && status == XMediaPlayerConstants.STATE_PREPARING) open(withVoice(url));
                }

                @Override
                public void onError(int code, String message) {
                    if (asked == asks && status == XMediaPlayerConstants.STATE_PREPARING) fail(new XmPlayerException(code, 0));
                }
            });
            return;
        }
        open(path);
    }

    private void open(String path) {
        if (TextUtils.isEmpty(path)) {
            fail(new XmPlayerException(-1, 0));
            return;
        }
        try {
            player.reset();
            player.setDataSource(path);
            status = XMediaPlayerConstants.STATE_PREPARING;
            buffering = true;
            for (IXmPlayerStatusListener l : statusListeners) {
                l.onBufferingStart();
            }
            player.prepareAsync();
        } catch (Exception e) {
            fail(new XmPlayerException(-1, 0));
        }
    }

    private String pathOf(PlayableModel model) {
        if (!(model instanceof Track)) {
            return null;
        }
        Track track = (Track) model;
        if (businessHandle != null) {
            String local = businessHandle.getDownloadPlayPath(track);
            if (!TextUtils.isEmpty(local) && new File(local).exists()) {
                return local;
            }
        }
        return withVoice(track.getPlayPath());
    }

    private String withVoice(String path) {
        // the voice the app chose (its multi-process "sound_id" store; -1: the recorded one) is asked of the server
        int voice = MMKV.mmkvWithID("sound_id", MMKV.MULTI_PROCESS_MODE).getInt("sound_id", -1);
        return voice == -1 || path == null || !path.startsWith("http") ? path
                : Uri.parse(path).buildUpon().appendQueryParameter("speakerId", String.valueOf(voice)).build().toString();
    }

    /** Stops the open source; true when something was playing, paused or preparing. */
    private boolean stopPlayer() {
        handler.removeCallbacks(progressTask);
        startWhenPrepared = false;
        buffering = false;
        if (player == null || status == XMediaPlayerConstants.STATE_IDLE || status == XMediaPlayerConstants.STATE_STOPPED
                || status == XMediaPlayerConstants.STATE_ERROR) {
            return false;
        }
        if (isPrepared()) {
            saveHistoryPos(getCurrSound(), player.getCurrentPosition());
        }
        try {
            player.stop();
        } catch (IllegalStateException ignored) {
            // A source still preparing is dropped by the reset that follows.
        }
        status = XMediaPlayerConstants.STATE_STOPPED;
        return true;
    }

    private void fail(XmPlayerException e) {
        status = XMediaPlayerConstants.STATE_ERROR;
        buffering = false;
        handler.removeCallbacks(progressTask);
        for (IXmPlayerStatusListener l : statusListeners) {
            l.onError(e);
        }
    }

    private void saveHistoryPos(PlayableModel model, int pos) {
        if (model != null && pos > 0) {
            historyPos.edit().putInt(String.valueOf(model.getDataId()), pos).apply();
            model.setLastPlayedMills(pos);
        }
    }

    private void saveList() {
        if (connected) {
            XmHistoryManager.getInstance().savePlayList(new ArrayList<>(listControl.getPlayList()), listControl.getCurrIndex());
        }
    }
}
