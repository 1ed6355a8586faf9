// Stand-in for the player SDK's media player interface (outside code, not served): what XmPlayerManager drives.
package com.ximalaya.ting.android.player;

public interface XMediaplayerImpl {

    interface EventListener {
        void onPrepared(XMediaplayerImpl player);

        void onCompletion(XMediaplayerImpl player);

        boolean onError(XMediaplayerImpl player, int what, int extra);

        void onBufferingUpdate(XMediaplayerImpl player, int percent);

        void onBuffering(XMediaplayerImpl player, boolean start);
    }

    void setEventListener(EventListener listener);

    void setDataSource(String path) throws java.io.IOException;

    void prepareAsync();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void seekTo(int msec);

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    void setTempo(float tempo);

    float getTempo();
}
