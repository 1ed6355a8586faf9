/*
 * Plays one URI at a time through an IjkMediaPlayer drawn on a TextureRenderView. Two fields drive
 * it: currentState is what the player is, and targetState is what callers last asked for. start
 * and seekTo called before preparation only record intent, and the prepared callback replays it.
 * openVideo releases any old player before making a new one, and the surface callbacks attach
 * whatever player exists when the surface appears or detach it when the surface goes. Many public
 * methods are plain aliases of start, release, seekTo and getSnapshot.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The ijk video view: opens a player for the URI, shows it on a RenderView and keeps the playback state.
 * Subclasses choose the data source in {@link #setDataSource(IMediaPlayer, Uri)} and hear buffering, start, pause, the first frame and
 * stop through the other hooks.
 */
public class IjkVideoView extends FrameLayout implements IVideoPlayer {
    private static final String TAG = "IjkVideoView";

    /**
     * isInPlaybackState accepts every state except ERROR, IDLE and PREPARING. So PREPARED,
     * PLAYING, PAUSED and COMPLETED all allow seeks, position reads and start.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /** 加载中 / 加载完成 */
    public static final int LOADING_START = 0;
    public static final int LOADING_END = 1;

    /**
     * Gets LOADING_START when async preparation begins and LOADING_END once the player is
     * prepared. A failure before preparation sends no LOADING_END.
     */
    public interface OnLoadingListener {
        void onLoadingStateChanged(int loadingState);
    }

    private Uri uri;
    @Nullable
    private IMediaPlayer mediaPlayer;
    private int currentState = STATE_IDLE;
    /**
     * targetState survives release(false), so reopening a released video resumes playing if play
     * was the last request.
     */
    private int targetState = STATE_IDLE;
    /**
     * A seek requested before the player was ready; 0 means none, so a pending seek to 0 looks the
     * same as no seek.
     */
    private long seekWhenPrepared;
    /**
     * Wall-clock millis taken in openVideo; the base for the first-frame load time.
     */
    private long openTime;
    private int bufferPercentage;
    /**
     * The player receives this value only in start or while already playing.
     */
    private float speed = 1f;
    private int resolution;
    private int playerType;
    /**
     * When true, start requests audio focus and release abandons it, both with a null listener.
     */
    private boolean handleAudioFocus = true;
    /**
     * Remembered so that every newly opened player starts silent too.
     */
    private boolean muted;
    private int videoWidth;
    private int videoHeight;

    private RenderView renderView;
    @Nullable
    private RenderView.RenderHolder renderHolder;
    @Nullable
    private MediaController mediaController;

    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnResolutionChangeListener onResolutionChangeListener;
    private OnLoadingListener onLoadingListener;

    public IjkVideoView(Context context) {
        super(context);
        initRenderView();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderView();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRenderView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initRenderView();
    }

    private void initRenderView() {
        renderView = new TextureRenderView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // getSnapshot returns a bitmap only if this renderer's view is a TextureView.
        addView(renderView.getView(), lp);
        renderView.addRenderCallback(new RenderView.RenderCallback() {
            @Override
            public void onSurfaceCreated(@NonNull RenderView.RenderHolder holder) {
                renderHolder = holder;
                // Binds whatever player exists at that moment, which is null if nothing has been
                // opened yet.
                holder.bindPlayer(mediaPlayer);
            }

            @Override
            public void onSurfaceChanged(@NonNull RenderView.RenderHolder holder, int width, int height) {
            }

            @Override
            public void onSurfaceChangedWithFormat(@NonNull RenderView.RenderHolder holder, int format, int width, int height) {
            }

            @Override
            public void onSurfaceDestroyed(@NonNull RenderView.RenderHolder holder) {
                // Clearing the holder stops a later openVideo from binding to a destroyed surface.
                renderHolder = null;
                if (mediaPlayer != null) {
                    mediaPlayer.setSurface(null);
                }
            }
        });
    }

    /** 子类可关闭硬解 */
    protected boolean isUseHardwareDecode() {
        return true;
    }

    protected boolean isFeatureEnabled() {
        return false;
    }

    /** 设置数据源，子类按scheme选择 */
    protected void setDataSource(IMediaPlayer player, Uri uri) throws IOException {
        // A throw here does not escape openVideo; it is turned into an error callback there.
        player.setDataSource(uri.toString());
    }

    /** 缓冲开始 */
    protected void onBufferingStart(IMediaPlayer player) {
    }

    /** 缓冲结束 */
    protected void onBufferingEnd(IMediaPlayer player) {
    }

    /** 开始播放 */
    protected void onPlaybackStart(IMediaPlayer player) {
    }

    /** 首帧画面：自打开起的毫秒数 */
    protected void onRenderingStart(IMediaPlayer player, long loadTime) {
    }

    /** 停止（释放） */
    protected void onPlayerRelease(IMediaPlayer player) {
    }

    /** 暂停 */
    protected void onPlaybackPause(IMediaPlayer player) {
    }

