// Stand-in for the player SDK's XMediaPlayerWrapper (outside code, not served): XMediaplayerImpl on Android's MediaPlayer.
package com.ximalaya.ting.android.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import java.io.IOException;

public class XMediaPlayerWrapper implements XMediaplayerImpl {
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private EventListener listener;
    private float tempo = 1.0f;
    private boolean prepared;

    public XMediaPlayerWrapper(Context context, boolean useCache, boolean useSystemPlayer) {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            applyTempo();
            if (listener != null) listener.onPrepared(this);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            if (listener != null) listener.onCompletion(this);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> listener != null && listener.onError(this, what, extra));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            if (listener != null) listener.onBufferingUpdate(this, percent);
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (listener != null && (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END)) {
                listener.onBuffering(this, what == MediaPlayer.MEDIA_INFO_BUFFERING_START);
            }
            return false;
        });
    }

    @Override public void setEventListener(EventListener listener) { this.listener = listener; }

    @Override public void setDataSource(String path) throws IOException { mediaPlayer.setDataSource(path); }

    @Override public void prepareAsync() { mediaPlayer.prepareAsync(); }

    @Override public void start() { mediaPlayer.start(); }

    @Override public void pause() { mediaPlayer.pause(); }

    @Override public void stop() {
        prepared = false;
        mediaPlayer.stop();
    }

    @Override public void reset() {
        prepared = false;
        mediaPlayer.reset();
    }

    @Override public void release() {
        prepared = false;
        mediaPlayer.release();
    }

    @Override public void seekTo(int msec) { mediaPlayer.seekTo(msec); }

    @Override public int getCurrentPosition() { return prepared ? mediaPlayer.getCurrentPosition() : 0; }

    @Override public int getDuration() { return prepared ? mediaPlayer.getDuration() : 0; }

    @Override public boolean isPlaying() { return mediaPlayer.isPlaying(); }

    @Override public void setTempo(float tempo) {
        this.tempo = tempo;
        if (prepared) applyTempo();
    }

    @Override public float getTempo() { return tempo; }

    private void applyTempo() {
        try {
            boolean playing = mediaPlayer.isPlaying();
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(tempo));
            if (!playing && mediaPlayer.isPlaying()) mediaPlayer.pause();
        } catch (RuntimeException ignored) {
            // A player that cannot change speed keeps the tempo for the next prepared source.
        }
    }
}
