/*
 * Video view that picks a media data source by URI scheme and turns player lifecycle hooks into
 * PlayEventReporter callbacks. For http and https it plays through a CacheDataSource and keeps
 * that source's VideoDataFetcher so stopPlayback can abort it. File or scheme-less URIs use
 * FileMediaDataSource, and any other scheme goes to the player as a plain string. A main-thread
 * Handler drives a progress loop: onPlaybackStart schedules MSG_PROGRESS, each delivery reports
 * the position and reschedules one second later, and several callbacks cancel the pending message.
 * Callbacks name the source by the player's data source, falling back to the URI given to
 * setVideoURI.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.xmplaysdk.FileMediaDataSource;
import com.ximalaya.ting.android.xmplaysdk.IjkVideoView;
import com.ximalaya.ting.android.xmplaysdk.video.CacheDataSource;
import com.ximalaya.ting.android.xmplaysdk.video.VideoDataFetcher;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class LiveVideoView extends IjkVideoView implements Handler.Callback,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener {

    private static final int MSG_PROGRESS = 1;
    private static final int PROGRESS_DELAY_MS = 1000;
    private Handler handler;
    /**
     * CopyOnWriteArrayList lets a listener add or remove listeners during a callback. Each loop
     * iterates over a snapshot, so this causes no ConcurrentModificationException.
     */
    private List<PlayEventReporter> listeners;
    @Nullable
    private Uri videoUri;
    /**
     * Set only for http or https sources and never cleared here, so after a switch to a local file
     * it still holds the previous stream's fetcher.
     */
    private VideoDataFetcher dataFetcher;

    public LiveVideoView(Context context) {
        super(context);
        listeners = new CopyOnWriteArrayList<>();
        init();
    }

    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listeners = new CopyOnWriteArrayList<>();
        init();
    }

    public LiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listeners = new CopyOnWriteArrayList<>();
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LiveVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        listeners = new CopyOnWriteArrayList<>();
        init();
    }

    private void init() {
        setOnCompletionListener(this);
        setOnErrorListener(this);
        // Bound to the main looper, so progress reports run on the UI thread whichever thread
        // builds the view; this object is the callback.
        handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for other message codes lets the Handler fall back to its own
        // handleMessage.
        if (msg.what != MSG_PROGRESS) {
            return false;
        } else {
            reportProgress();
            scheduleNextReport();
            return true;
        }
    }

    private String currentUrl;

    @Override
    protected void setDataSource(IMediaPlayer player, Uri uri) throws IOException {
        String uriString = uri.toString();
        String scheme = uri.getScheme();
        // Recorded before branching so that stopPlayback can tell whether the current source is a
        // stream.
        currentUrl = uriString;
        // The http and https match is case-sensitive, while file is matched ignoring case. A URI
        // with an empty scheme is treated as a local path.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            CacheDataSource dataSource = new CacheDataSource(uriString);
            player.setDataSource(dataSource);
            dataFetcher = dataSource.getLoader();
        } else {
            if (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file")) {  //本地资源
                player.setDataSource(new FileMediaDataSource(getContext(), uriString));
            } else {
                player.setDataSource(uriString);
            }
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // The currentUrl check stops a leftover fetcher from an earlier stream being aborted while
        // a local file plays. startsWith("http") also covers https.
        if (dataFetcher != null && !TextUtils.isEmpty(currentUrl) && currentUrl.startsWith("http")) {
            dataFetcher.abort();
        }
    }

    /**
     * May be null before any stream was set, or may return the fetcher of an earlier stream.
     */
    public VideoDataFetcher getDataFetcher() {
        return dataFetcher;
    }

    @Override
    protected void onBufferingStart(IMediaPlayer player) {
        String src;
        src = player.getDataSource();
        // The player may report no data source, so the URI from setVideoURI is used instead. That
        // URI may itself be null, in which case listeners receive null.
        if (src == null && videoUri != null) {
            src = videoUri.toString();
        }
        for (PlayEventReporter listener : this.listeners) {
            listener.onEventBuffer(src, player.getCurrentPosition(), player.getDuration());
        }
        // Removing MSG_PROGRESS stops the progress loop.
        this.handler.removeMessages(MSG_PROGRESS);
    }

    @Override
    protected void onBufferingEnd(IMediaPlayer player) {
        String src;
        src = player.getDataSource();
        if (src == null && this.videoUri != null) {
            src = this.videoUri.toString();
        }
        for (PlayEventReporter listener : this.listeners) {
            listener.onEventRange(src, player.getCurrentPosition(), player.getDuration());
        }
        this.handler.removeMessages(MSG_PROGRESS);
    }

    @Override
    protected void onPlaybackStart(IMediaPlayer player) {
        String src = player.getDataSource();
        // The fallback sits inside the loop but can only change src on the first pass. The
        // progress loop is scheduled even when there are no listeners.
        for (PlayEventReporter listener : this.listeners) {
            if (src == null && this.videoUri != null) {
                src = this.videoUri.toString();
            }

            listener.onEventStart(src);
        }
        this.scheduleNextReport();
    }

    @Override
    protected void onRenderingStart(IMediaPlayer player, long currentPosition) {
        String src;
        src = player.getDataSource();
        for (PlayEventReporter listener : this.listeners) {
            if (src == null && this.videoUri != null) {
                src = this.videoUri.toString();
            }
            // Rendering start reaches listeners through onEventError, carrying the position
            // supplied by the caller rather than one read from the player.
            listener.onEventError(src, currentPosition);
        }
    }

    @Override
    protected void onPlayerRelease(IMediaPlayer player) {
        String src;
        src = player.getDataSource();
        if (src == null && this.videoUri != null) {
            src = this.videoUri.toString();
        }
        for (PlayEventReporter listener : this.listeners) {
            // Release is reported through onEventEnd; no progress message is removed here.
            listener.onEventEnd(src);
        }

    }

    @Override
    protected void onPlaybackPause(IMediaPlayer player) {
        String src;
        src = player.getDataSource();
        if (src == null && this.videoUri != null) {
            src = this.videoUri.toString();
        }
        for (PlayEventReporter listener : this.listeners) {
            listener.onEventPause(src);
        }

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer player, int percent) {
    }

    @Override
    public void onCompletion(IMediaPlayer player) {
        try {
            // One catch covers both the player calls and the listeners, so an exception from one
            // listener skips the remaining ones and is only printed.
            String src = player.getDataSource();
            if (src == null && this.videoUri != null) {
                src = this.videoUri.toString();
            }
            for (PlayEventReporter listener : this.listeners) {
                this.handler.removeMessages(MSG_PROGRESS);
                listener.onEventProgress(src, player.getDuration());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onError(IMediaPlayer player, int what, int extra, String cause) {
        // A null player returns false without notifying anyone.
        if (player == null) {
            return false;
        } else {
            String src = player.getDataSource();
            if (src == null && this.videoUri != null) {
                src = this.videoUri.toString();
            }
            this.handler.removeMessages(MSG_PROGRESS);
            // Each listener hears of the error through onEventSeek with position and duration.
            // true is returned only when at least one listener was notified.
            if (this.listeners.size() > 0) {
                for (PlayEventReporter listener : this.listeners) {
                    listener.onEventSeek(src, player.getCurrentPosition(), player.getDuration());
                }
                return true;
            } else {
                return false;
            }
        }
    }

    private void scheduleNextReport() {
        // Removing first keeps at most one MSG_PROGRESS pending, so repeated calls never speed up
        // the one-second cadence.
        this.handler.removeMessages(MSG_PROGRESS);
        this.handler.sendEmptyMessageDelayed(MSG_PROGRESS, PROGRESS_DELAY_MS);
    }

    private void reportProgress() {
        // Reports only after setVideoURI has been called. Positions come from this view rather
        // than the player and go out through onEventSkip.
        if (this.videoUri != null) {
            for (PlayEventReporter listener : this.listeners) {
                listener.onEventSkip(this.videoUri.toString(), this.getCurrentPosition(), this.getDuration());
            }

        }
    }

    public void addListener(PlayEventReporter listener) {
        // Null and duplicate listeners are ignored; contains compares with equals.
        if (!this.listeners.contains(listener) && listener != null) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(PlayEventReporter listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        // Stored after super.setVideoURI returns. It serves as the fallback source name in
        // listener callbacks and is required for reportProgress to report anything.
        this.videoUri = uri;
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears every pending message, which ends the progress loop so that no report fires after
        // detach.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop on reattach only when isPrepared() holds.
        if (this.isPrepared()) {
            this.scheduleNextReport();
        }
    }
}