    /** 是否处于可播放状态 */
    public boolean isPrepared() {
        return isInPlaybackState();
    }

    /** 释放播放器 */
    public void releasePlayer(boolean clearTargetState) {
        release(clearTargetState);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // A new URI drops any seek still pending for the previous one.
        seekWhenPrepared = 0;
        openVideo();
        // Layout and redraw are requested because the render view's size follows the new video.
        requestLayout();
        invalidate();
    }

    public Uri getVideoURI() {
        return uri;
    }

    private void openVideo() {
        // With no URI nothing opens, and any current player is left as it is.
        if (uri == null) {
            return;
        }
        // release(false) keeps targetState, so a start requested before the reopen still plays
        // once the new player is prepared.
        release(false);
        IMediaPlayer player = new IjkMediaPlayer();
        // Assigned before setup. If setup fails, it stays assigned in STATE_ERROR, so
        // isInPlaybackState is false but release can still free it.
        mediaPlayer = player;
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnInfoListener(infoListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        player.setOnVideoSizeChangedListener(sizeChangedListener);
        // Reset so a new source does not report the old buffer level.
        bufferPercentage = 0;
        openTime = System.currentTimeMillis();
        try {
            setDataSource(player, uri);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setScreenOnWhilePlaying(true);
            // Binds now only if the surface already exists; otherwise onSurfaceCreated does it.
            if (renderHolder != null) {
                renderHolder.bindPlayer(player);
            }
            // Mute is applied per player, so every new player must get it again.
            if (muted) {
                player.setVolume(0f, 0f);
            }
            player.prepareAsync();
            // Set only after prepareAsync returns; a throw goes to the catch, which sets
            // STATE_ERROR instead.
            currentState = STATE_PREPARING;
            if (onLoadingListener != null) {
                onLoadingListener.onLoadingStateChanged(LOADING_START);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unable to open content: " + uri, e);
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            // Setup failures go through the same listener as player errors, so the caller's
            // OnErrorListener sees MEDIA_ERROR_UNKNOWN with the exception text.
            errorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0, String.valueOf(e));
        }
    }

    private final IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            currentState = STATE_PREPARED;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            // The render view is sized before the caller's onPrepared runs.
            renderView.setVideoSize(videoWidth, videoHeight);
            if (onLoadingListener != null) {
                onLoadingListener.onLoadingStateChanged(LOADING_END);
            }
            if (mediaController != null) {
                mediaController.setEnabled(true);
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(mp);
            }
            // Replays a seek made during preparation. With the state now PREPARED, seekTo sends it
            // straight to the player and clears it.
            if (seekWhenPrepared != 0) {
                seekTo(seekWhenPrepared);
            }
            // Plays only if start was called earlier; otherwise the video waits in PREPARED.
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    private final IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            currentState = STATE_PLAYBACK_COMPLETED;
            // targetState also becomes COMPLETED, so a reopen through release(false) will not
            // start playing on its own.
            targetState = STATE_PLAYBACK_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(mp);
            }
        }
    };

    private final IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra, String cause) {
            Log.d(TAG, "Error: " + what + "," + extra + " " + cause);
            // The state turns to ERROR whatever the caller's listener returns. The result is true
            // only when that listener claims the error.
            currentState = STATE_ERROR;
            targetState = STATE_ERROR;
            return onErrorListener != null && onErrorListener.onError(mp, what, extra, cause);
        }
    };

    private final IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                onBufferingStart(mp);
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                onBufferingEnd(mp);
            } else if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // Load time is millis from openVideo to the first frame: opened at 10000 with the
                // first frame at 10850 gives 850.
                onRenderingStart(mp, System.currentTimeMillis() - openTime);
            }
            // Subclass hooks run first; the caller's listener then decides the return value.
            return onInfoListener != null && onInfoListener.onInfo(mp, what, extra);
        }
    };

    private final IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            bufferPercentage = percent;
        }
    };

    private final IMediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
            videoWidth = width;
            videoHeight = height;
            renderView.setVideoSize(width, height);
            // The sample aspect ratio lets the renderer correct non-square pixels.
            renderView.setVideoSampleAspectRatio(sarNum, sarDen);
        }
    };

    @Override
    public void start() {
        // Outside a playback state only targetState changes, and preparedListener starts playback
        // later.
        if (isInPlaybackState() && mediaPlayer != null) {
            if (handleAudioFocus) {
                AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    // Focus is requested with no listener, so nothing here reacts to losing focus.
                    am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
            }
            mediaPlayer.start();
            // Speed is reapplied after each start, so a value set while paused or unprepared takes
            // effect.
            mediaPlayer.setSpeed(speed);
            currentState = STATE_PLAYING;
            onPlaybackStart(mediaPlayer);
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Pausing when not playing only records the intent, so a pending preparation will not
        // auto-start.
        if (isInPlaybackState() && mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            currentState = STATE_PAUSED;
            onPlaybackPause(mediaPlayer);
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    @Override
    public long getDuration() {
        if (isInPlaybackState() && mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return -1;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState() && mediaPlayer != null) {
            // Narrowed to int milliseconds, which holds positions up to about 24.8 days.
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void seekTo(long msec) {
        if (isInPlaybackState() && mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
            // A direct seek clears any pending one so preparedListener does not repeat it.
            seekWhenPrepared = 0;
        } else {
            // Only the latest requested position is kept; seeking to 0 here cancels an earlier
            // pending seek.
            seekWhenPrepared = msec;
        }
    }

    public void seekToPosition(long msec) {
        seekTo(msec);
    }

    @Override
    public void release(boolean clearTargetState) {
        if (mediaPlayer != null) {
            IMediaPlayer player = mediaPlayer;
            // The field is nulled first, so code run from onPlayerRelease sees no player.
            mediaPlayer = null;
            // The subclass hook gets the player before reset and release.
            onPlayerRelease(player);
            player.reset();
            player.release();
            if (handleAudioFocus) {
                AudioManager am = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                if (am != null) {
                    am.abandonAudioFocus(null);
                }
            }
            currentState = STATE_IDLE;
            // With false, a requested play survives for the next openVideo; setVideoURI and
            // suspendPlayback rely on this to resume.
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }
    }

    public void stopPlayback() {
        release(true);
    }

    /** The live view's resume, once prepared or after a stop: plays, opening the address again if released. */
    public void suspendPlayback() {
        if (mediaPlayer == null) {
            // Reopens the last URI only when released. start then plays at once if the player is
            // usable, or records the intent for after preparation.
            openVideo();
        }
        start();
    }

    public void releasePlayer() {
        release(true);
    }

    public void resetPlayer() {
        if (mediaPlayer != null) {
            // Unlike release, the player object is kept, so suspendPlayback will not reopen it;
            // only setVideoURI gives it a new source. targetState is left unchanged.
            mediaPlayer.reset();
            currentState = STATE_IDLE;
        }
    }

    public void beginPlayback() {
        start();
    }

    public boolean checkPlaying() {
        return isPlaying();
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
        // While not playing, the value is only stored, and start applies it.
        if (mediaPlayer != null && isPlaying()) {
            mediaPlayer.setSpeed(speed);
        }
    }

    /** 倍速，单位为 1/10 倍 */
    public void setPlaybackSpeed(int speed) {
        // Tenths of normal speed: 15 becomes 1.5f, and 10 is normal speed.
        setSpeed(speed / 10f);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        if (mediaPlayer != null) {
            // Unmuting sets both channels to 1.0, replacing any level set through setStereoVolume.
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void setStereoVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) {
            // These levels are not remembered, so a newly opened player goes back to full volume,
            // or silence if muted.
            mediaPlayer.setVolume(leftVolume, rightVolume);
        }
    }

    public void setHandleAudioFocus(boolean handleAudioFocus) {
        this.handleAudioFocus = handleAudioFocus;
    }

    @Override
    public void setInitialResolution(int index) {
        resolution = index;
    }

    @Override
    public int switchResolution(int index) {
        // Only the index and the listener change; the player is not reopened, and the listener's
        // second argument is 0.
        if (index != resolution) {
            resolution = index;
            if (onResolutionChangeListener != null) {
                onResolutionChangeListener.onResolutionChanged(index, 0);
            }
        }
        return resolution;
    }

    @Override
    public int getResolution() {
        return resolution;
    }

    @Override
    public int getBufferPercentage() {
        // 0 when no player exists; otherwise the last percentage the player reported, which
        // openVideo resets to 0.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public double getNetSpeed() {
        return 0;
    }

    @Override
    public Bitmap getSnapshot() {
        if (renderView.getView() instanceof TextureView) {
            // The bitmap shows what is displayed now; with any other view type the result is null.
            return ((TextureView) renderView.getView()).getBitmap();
        }
        return null;
    }

    public Bitmap getCurrentFrame() {
        return getSnapshot();
    }

    public Bitmap captureFrame() {
        return getSnapshot();
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setAspectRatio(int aspectRatio) {
        renderView.setAspectRatio(aspectRatio);
    }

    public void setVideoRotation(int degree) {
        renderView.setVideoRotation(degree);
    }

    public void setRenderViewBackgroundColor(int color) {
        renderView.getView().setBackgroundColor(color);
    }

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public void setMediaController(MediaController controller) {
        if (mediaController != null) {
            mediaController.show();
        }
        mediaController = controller;
        if (controller != null) {
            // The new controller is enabled only if the player is already usable; otherwise
            // preparedListener enables it later.
            controller.setMediaPlayer(this);
            controller.setAnchorView(this);
            controller.setEnabled(isInPlaybackState());
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnResolutionChangeListener(IMediaPlayer.OnResolutionChangeListener listener) {
        onResolutionChangeListener = listener;
    }

    public void setOnLoadingListener(OnLoadingListener listener) {
        onLoadingListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching does not release the player; releasing it is left to the caller.
        super.onDetachedFromWindow();
    }
}
