package com.ximalaya.kidknowledge.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.kidknowledge.widgets.TimeView;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The sleep timer of the audio player: counts the chosen seconds down on the main looper, keeps the
 * seconds left (TimeView's leaver time) so a reopened player resumes the countdown, tells its
 * listeners each second and pauses the player when it runs out.
 */
public class DataCleaner {

    public interface PlayRecordListener extends com.ximalaya.kidknowledge.pages.audioplay.PlayRecordListener {
        /**
         * Seconds left on the sleep timer; 0 when it ran out or was turned off.
         */
        void onPositionUpdate(long position);

        @Override
        default boolean isPlaying() {
            return PlaybackHelper.isPlaying2();
        }
    }

    private static volatile DataCleaner instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<PlayRecordListener> listeners = new CopyOnWriteArrayList<>();
    private long secondsLeft;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            secondsLeft--;
            if (secondsLeft <= 0) {
                secondsLeft = 0;
                running = false;
                TimeView.TimePrefs.saveTimePlay(0L);
                XmPlayerManager.getInstance(context).pause();
            } else {
                TimeView.TimePrefs.saveLeaverTime(secondsLeft);
                handler.postDelayed(this, 1000L);
            }
            notifyListeners();
        }
    };

    private DataCleaner(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DataCleaner getInstance(Context context) {
        if (instance == null) {
            synchronized (DataCleaner.class) {
                if (instance == null) {
                    instance = new DataCleaner(context);
                }
            }
        }
        return instance;
    }

    public void addListener(PlayRecordListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayRecordListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts (or restarts) the countdown; zero or less turns the timer off.
     */
    public void start(long seconds) {
        handler.removeCallbacks(tick);
        if (seconds <= 0) {
            running = false;
            secondsLeft = 0;
            return;
        }
        secondsLeft = seconds;
        running = true;
        TimeView.TimePrefs.saveLeaverTime(secondsLeft);
        notifyListeners();
        handler.postDelayed(tick, 1000L);
    }

    public void cancel() {
        handler.removeCallbacks(tick);
        running = false;
        secondsLeft = 0;
        TimeView.TimePrefs.saveLeaverTime(0L);
    }

    public void stop() {
        cancel();
    }

    /**
     * Sets the seconds left; zero turns the timer off and clears what is kept.
     */
    public void setTimerValue(long seconds) {
        if (seconds <= 0) {
            cancel();
            TimeView.TimePrefs.saveTimePlay(0L);
            notifyListeners();
        } else {
            start(seconds);
        }
    }

    private void notifyListeners() {
        for (PlayRecordListener listener : listeners) {
            listener.onPositionUpdate(secondsLeft);
        }
    }
}
