// Stand-in for the player SDK's play list control (outside code, not served): the list, the current index and the play mode.
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class XmPlayListControl {

    public enum PlayMode {
        PLAY_MODEL_SINGLE, PLAY_MODEL_SINGLE_LOOP, PLAY_MODEL_LIST, PLAY_MODEL_LIST_LOOP, PLAY_MODEL_RANDOM
    }

    private final List<Track> playList = new ArrayList<>();
    private int currentIndex = -1;
    private PlayMode playMode = PlayMode.PLAY_MODEL_LIST;
    private final Random random = new Random();

    public synchronized void setPlayList(List<Track> list, int index) {
        playList.clear();
        if (list != null) {
            playList.addAll(list);
        }
        currentIndex = playList.isEmpty() ? -1 : Math.max(0, Math.min(index, playList.size() - 1));
    }

    public synchronized void addPlayList(List<Track> list) {
        if (list != null) {
            playList.addAll(list);
        }
        if (currentIndex < 0 && !playList.isEmpty()) {
            currentIndex = 0;
        }
    }

    public synchronized List<Track> getPlayList() { return new ArrayList<>(playList); }

    public synchronized int getPlayListSize() { return playList.size(); }

    public synchronized Track getTrack(int index) {
        return index >= 0 && index < playList.size() ? playList.get(index) : null;
    }

    public synchronized Track getCurrTrack() { return getTrack(currentIndex); }

    public synchronized int getCurrIndex() { return currentIndex; }

    public synchronized void setCurrIndex(int index) { currentIndex = index; }

    public synchronized void updateTrack(Track track) {
        for (int i = 0; i < playList.size(); i++) {
            if (playList.get(i).getDataId() == track.getDataId()) {
                playList.set(i, track);
            }
        }
    }

    public PlayMode getPlayMode() { return playMode; }

    public void setPlayMode(PlayMode mode) { playMode = mode == null ? PlayMode.PLAY_MODEL_LIST : mode; }

    /** The index after the current one in the play mode, or -1 when none; loop modes wrap round. */
    public synchronized int getNextIndex(boolean byUser) {
        int size = playList.size();
        if (size == 0) return -1;
        switch (playMode) {
            case PLAY_MODEL_SINGLE:
                return byUser && currentIndex + 1 < size ? currentIndex + 1 : -1;
            case PLAY_MODEL_SINGLE_LOOP:
                return byUser ? (currentIndex + 1) % size : currentIndex;
            case PLAY_MODEL_LIST_LOOP:
                return (currentIndex + 1) % size;
            case PLAY_MODEL_RANDOM:
                return random.nextInt(size);
            default:
                return currentIndex + 1 < size ? currentIndex + 1 : -1;
        }
    }

    public synchronized int getPreIndex() {
        int size = playList.size();
        if (size == 0) return -1;
        if (currentIndex > 0) return currentIndex - 1;
        return playMode == PlayMode.PLAY_MODEL_LIST_LOOP ? size - 1 : -1;
    }
}
