/*
 * Runs one app-wide countdown that stops playback after a chosen number of tracks. startWithCount
 * registers the controller with the player and sets how many tracks remain. Each progress callback
 * recomputes the time left as the summed durations of those tracks from the current index, times
 * 1000, minus the current position, and publishes it through LiveData. onSoundPlayComplete lowers
 * the count; once it is zero or under a second is left, the controller saves 0 to TimeView's
 * prefs, publishes 0, pauses the player and unregisters itself. On each track switch it may
 * request more course lessons so the list covers the count.
 */
package com.ximalaya.kidknowledge.pages.audioplay;

import androidx.lifecycle.LiveData;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.config.LiveDataVersionFix;
import com.ximalaya.kidknowledge.widgets.TimeView;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;

public class PlayerController implements IXmPlayerStatusListener {
    private LiveDataVersionFix<Long> remainingTimes = new LiveDataVersionFix<>();
    private XmPlayerManager playerManager;
    private LessonFeedLoader playbackHelper;
    private int playCount;
    private List<Track> playList;
    private PlayerController() {
        playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
        playbackHelper = new LessonFeedLoader();
        playCount = 0;
        playList = new ArrayList<>();
    }

    private static class InstanceHolder {
        /**
         * Created once, by class initialization on the first getInstance call.
         */
        private static PlayerController INSTANCE = new PlayerController();
    }

    public static PlayerController getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public PlayerController startWithCount(int count) {
        playerManager.addPlayerStatusListener(this);
        playCount = count;
        return this;
    }

    public void stopListening() {
        playerManager.removePlayerStatusListener(this);
    }

    private PlayerController refreshPlaylist() {
        // Playlist refresh and loading more happen only while the stored time-play value is
        // negative.
        if (TimeView.TimePrefs.loadTimePlay()>=0)
            return this;
        playList = playerManager.getPlayList();
        if (isListEmpty(playList)) {
            return this;
        }

        loadMoreIfNeeded();
        return this;
    }

    private void updateRemainingTime(int position) {
        // E.g. a count of 2 from index 3 with durations 120 and 180 gives 300 * 1000 - 45,000 at
        // position 45,000 = 255,000.
        long remainingTime = getTotalDuration() * 1000 - position;
        // Dividing by 1000 means anything under 1000 counts as finished, as does a count of 0,
        // which makes the total 0 and the result zero or negative.
        if (playCount >= 1 && remainingTime / 1000 > 0) {
            remainingTimes.setValue(remainingTime);
        } else {

            TimeView.TimePrefs.saveTimePlay(0);
            remainingTimes.setValue(Long.valueOf(0));
            playerManager.pause();
            playerManager.removePlayerStatusListener(this);
        }
    }

    private boolean loadMoreIfNeeded() {
        if (playList == null) {
            playList = playerManager.getPlayList();
        }
        if (isListEmpty(playList)) {
            return false;
        }
        Track playingTrack = playList.get(playerManager.getCurrentIndex());
        // A playing track of kind "book" never triggers loading.
        if (playingTrack.getKind().equals("book")) {
            return true;
        }
        // Loads only when the current index plus the count reaches past the list end and the last
        // track is not flagged by isFiveLession or play source 1002; the request continues after
        // that last track's rank.
        if ((playerManager.getCurrentIndex() + playCount) >= playList.size()) {
            Track lastTrack = playList.get(playList.size() - 1);
            boolean isBook = lastTrack.isFiveLession() == 1 || lastTrack.getPlaySource() == 1002;
            if (!isBook) {
                playbackHelper.loadCourseLessons(playingTrack.getDataId(), playingTrack.getCourseId(), lastTrack.getRank(), getSortOrder());
                return false;
            } else {
                return true;
            }

        } else {
            return true;
        }
    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayPause() {

    }

    @Override
    public void onPlayStop() {

    }

    @Override
    public void onSoundPlayComplete() {
        if (isListEmpty(playList)) {
            return;
        }
        // On the last track with more than one count left, the count is zeroed so
        // updateRemainingTime stops playback now; otherwise the count drops by one, and the next
        // progress callback stops playback once it hits 0.
        if ((playerManager.getCurrentIndex() == playList.size() - 1) && playCount > 1) {
            playCount = 0;
            updateRemainingTime(playerManager.getPlayCurrPositon());
        } else if (playCount >= 1) {
            playCount--;
        }
    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
        refreshPlaylist();
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int i) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
        updateRemainingTime(currPos);
    }

    @Override
    public boolean onError(XmPlayerException e) {
        return false;
    }

    public LiveData<Long> getRemainingTimeData() {
        return remainingTimes;
    }

    public long getTotalDuration() {
        // Also replaces the cached playList with the player's current list.
        playList = playerManager.getPlayList();
        if (isListEmpty(playList)) {
            return 0;
        }
        long totalTime = 0;
        for (int i = 0; i < playCount;i++) {
            // Tracks beyond the list end are skipped, so the total covers only what is queued.
            if ((i+playerManager.getCurrentIndex()) < playList.size()) {
                totalTime += playList.get(i+playerManager.getCurrentIndex()).getDuration();
            }
        }
        return totalTime;
    }

    /**
     * @return 0 if the play list is in descending rank order, otherwise 1
     */
    private int getSortOrder() {
        if (playerManager != null && !isListEmpty(playList)) {
            if (playList.size() >= 2) {
                if (playList.get(0).getRank() > playList.get(1).getRank()) {
                    return 0;
                }
            }
        }
        return 1;
    }

    private <T> boolean isListEmpty(List<T> list) {
        return list == null || list.size() == 0;
    }
}
