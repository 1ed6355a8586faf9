/*
 * Runs the on-screen controls of a video player: it inflates a control panel, wires its buttons,
 * seek bar and touch gestures, and drives an IVideoPlayer through loading, start, pause, stop,
 * seeking, speed and resolution changes. What the panel shows is decided by a ControllerLayer held
 * in state and built by the StateFactory from createStateFactory; events either replace that layer
 * or offer it a numbered action through addAction, then call updateViewByState, which attaches the
 * layer to viewHolder and re-adds rootView when the panel is hidden. A main-looper handler runs a
 * one-second progress loop, a 3000 ms hide timer and a 5000 ms tip timer; it is cleared and nulled
 * on detach and restored on attach, and most methods do nothing while it is null. Player callbacks
 * (onPrepared, onInfo, onError, onCompletion) and the cache flush callback arrive through the
 * implemented interfaces, and many protected empty hooks let subclasses react to clicks,
 * buffering, seeks and orientation changes.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.ximalaya.ting.android.xmplaysdk.IVideoPlayer;
import com.ximalaya.ting.android.xmplaysdk.Logger2;
import com.ximalaya.ting.android.xmplaysdk.OnPositionChangeListener;
import com.ximalaya.ting.android.xmplaysdk.PlayerFlags;
import com.ximalaya.ting.android.xmplaysdk.video.AudioEventMonitor;
import com.ximalaya.ting.android.xmplaysdk.video.R;
import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheManager;
import com.ximalaya.ting.android.xmplaysdk.video.dialog.ChooseResolutionDialog;
import com.ximalaya.ting.android.xmplaysdk.video.dialog.ChooseSpeedDialog;
import com.ximalaya.ting.android.xmplaysdk.video.dialog.GuidePopupWindow;
import com.ximalaya.ting.android.xmplaysdk.video.model.VideoInfo;
import com.ximalaya.ting.android.xmplaysdk.video.player.PlayStateListener;
import com.ximalaya.ting.android.xmplaysdk.video.player.TouchGestureHandler;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;
import com.ximalaya.ting.android.xmplaysdk.video.util.AppUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.NetworkChecker;

import org.aspectj.lang.JoinPoint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 整个播放器的控制面板，内部提供了几个常用的方法，如播放，暂停，刷新进度等
 */
public class VideoController extends FrameLayout implements View.OnClickListener, OnPositionChangeListener,
        VideoCacheManager.OnFlushListener, IVideoController, IControllerStateContext, IGestureCallback, ControllerListener {
    private static final String TAG = "VideoController";

    /**
     * 隐藏控制面板
     */
    private static final int MSG_HIDE_CONTROLS = 1;
    /**
     * 播放进度刷新标记
     */
    private static final int MSG_UPDATE_PROGRESS = 2;
    /**
     * Handler message that runs onTipTimeout; it is armed for TIP_DELAY on prepare and on
     * buffering start, and removed when buffering ends or the first video frame renders.
     */
    private static final int MSG_DISMISS_TIP = 3;
    /**
     * Milliseconds the panel stays up before the hide timer posts MSG_HIDE_CONTROLS, used by both
     * showWithTimeout and scheduleHide.
     */
    private static final int CONTROLS_HIDE_DELAY = 3000;
    /**
     * Milliseconds before MSG_DISMISS_TIP fires.
     */
    private static final int TIP_DELAY = 5000;

    /**
     * The three quality labels; qualityLabelAt returns them for indexes 0, 1 and 2 when the source
     * has no segment list, and normalizeQuality and qualityForWidth choose among them.
     */
    private static final String QUALITY_SMOOTH = "流畅";
    private static final String QUALITY_HD = "高清";
    private static final String QUALITY_SUPER = "超清";

    /**
     * Source set by setVideoSource; an empty url makes startPlayback and setVideoSource fall
     * through to showError, and its segments list feeds the resolution menu and the labels.
     */
    protected VideoSource videoSource;

    protected PlayStateListener playStateListener;

    /**
     * Written only by pause2: true for a pause from the play button, false for pauses from focus
     * loss, headset, calls, alarms or media keys.
     */
    protected boolean pausedByUser;

    /**
     * Position in milliseconds to resume from: onPrepared seeks here, each progress tick and each
     * seekToMs overwrite it, onError keeps it only when the player reports a positive position,
     * and setVideoSource and restartPlayback reset it to 0.
     */
    protected long savedPosition;

    /**
     * Set when startPlayback loads a URI with no scheme or a file scheme; the secondary (buffer)
     * progress is then pinned full and updateProgress stops reading the buffer percentage.
     */
    protected boolean localFile;

    /**
     * Whole seconds of the furthest position reached, seeded by setVideoSource and raised by drags
     * and onSeekPosition; when fromCache is set, forward drags are held back to it.
     */
    public double maxPlayedSeconds;

    /**
     * Current layer; every switchTo and show method replaces it, and addAction returns whether the
     * layer took an action code, which callers use to decide between refreshing views and their
     * own fallback.
     */
    @NonNull
    protected ControllerLayer state;

    /**
     * Wall-clock time the URI was handed to the player, used by onInfo to pass the time to first
     * frame to onProgressHint.
     */
    private long loadStartTime;

    /**
     * Headset, call and alarm events; networkListener is added each time playback starts and
     * removed in unregisterListeners.
     */
    private AudioEventMonitor networkMonitor;

    /**
     * Player position in milliseconds at the start of a seek bar drag, derived from the bar's
     * per-mille progress; onProgressChanged compares it with maxPlayedSeconds to pick how a capped
     * drag ends.
     */
    private int maxAllowedProgress;

    /**
     * Target in milliseconds of the last finished drag, written in onStopTrackingTouch.
     */
    private int seekTargetMs;

    /**
     * Wall-clock start of the current buffering stall, subtracted on buffering end to give
     * onBufferingTime its length.
     */
    private long bufferStartTime;

    /**
     * Obtained in onAttachedToWindow, so it stays null until the view is attached and
     * requestAudioFocus then just returns the last hasAudioFocus value.
     */
    @Nullable
    private AudioManager audioManager;

    /**
     * Last known focus result, updated by requestAudioFocus and by the focus listener;
     * startPlayback only starts the player when it is true.
     */
    private boolean hasAudioFocus;

    /**
     * Builds every layer; setStateFactory can replace it, and later switches use the new factory.
     */
    @NonNull
    private StateFactory stateFactory;

    /**
     * 播放器
     */
    @Nullable
    protected IVideoPlayer mediaPlayer;

    /**
     * Container set by setAnchorView; configuration changes only run the layout hook and gesture
     * reset once it is set, and setScreenOrientation resizes it.
     */
    protected View anchorView;
    /**
     * controller view
     */
    protected View rootView;

    /**
     * 播放按钮
     */
    protected ImageView playButton;
    /**
     * 全屏播放按钮
     */
    protected ImageView fullPlayButton;
    /**
     * 退出全面按钮
     */
    protected View backButton;
    /**
     * 分享按钮
     */
    protected View shareButton;
    /**
     *  切换方向按钮
     */
    protected ImageView orientationButton;
    /**
     * 当前时间
     */
    protected TextView currentTimeView;
    /**
     * 总时间
     */
    protected TextView durationView;
    /**
     * 进度条
     */
    protected SeekBar seekBar;
    /**
     * 切换分辨率按钮
     */
    protected TextView resolutionButton;

    /**
     * Shown only in full screen by setScreenOrientation; taps go to the onChooseSource hook.
     */
    protected TextView sourceButton;

    /**
     * Opens the speed dialog; after a choice its text shows the chosen label, or the default text
     * when index 3 (1f) is chosen.
     */
    protected TextView speedButton;

    /**
     * Bottom bar: visible in landscape and gone in portrait, set by handleConfigurationChange and
     * the orientation button.
     */
    protected LinearLayout secondLayout;
    /**
     * 更多按钮
     */
    protected ImageView moreButton;

    protected ImageView rotateButton;

    /**
     * Created on demand by ensureCoverView and filled with a player snapshot on pause and
     * completion; startPlayback clears its bitmap.
     */
    @Nullable
    protected ImageView coverImage;

    @Nullable
    protected Bitmap coverBitmap;

    /**
     * Built on the first resolution tap and reused; its dismiss listener keeps referring to this
     * controller.
     */
    protected ChooseResolutionDialog resolutionDialog;

    /**
     * Built on the first speed tap with speedIndex as its start selection, then reused.
     */
    protected ChooseSpeedDialog speedDialog;

    /**
     * Shown on landscape change only when isLandscapeContext returns true.
     */
    protected GuidePopupWindow guideDialog;
    /**
     * 是否显示控制面板
     */
    protected boolean controlsShown;
    /**
     * True while the seek bar or a gesture drag is in progress; it stops updateProgress and stops
     * the progress loop from re-arming.
     */
    protected boolean dragging;
    /**
     * view state holder, used to update the view by different states
     */
    @NonNull
    protected ControllerViews viewHolder = new ControllerViews();
    /**
     * 全屏前的高度
     */
    protected int portraitHeight = 0;

    /**
     * Not read or written by the code here.
     */
    protected VideoSource unusedPlaceholder;

    /**
     * Resolution index the player last reported through onResolutionChanged, or the one set from
     * the source; sourceIndex is the one the user chose, and seekTo compares the two.
     */
    protected int resolutionIndex = 0;

    /**
     * Chosen segment index; kept within the segment list by setVideoSource and passed to the
     * player on load and on prepare.
     */
    protected int sourceIndex = 0;

    /**
     * Index into speedValues and speedLabels; 3 selects 1f, so playback starts at normal speed.
     */
    protected int speedIndex = 3;

    /**
     * True from the moment startPlayback begins a load until pause, error, completion or stop
     * clears it; while true startPlayback returns at once.
     */
    protected boolean preparing = false;
    /**
     * touch gesture handler
     */
    protected TouchGestureHandler gestureHandler = new TouchGestureHandler(this);

    /**
     * Runs on the main looper; onDetachedFromWindow clears and nulls it and onAttachedToWindow
     * puts attachedHandler back, so every null check below means the view is detached.
     */
    @Nullable
    protected Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS_TIP:
                    onTipTimeout();
                    break;
                case MSG_HIDE_CONTROLS:
                    // The hide timer acts through hide. It changes the layer state, or removes
                    // the control panel when the state does not accept action 3.
                    hide();
                    break;
                // Removing before re-sending keeps at most one progress message queued; the loop
                // stops by itself while dragging, and the drag end or setDragging restarts it.
                case MSG_UPDATE_PROGRESS:
                    updateProgress();
                    if (!dragging) {
                        removeMessages(MSG_UPDATE_PROGRESS);
                        sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                    }
                    break;
            }
        }
    };

    /**
     * The handler created above, restored when the view is attached again.
     */
    private final Handler attachedHandler = handler;

    /**
     * Stored from setVideoSource's secondIncrement argument.
     */
    public double secondsOffset = 0;
    /**
     * Set from setVideoSource's contextSharable argument; when true, forward drags beyond
     * maxPlayedSeconds plus one second are pushed back.
     */
    public boolean fromCache = false;

    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so the drag cap in
     * onProgressChanged applies only to a finger drag on the bar.
     */
    private boolean seekingForward = false;

    /**
     * Set when a capped drag started at or past maxPlayedSeconds; the drag end then shows a toast
     * and does not seek.
     */
    private boolean seekBlocked = false;
    /**
     * Set when a capped drag started before maxPlayedSeconds; the drag end then seeks to
     * maxPlayedSeconds instead of the bar position.
     */
    private boolean seekPending = false;

    /**
     * speed list
     */
    protected ArrayList<String> speedLabels = new ArrayList<>();
    /**
     * Same order as speedLabels, so one index picks both the rate and its label.
     */
    protected float[] speedValues = {2f, 1.5f, 1.25f, 1f, 0.75f, 0.5f};

    /**
     * Each of these events calls pausePlayback, which is pause2(false), so none of them marks the
     * pause as user-made; a plugged-in headset is ignored.
     */
    private AudioEventMonitor.Listener networkListener = new AudioEventMonitor.Listener() {
        @Override
        public void onHeadsetChanged(boolean plugged) {
            if (!plugged) {
                pausePlayback();
            }
        }

        @Override
        public void onRinging() {
            pausePlayback();
        }

        @Override
        public void onCallOffhook() {
            pausePlayback();
        }

        @Override
        public void onAlarmAlert() {
            pausePlayback();
        }
    };

    /**
     * Remembered so that rotating back to portrait can show moreButton again.
     */
    protected boolean rotateVisible = false;

    /**
     * Orientation last handled by handleConfigurationChange; a change to the same orientation
     * returns early there.
     */
    public boolean portrait = true;

    /**
     * Set in onPrepared and cleared when startPlayback loads a new URI; hide and resolution
     * switches do nothing while it is false.
     */
    private boolean prepared = false;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger2.info(TAG, "onAudioFocusChange: " + focusChange);
            switch (focusChange) {
                // Regaining focus goes through startPlayback. That method returns early when
                // already playing. Transient loss pauses as a full loss does, and the ducking case
                // is ignored.
                case AudioManager.AUDIOFOCUS_GAIN:
                    hasAudioFocus = true;
                    startPlayback();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    hasAudioFocus = false;
                    pausePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    hasAudioFocus = false;
                    pausePlayback();
                    break;
            }
        }
    };

    /**
     * Guards updatePlayButton: calls made during the 300 ms animation are dropped, and
     * PlayIconRefresher clears it after setting the still icon.
     */
    private boolean iconAnimating = false;

    /**
     * Each constructor calls initViews, which needs createStateFactory to return a factory because
     * it builds the first layer at once.
     */
    public VideoController(@NonNull Context context) {
        super(context);
        initViews();
    }

    public VideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Fires TIP_DELAY after prepare or buffering start; it acts only for a non-zero sourceIndex
     * and when the layer takes action 0, then drops any pending hide and refreshes the views.
     */
    protected void onTipTimeout() {
        if (sourceIndex != 0 && state.addAction(0, this)) {
            if (handler != null) {
                handler.removeMessages(MSG_HIDE_CONTROLS);
                updateViewByState();
            }
        }
    }

    /**
     * 初始化播放器各个组件
     */
    protected void initViews() {
        // Labels are added in the same order as speedValues so index 3 is 1.0x.
        speedLabels.add("2.0x");
        speedLabels.add("1.5x");
        speedLabels.add("1.25x");
        speedLabels.add("1.0x");
        speedLabels.add("0.75x");
        speedLabels.add("0.5x");
        // The factory has to exist before state is built, and state has to exist before any show
        // or hide call below.
        stateFactory = createStateFactory();
        state = stateFactory.createPlayingState(this);
        // Inflated without a parent; it is added to this view only by updateViewByState and
        // removed by hide.
        rootView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null, false);
        secondLayout = (LinearLayout) rootView.findViewById(R.id.secondLayout);
        viewHolder.bottomBar = secondLayout;
        viewHolder.rootLayout = (RelativeLayout) rootView;
        /** 播放按钮 */
        playButton = findClickable(rootView, R.id.video_iv_play);
        /** 全屏播放按钮 */
        fullPlayButton = findClickable(rootView, R.id.full_video_iv_play);
        /** 播放容器 */
        viewHolder.videoContainer = rootView.findViewById(R.id.video_view_mask);
        /** 错误信息容器 */
        viewHolder.infoStub = (ViewStub) rootView.findViewById(R.id.stub_error);

        viewHolder.bufferingView = rootView.findViewById(R.id.video_top_bar);

        viewHolder.errorView = rootView.findViewById(R.id.video_bottom_bar);
        /** 全屏模式退出按钮 */
        backButton = findClickable(rootView, R.id.video_iv_back);
        /** 分享按钮 */
        shareButton = findClickable(rootView, R.id.video_iv_share);
        /** 更多按钮 */
        moreButton = findClickable(rootView, R.id.video_iv_more);
        /** 旋转按钮 */
        orientationButton = findClickable(rootView, R.id.tv_switch_orientation);
        /** 切换分辨率按钮 */
        resolutionButton = findClickable(rootView, R.id.tv_change_resolution);

        currentTimeView = (TextView) rootView.findViewById(R.id.tv_current_position);

        durationView = (TextView) rootView.findViewById(R.id.tv_duration);

        sourceButton = findClickable(rootView, R.id.tv_choose_source);

        speedButton = findClickable(rootView, R.id.tv_choose_speed);

        // Runs before any time is shown so the current time view has a fixed width from the start.
        fixTimeViewWidth();

        viewHolder.titleText = (TextView) rootView.findViewById(R.id.video_tv_title);

        // portrait is true at this point, so the title starts invisible.
        viewHolder.titleText.setVisibility(portrait ? View.INVISIBLE : View.VISIBLE);

        seekBar = (SeekBar) rootView.findViewById(R.id.seek_bar);

        viewHolder.subtitleText = findClickable(rootView, R.id.video_tv_replay);

        rotateButton = findClickable(rootView, R.id.iv_rotate);
        /**
         * seekbar监听
         */
        seekBar.setMax(1000);
        // The bar's max is 1000, so progress is per mille of the duration: progress 250 on a
        // 120000 ms video is 30000 ms.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    long duration = 0;
                    if (mediaPlayer != null) {
                        duration = mediaPlayer.getDuration();
                    }
                    // With fromCache set, a forward drag more than one second past
                    // maxPlayedSeconds is undone: for maxPlayedSeconds 60 on a 600000 ms video, a
                    // drag to progress 500 gives 300 s, which exceeds 61; if the drag began before
                    // 60000 ms the bar snaps to 60 * 1000000 / 600000 = 100 and seekPending is
                    // set, otherwise seekBlocked is set and the bar returns to where the drag
                    // began.
                    long newPosition = progress * duration / 1000L;
                    // 缓存播放时不允许拖动到已播放位置之后
                    if (fromCache && maxPlayedSeconds + 1 < newPosition / 1000L && seekingForward) {
                        Log.d("AudioPlayActivity", "onProgressChanged" + progress + "：" + maxPlayedSeconds + "：" + maxPlayedSeconds * 1000000d / duration);

                        if (maxAllowedProgress < maxPlayedSeconds * 1000) {
                            VideoController.this.seekBar.setProgress((int) (maxPlayedSeconds * 1000000d / duration));
                            seekPending = true;
                        } else {
                            seekBlocked = true;
                            VideoController.this.seekBar.setProgress((int) (maxAllowedProgress * 1000L / duration));
                        }
                        return;
                    }
                    // Integer division truncates to whole seconds before the value becomes a
                    // double, so 61999 ms counts as 61 s; this also raises maxPlayedSeconds when
                    // fromCache is false.
                    double newSeconds = newPosition / 1000L;
                    if (maxPlayedSeconds < newSeconds) {
                        //更新最大播放
                        maxPlayedSeconds = newSeconds;//秒
                    }
                    if (currentTimeView != null) {
                        currentTimeView.setText(AppUtils.formatDuration(newPosition));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (handler == null) {
                    return;
                }
                // Showing the panel cancels the hide timer and removing the progress message keeps
                // the loop from moving the bar under the finger.
                seekingForward = true;
                show();
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                dragging = true;

                if (mediaPlayer != null) {
                    // Reads the bar before any change from this drag, so this is the start
                    // position in milliseconds.
                    maxAllowedProgress = (int) (VideoController.this.seekBar.getProgress() * mediaPlayer.getDuration() / 1000L);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer == null || handler == null) {
                    return;
                }
                // The hook runs first, before dragging is cleared and any seek is made.
                onHideRequested();
                dragging = false;
                final long duration = mediaPlayer.getDuration();
                final int progress = seekBar.getProgress();
                int newPosition = (int) ((progress * duration) / 1000L);
                Log.d("AudioPlayActivity", "onStopTrackingTouch" + progress + "：" + maxPlayedSeconds + "：" + maxPlayedSeconds * 1000000d / duration);

                seekTargetMs = newPosition;
                // Exactly one outcome: a blocked drag only shows a toast, a pending one seeks to
                // maxPlayedSeconds, and a free drag seeks to the bar position; both flags are then
                // reset for the next drag.
                if (seekBlocked) {
                    Toast.makeText(getContext(), "首次播放不能拖动", Toast.LENGTH_SHORT).show();
                } else if (seekPending) {
                    seekToMs((long) (maxPlayedSeconds * 1000));

                    seekPending = false;
                } else {
                    seekToMs((long) newPosition);
                }
                seekBlocked = false;
                seekingForward = false;

                // The progress loop resumes one second later so the player has time to report the
                // new position, then the hide timer is armed if the layer allows it.
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
                scheduleHide();

                // A target before the end hides the completion and next views, which stay on
                // screen when the drag reaches the end.
                if (newPosition < duration) {
                    if ((viewHolder.completionView != null) && (viewHolder.completionView.getVisibility() == View.VISIBLE)) {
                        viewHolder.completionView.setVisibility(View.INVISIBLE);
                    }
                    if (viewHolder.nextView != null && viewHolder.nextView.getVisibility() == View.VISIBLE) {
                        viewHolder.nextView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });

        // Controls stay disabled until onPrepared enables them.
        setEnabled(false);

        // Animates the add and remove of rootView when the panel is shown or hidden.
        setLayoutTransition(new LayoutTransition());
        /**
         * 电话、耳机等事件监听
         */
        networkMonitor = new AudioEventMonitor(getContext());
        /**
         * 更新当前清晰度
         */
        updateResolution(sourceIndex);
    }

    /**
     * Maps the first two labels to themselves and any other string, including null, to
     * QUALITY_SUPER.
     */
    private String normalizeQuality(String serverQuality) {
        if (QUALITY_SMOOTH.equals(serverQuality)) {
            return QUALITY_SMOOTH;
        } else if (QUALITY_HD.equals(serverQuality)) {
            return QUALITY_HD;
        } else {
            return QUALITY_SUPER;
        }
    }

    /**
     * Without segments, indexes 0 to 2 give the fixed labels; with segments, the label is the url
     * field of the segment at that index; any index out of range gives "error", so index 2 with
     * two segments gives "error".
     */
    private String qualityLabelAt(int index) {
        if (videoSource == null || videoSource.segments == null || videoSource.segments.size() <= 0) {
            if (index == 0) {
                return QUALITY_SMOOTH;
            } else if (index == 1) {
                return QUALITY_HD;
            } else if (index == 2) {
                return QUALITY_SUPER;
            }
        } else {
            if (index < videoSource.segments.size()) {
                return videoSource.segments.get(index).url;
            }
        }
        return "error";
    }

    /**
     * 固定当前时间控件的宽度
     */
    private void fixTimeViewWidth() {
        // Measures the widest expected text, "000:00", under a loose bound and pins that as the
        // view's width so the layout does not shift as the clock grows; the text is then reset to
        // "00:00".
        int widthSpec = MeasureSpec.makeMeasureSpec(99999, MeasureSpec.AT_MOST);
        int heightSpec = MeasureSpec.makeMeasureSpec(99999, MeasureSpec.AT_MOST);
        currentTimeView.setText("000:00");
        currentTimeView.measure(widthSpec, heightSpec);
        int width = currentTimeView.getMeasuredWidth();
        currentTimeView.getLayoutParams().width = width;
        currentTimeView.setText("00:00");
    }

    /**
     * Dispatches on view id; findClickable registered this listener on each button, and ids with
     * no branch do nothing.
     */
    @Override
    public void onClick(final View view) {
        int i = view.getId();
        if (i == R.id.video_iv_play
                || i == R.id.full_video_iv_play) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    // The play button pauses with isUserPause true and starts through
                    // startPlayback, which requests audio focus and loads the source if needed;
                    // the hooks run afterwards.
                    pause2(true);
                    onPausedByUser();
                    onPauseClicked();
                } else {
                    startPlayback();
                    onStartedByUser();
                    onPlayClicked();
                }
            }
        } else if (i == R.id.tv_switch_orientation) {
            // The context is cast to Activity here and in several other places, so the controller
            // has to be created with an Activity context.
            Activity activity = (Activity) getContext();
            onExitFullscreen();
            if (AppUtils.isPortrait(activity)) {
                secondLayout.setVisibility(View.GONE);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                secondLayout.setVisibility(View.VISIBLE);
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                onEnterFullscreen();
            }
        } else if (i == R.id.video_retry) {
            retryPlayback();
        } else if (i == R.id.video_iv_back) {
            Activity activity = (Activity) getContext();
            if (AppUtils.isPortrait(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                activity.onBackPressed();
            }
            onBackHandled();
        } else if (i == R.id.iv_rotate) {
        } else if (i == R.id.tv_change_resolution) {
            // The dialog is created once; its dismiss listener resumes playback, runs
            // onSpeedChanged or onQualityHigh when the picked index differs from sourceIndex and
            // is 0 or 1, then passes the index to seekTo(int), which ignores an unchanged index.
            if (videoSource.segments != null) {
                ArrayList<String> availableQuality = new ArrayList<>();
                for (VideoInfo info : videoSource.segments) {
                    availableQuality.add(info.url);
                }

                if (resolutionDialog == null) {
                    resolutionDialog = new ChooseResolutionDialog(getContext(), resolutionIndex);
                    resolutionDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (mediaPlayer == null) {
                                return;
                            }

                            startPlayback();
                            int newIndex = resolutionDialog.getSelectedIndex();
                            if (newIndex != sourceIndex) {
                                if (newIndex == 0) {
                                    onSpeedChanged();
                                } else if (newIndex == 1) {
                                    onQualityHigh();
                                }
                            }
                            seekTo(newIndex);
                        }
                    });

                    resolutionDialog.setSelectedIndex(sourceIndex);
                }
                // The item list is rebuilt from the segment url fields on every open, so a new
                // source shows its own choices.
                resolutionDialog.setClippingEnabled(false);
                ChooseResolutionDialog dialog = resolutionDialog.setItems(availableQuality);
                dialog.showAtLocation(this, Gravity.RIGHT, 0, 0);

                // Showing the popup hides the panel, which lets the layer take action 3 first.
                hide();
            }
        } else if (i == R.id.video_iv_share) {
            onShareClicked();
        } else if (i == R.id.video_iv_more) {
            onMoreClicked();
        } else if (i == R.id.video_tv_replay) {
            restartPlayback();
        } else if (i == R.id.tv_choose_source) {
            onChooseSource();
        } else if (i == R.id.tv_choose_speed) {
            // On dismiss the speed dialog resumes playback and applies the chosen rate at once;
            // onInfo applies speedIndex again when the first frame renders after a load.
            if (speedDialog == null) {
                speedDialog = new ChooseSpeedDialog(getContext(), speedIndex);
                speedDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (mediaPlayer == null) {
                            return;
                        }

                        startPlayback();
                        int newIndex = speedDialog.getSelectedIndex();
                        speedIndex = newIndex;
                        mediaPlayer.setSpeed(speedValues[newIndex]);
                        if (newIndex == 3) {
                            speedButton.setText("倍速");
                        } else {
                            speedButton.setText(speedLabels.get(newIndex));
                        }
                    }
                });
                speedDialog.setItems(speedLabels);
            }
            speedDialog.showAtLocation(this, Gravity.RIGHT, 0, 0);
            hide();
        }
    }

    /**
     * Retry is startPlayback, which returns early if a load is already under way or the player is
     * playing.
     */
    protected void retryPlayback() {
        startPlayback();
    }

    /**
     * Gestures are handled only while the layer reports it is showing; otherwise every touch is
     * still consumed so it does not reach views below.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state.isShowing()) {
            return gestureHandler.handleTouch(event);
        }
        return true;
    }

    public void setPurchaseHintShown(boolean shown) {
        if (handler == null) {
            return;
        }
        // The same pattern appears in setRestartShown and setPreviewShown: showing switches the state
        // and shows it. Clearing runs showWithTimeout only if switchToNormalState replaced the state.
        if (shown) {
            handler.removeMessages(MSG_HIDE_CONTROLS);
            switchToPurchaseState();
            show();
        } else if (switchToNormalState(false)) {
            showWithTimeout();
        }
    }

    /**
     * Unlike the purchase and preview setters this does not check handler; show still returns
     * early when it is null.
     */
    public void setRestartShown(boolean shown) {
        if (shown) {
            state = stateFactory.createRestartState(this);
            show();
        } else if (switchToNormalState(false)) {
            showWithTimeout();
        }
    }

    /**
     * moreButton is visible only when requested and in portrait; the flag is stored even when
     * hidden so a later rotation to portrait can restore it.
     */
    public void setRotateVisibility(boolean visible) {
        if (moreButton == null) {
            return;
        }
        this.rotateVisible = visible;
        if (visible && portrait) {
            moreButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.GONE);
        }
    }

    public void setPreviewShown(boolean shown) {
        if (handler == null) {
            return;
        }

        if (shown) {
            switchToPreviewState();
            show();
        } else if (switchToNormalState(false)) {
            showWithTimeout();
        }
    }

    /**
     * Only the first down event of a press acts; repeats and up events of the handled keys are
     * still consumed.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pausePlayback();
                } else {
                    startPlayback();
                }
                show();
                if (playButton != null) {
                    playButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                networkMonitor.addListener(networkListener);
                networkMonitor.start();
                updatePlayButton(true);
                show();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && mediaPlayer != null && mediaPlayer.isPlaying()) {
                pausePlayback();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            Activity activity = (Activity) getContext();
            if (AppUtils.isPortrait(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
            return false;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Any trackball motion shows the panel without consuming the event.
     */
    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        show();
        return false;
    }

    /**
     * The host calls this; the view's own onConfigurationChanged override is empty, so
     * super.onConfigurationChanged runs only from here and only when the orientation really
     * changed.
     */
    public void handleConfigurationChange(Configuration newConfigure) {
        Logger2.info(TAG, "customOnConfigurationChanged invoked, newConfigure.orientation:" + newConfigure.orientation);
        Boolean isPortrait = newConfigure.orientation == Configuration.ORIENTATION_PORTRAIT;

        if (isPortrait == portrait) {
            return;
        }
        portrait = isPortrait;
        super.onConfigurationChanged(newConfigure);
        /**
         * 按当前播放状态刷新播放按钮
         */
        updatePlayButton(isPlayingSafely());

        // Layout hook, gesture reset and dismissal of the resolution popup happen only once an
        // anchor view is set.
        if (anchorView != null) {
            onLayoutChanged();
            gestureHandler.reset();
            if (resolutionDialog != null && resolutionDialog.isShowing()) {
                resolutionDialog.dismiss();
            }
        }

        if (portrait) {
            secondLayout.setVisibility(GONE);
            playButton.setVisibility(View.VISIBLE);
            if (speedDialog != null) {
                speedDialog.dismiss();
            }

            if (guideDialog != null && guideDialog.isShowing()) {
                guideDialog.dismiss();
            }
            // Portrait offers the layer action 1; landscape shows the guide popup when
            // isLandscapeContext says so and otherwise offers action 2; the panel is shown only if
            // the action is taken.
            if (state.addAction(1, this)) {
                show();
            }

            if (viewHolder.titleText != null) {
                viewHolder.titleText.setVisibility(View.INVISIBLE);
            }
            if (rotateVisible) {
                moreButton.setVisibility(View.VISIBLE);
            }
        } else {
            playButton.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            if (viewHolder.titleText != null) {
                viewHolder.titleText.setVisibility(View.VISIBLE);
            }
            moreButton.setVisibility(View.GONE);
            if (isLandscapeContext(getContext())) {
                if (guideDialog == null) {
                    createGuideDialog();
                }
                if (guideDialog != null) {
                    guideDialog.showAtLocation(this, Gravity.RIGHT, 0, 0);
                }
            } else {
                if (state.addAction(2, this)) {
                    show();
                }
            }
        }
        // Touch gestures are enabled only in portrait.
        if (gestureHandler != null) {
            gestureHandler.setGestureEnabled(portrait);
        }
    }

    /**
     * Creates the guide popup once; later calls keep the first one.
     */
    protected void createGuideDialog() {
        if (guideDialog != null) {
            return;
        }
        guideDialog = new GuidePopupWindow(getContext());
    }

    /**
     * Before prepare nothing happens; the layer gets action 3 first, and only when it refuses is
     * rootView removed and controlsShown cleared.
     */
    @Override
    public void hide() {
        if (!prepared) {
            return;
        }
        if (state.addAction(3, this)) {
            updateViewByState();
            return;
        }
        if (!controlsShown) {
            return;
        }
        if (rootView != null) {
            removeView(rootView);
        }
        controlsShown = false;
    }

    /**
     * 设置控制面板隐藏定时器
     */
    public void scheduleHide() {
        // The timer is armed only while the panel is shown and the layer reports isLocked.
        if (!controlsShown || handler == null) {
            return;
        }
        if (!state.isLocked()) {
            return;
        }
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_HIDE_DELAY);
    }

    @Override
    public boolean isShowing() {
        return controlsShown;
    }

    /**
     * A ViewGroup anchor gets this controller as a full-size child, after removing it from any
     * other parent; if it is already the parent nothing changes, and a non-ViewGroup anchor is
     * only stored.
     */
    @Override
    public void setAnchorView(View view) {
        this.anchorView = view;
        if (view instanceof ViewGroup) {
            ViewParent parent = getParent();
            if (parent != null && parent == view) {
                return;
            }
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(this);
            }

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT
            );
            ((ViewGroup) view).addView(this, layoutParams);
        }
    }

    /**
     * Toggles only these four controls and leaves this view's own enabled flag unchanged, since
     * super is not called.
     */
    @Override
    public void setEnabled(boolean enabled) {
        resolutionButton.setEnabled(enabled);
        seekBar.setEnabled(enabled);
        playButton.setEnabled(enabled);
        orientationButton.setEnabled(enabled);
    }

    /**
     * Stores the player; it is read by every playback method and many return early while it is
     * null.
     */
    @Override
    public void setMediaPlayer(IVideoPlayer player) {
        mediaPlayer = player;
    }

    @Override
    public void showWithTimeout() {
        if (handler == null) {
            return;
        }
        // This acts only in a landscape state. It shows, then arms the 3000 ms hide timer.
        if (!state.isLandscape()) {
            return;
        }
        show();
        handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, CONTROLS_HIDE_DELAY);
    }

    /**
     * Delegates to the layer's hide.
     */
    public void cancelHide() {
        state.hide();
    }

    /**
     * Cancels a pending hide, offers the layer action 4 regardless of its answer, and refreshes
     * the views.
     */
    @Override
    public void show() {
        if (handler == null) return;

        handler.removeMessages(MSG_HIDE_CONTROLS);

        state.addAction(4, this);
        updateViewByState();
    }

    /**
     * The layer is attached on every call; rootView is removed and re-added only when the panel is
     * hidden, which keeps it from being added twice, and the progress loop is restarted then if
     * the duration is known.
     */
    @Override
    public void updateViewByState() {
        Logger2.info(TAG, "updateViewByState:" + state.getClass().getSimpleName());
        state.attach(viewHolder, this);
        if (!controlsShown) {
            removeView(rootView);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.MATCH_PARENT
            );
            addView(rootView, layoutParams);
            controlsShown = true;

            if (handler != null && mediaPlayer != null && mediaPlayer.getDuration() > 0) {
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
        }
    }

    /**
     * 开始／缓冲时间显示
     */
    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        // Buffering start offers action 6, records the time and arms the tip timer; buffering end
        // offers action 7, reports the stall length and cancels the tip; the first rendered frame
        // arms the hide timer and reports load time; false is always returned.
        if (handler == null) {
            return false;
        }

        switch (i) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (state.addAction(6, this)) {
                    showWithTimeout();
                }
                bufferStartTime = System.currentTimeMillis();
                handler.sendEmptyMessageDelayed(MSG_DISMISS_TIP, TIP_DELAY);
                onBuffering();
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (state.addAction(7, this)) {
                    showWithTimeout();
                }
                onBufferingTime(System.currentTimeMillis() - bufferStartTime);
                handler.removeMessages(MSG_DISMISS_TIP);
                onBufferingEnd();
                break;
            case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                scheduleHide();
                // This measures time from setting the URI in startPlayback to the first frame.
                onProgressHint(System.currentTimeMillis() - loadStartTime);
                // The first frame cancels the tip, and the speed is re-applied from speedIndex so
                // a new load keeps the chosen rate.
                handler.removeMessages(MSG_DISMISS_TIP);
                /***设置播放速度*/
                mediaPlayer.setSpeed(speedValues[speedIndex]);
                break;
        }
        return false;
    }

    /**
     * prepared gates hide and resolution switching. The player is moved to the chosen resolution
     * and resumed at savedPosition before the progress loop starts.
     */
    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        // Order on prepare: apply the chosen resolution, arm the tip timer, resume at
        // savedPosition, enable the controls, show the duration, animate to the playing icon,
        // start the progress loop and report the video size.
        prepared = true;
        if (mediaPlayer != null && handler != null) {
            mediaPlayer.switchResolution(sourceIndex);
            handler.sendEmptyMessageDelayed(MSG_DISMISS_TIP, TIP_DELAY);
            mediaPlayer.seekTo(savedPosition);
            long duration = mediaPlayer.getDuration();
            setEnabled(true);
            if (durationView != null) {
                durationView.setText(AppUtils.formatDuration(duration));
            }
            updatePlayButton(true);
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            onSizeHint(iMediaPlayer.getVideoWidth(), iMediaPlayer.getVideoHeight());
        }
    }

    /**
     * Stops the progress loop, lets the screen sleep, reports the error with the last position,
     * resets gestures, shows the error layer and releases the player; true is returned in every
     * case.
     */
    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra, String message) {
        Logger2.info(TAG, "Error: " + what + "," + extra);
        preparing = false;
        if (mediaPlayer == null || handler == null) {
            return true;
        }
        int position = mediaPlayer.getCurrentPosition();
        if (position > 0) {
            savedPosition = position;
        }
        // A zero position keeps the earlier savedPosition, so a failure before playback starts
        // resumes from the last known point.
        handler.removeMessages(MSG_UPDATE_PROGRESS);

        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (playStateListener != null) {
            playStateListener.onPlayError(
                    videoSource,
                    position,
                    mediaPlayer.getDuration(),
                    message
            );
        }
        gestureHandler.reset();
        /**播放错误显示错误界面*/
        showError();
        mediaPlayer.release(false);
        return true;
    }

    /**
     * Here the int is a source index. Selecting the current index does nothing. Before prepare the
     * index is only stored, and startPlayback hands it to the player through
     * setInitialResolution.
     */
    @Override
    public void seekTo(int newSourceIndex) {
        // Before prepare only the index, label and dialog selection change; after prepare the
        // player switches, and a choice equal to resolutionIndex shows the switched layer while
        // any other shows the switching layer until onResolutionChanged reports the new
        // resolution.
        if (mediaPlayer == null) {
            return;
        }
        if (newSourceIndex == sourceIndex) {
            return;
        }
        sourceIndex = newSourceIndex;
        onStateHint(sourceIndex);
        updateResolution(sourceIndex);
        if (sourceIndex == resolutionIndex) {
            if (prepared) {
                mediaPlayer.switchResolution(sourceIndex);
                onResolutionSwitched();
            }
        } else {
            if (prepared) {
                mediaPlayer.switchResolution(sourceIndex);
                refreshSourceState();
            }
        }
    }

    /**
     * 播放结束状态刷新
     * @param iMediaPlayer
     */
    @Override
    public void onCompletion(@Nullable IMediaPlayer iMediaPlayer) {
        // The progress loop stops even without a player; with one, the play icon is reset, a
        // snapshot becomes the cover, the listener's onSeek gets the duration and the player is
        // released.
        Logger2.info(TAG, "invoke: onCompletion");
        if (handler != null) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }
        preparing = false;
        if (mediaPlayer == null) {
            return;
        }
        updatePlayButton(false);
        coverBitmap = mediaPlayer.getSnapshot();
        Bitmap coverImage2 = transformCover(coverBitmap);
        if (this.coverImage == null) {
            ensureCoverView();
        }
        if (this.coverImage != null) {
            this.coverImage.setScaleType(ImageView.ScaleType.CENTER);
            this.coverImage.setImageBitmap(coverImage2);
            if (PlayerFlags.enabled) {
                this.coverImage.setBackgroundColor(Color.parseColor("#ff0000"));
            }
        }

        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Completion is reported through onSeek with the full duration.
        if (playStateListener != null) {
            playStateListener.onSeek(videoSource, mediaPlayer.getDuration());
        }
        gestureHandler.reset();

        mediaPlayer.release(false);
    }

    /**
     * All queued messages are dropped and handler is nulled, so callbacks arriving after detach do
     * nothing; focus and event listeners are released too.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        abandonAudioFocus();
        unregisterListeners();
        super.onDetachedFromWindow();
    }

    /**
     * Requests permanent focus on the music stream and stores whether it was granted.
     */
    private boolean requestAudioFocus() {
        if (audioManager != null) {
            hasAudioFocus = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            Logger2.info(TAG, "granted" + String.valueOf(hasAudioFocus));
        }
        return hasAudioFocus;
    }

    private void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
    }

    /**
     * Restores the handler nulled on detach, so the view keeps working after being moved to
     * another parent.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler == null) {
            handler = attachedHandler;
        }
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns early when detached, already loading or already playing; otherwise sets up the
     * loading view once, loads the URI only when the player reports duration -1, starts only with
     * audio focus, and shows the panel with the screen kept on.
     */
    @Override
    public void startPlayback() {
        if (handler == null || preparing || (mediaPlayer != null && mediaPlayer.isPlaying())) {
            return;
        }
        switchToNormalState(false);

        // The loading spinner is created only on the first start with a player, then reused by
        // showLoadingView and hideLoadingView.
        if (viewHolder.shareView == null && mediaPlayer != null) {
            /**
             * 请求数据显示默认的Loading界面
             */
            addLoadingView();
        }
        if (videoSource != null && !TextUtils.isEmpty(videoSource.url)) {
            preparing = true;
            VideoCacheManager.getInstance().addFlushListener(this);
            // 时长为-1表示尚未设置播放地址
            if (mediaPlayer.getDuration() == -1) {
                loadStartTime = System.currentTimeMillis();
                prepared = false;
                // Every new load resets prepared, so hide and resolution switches wait for the
                // next onPrepared.
                Uri uri = Uri.parse(videoSource.url);
                String scheme = uri.getScheme();
                // 无scheme或file scheme视为本地文件
                localFile = TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file");
                if (localFile) {
                    seekBar.setSecondaryProgress(seekBar.getMax());
                }

                state = stateFactory.createPlayingState(this);
                mediaPlayer.setInitialResolution(sourceIndex);
                mediaPlayer.setVideoURI(uri);
            }
            // Without focus the player is not started, but the panel and listener still go through
            // as if started.
            if (requestAudioFocus()) {
                mediaPlayer.start();
                networkMonitor.addListener(networkListener);
                networkMonitor.start();
            }
            // Before the player has a duration the icon shows paused, so a fresh load stays on the
            // play icon until onPrepared.
            updatePlayButton(mediaPlayer.getDuration() > 0);

            onLayoutChanged();

            if (mediaPlayer.getDuration() > 0) {
                handler.removeMessages(MSG_UPDATE_PROGRESS);
                handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
            }
            if (coverImage != null) {
                coverImage.setImageBitmap(null);
                if (PlayerFlags.enabled) {
                    coverImage.setBackground(null);
                }
            }
            // The panel is shown at the end, after any earlier state change in this method.
            show();

            ((Activity) getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            if (playStateListener != null) {
                playStateListener.onPlayStart(videoSource);
            }
            return;
        }
        showError();
    }

    /**
     * The spinner is centered in the panel layout at its natural size.
     */
    private void addLoadingView() {
        this.viewHolder.shareView = createLoadingView();
        RelativeLayout.LayoutParams shareViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        shareViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.viewHolder.rootLayout.addView(this.viewHolder.shareView, shareViewLayoutParams);
    }

    /**
     * A pause from code rather than the user, so pausedByUser becomes false.
     */
    @Override
    public void pausePlayback() {
        pause2(false);
    }

    /** 暂停播放 */
    public void pause2(boolean isUserPause) {
        // Acts only while the player is in its playback state and playing; a paused or idle player
        // is left alone.
        Logger2.info(TAG, "invoke: pause");
        if (mediaPlayer != null && mediaPlayer.isInPlaybackState() && mediaPlayer.isPlaying()) {
            preparing = false;

            pausedByUser = isUserPause;
            mediaPlayer.pause();
            updatePlayButton(false);

            onLayoutChanged();

            show();
            // The snapshot fills the cover view so the frame stays visible while paused.
            coverBitmap = mediaPlayer.getSnapshot();
            if (coverBitmap != null) {
                if (coverImage == null) {
                    ensureCoverView();
                }
                coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                coverImage.setImageBitmap(coverBitmap);
            }
            if (playStateListener != null) {
                playStateListener.onPlayPause(videoSource, mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            }
            ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Focus is given up on pause. The next start asks for it again in startPlayback.
            abandonAudioFocus();
        }
    }

    /** 从头播放 */
    @Override
    public void restartPlayback() {
        // Clearing savedPosition makes onPrepared seek to the start; if the player already has a
        // duration, startPlayback does not reload.
        savedPosition = 0;
        startPlayback();
    }

    /**
     * The cover is inserted at index 0, below rootView, and addViewInLayout adds it without
     * requesting a new layout pass.
     */
    private void ensureCoverView() {
        if (coverImage != null) {
            return;
        }
        coverImage = new ImageView(getContext());
        LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT
        );
        layoutParams.gravity = Gravity.CENTER;
        addViewInLayout(coverImage, 0, layoutParams);
    }

    /**
     * Stops audio event handling and cache flush callbacks until the next startPlayback adds them
     * again.
     */
    private void unregisterListeners() {
        networkMonitor.removeListener(networkListener);
        networkMonitor.stop();
        VideoCacheManager.getInstance().removeFlushListener(this);
    }

    /**
     * Pauses if playing, lets the screen sleep, reports the position through onPlayPause and
     * releases the player.
     */
    @Override
    public void stopPlayback() {
        preparing = false;
        if (mediaPlayer == null || handler == null) {
            return;
        }

        unregisterListeners();

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            updatePlayButton(false);
            handler.removeMessages(MSG_UPDATE_PROGRESS);
        }

        ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (playStateListener != null) {
            playStateListener.onPlayPause(
                    videoSource,
                    mediaPlayer.getCurrentPosition(),
                    mediaPlayer.getDuration()
            );
        }
        mediaPlayer.release(false);
    }

    /**
     * Empty urls show the error layer and return before the old player is released and the index
     * is clamped; otherwise the player is released so the next startPlayback sees duration -1 and
     * loads the new url.
     */
    @Override
    public void setVideoSource(VideoSource videoSource, boolean contextSharable, double secondIncrement, double secondMax) {
        this.fromCache = contextSharable;
        this.secondsOffset = secondIncrement;
        this.maxPlayedSeconds = secondMax;
        savedPosition = 0;
        this.videoSource = videoSource;
        onLayoutChanged();
        if (TextUtils.isEmpty(videoSource.url)) {
            showError();
            return;
        }
        // Callers build the source as (lesson id, title, url): the title is its second value.
        if (!TextUtils.isEmpty(this.videoSource.sourceId) && viewHolder.titleText != null) {
            viewHolder.titleText.setText(this.videoSource.sourceId);
        }
        // Any current playback is released first. The next startPlayback then sees duration -1
        // and loads the new address.
        if (mediaPlayer != null) {
            mediaPlayer.release(false);
        }
        // sourceIndex is clamped to the last segment, so index 2 with two segments becomes 1, and
        // resolutionIndex is set to match.
        if (this.videoSource.segments == null) {
            sourceIndex = 0;
            resolutionIndex = sourceIndex;
        } else {
            if (sourceIndex >= this.videoSource.segments.size()) {
                sourceIndex = this.videoSource.segments.size() - 1;
            }
            resolutionIndex = sourceIndex;
        }
        updateResolution(sourceIndex);
    }

    /**
     * 子类播放器布局
     *
     * @return 布局
     */
    protected int getLayoutId() {
        return R.layout.video_controller;
    }

    @Override
    public boolean isPortrait() {
        return portrait;
    }

    /**
     * The layer is replaced only when it reports audio mode or force is set; the return value
     * tells callers whether it was replaced.
     */
    @Override
    public boolean switchToNormalState(boolean force) {
        if (!state.isAudioMode() && !force) {
            return false;
        }
        state = stateFactory.createNormalState(this);
        return true;
    }

    @Override
    public void switchToPurchaseState() {
        state = stateFactory.createPurchaseState(this, this);
    }

    /**
     * Each segment's weight is its duration scaled by the share left to play: a segment of 80 at
     * position 30000 of 120000 ms gives 80 * 0.75 = 60; with no position or duration the plain
     * durations are kept.
     */
    @Override
    public void applySegmentWeights() {
        if (videoSource == null || videoSource.segments == null || videoSource.segments.size() <= sourceIndex) {
            return;
        }

        long[] weights = new long[videoSource.segments.size()];
        for (int i = 0; i < videoSource.segments.size(); i++) {
            weights[i] = videoSource.segments.get(i).duration;

            long currentPosition = mediaPlayer.getCurrentPosition();
            long current = mediaPlayer.getDuration();
            if (currentPosition > 0 && current > 0) {
                // 按剩余播放比例折算
                weights[i] = (long) (videoSource.segments.get(i).duration * (1 - currentPosition * 1.0 / current));
            }
        }
        state = stateFactory.createMobileDataState(this, getContext(), weights);
    }

    @Override
    public void switchToErrorState() {
        state = stateFactory.createErrorState(this);
    }

    @Override
    public void switchToNetworkErrorState() {
        state = stateFactory.createNetworkErrorState(this);
    }

    @Override
    public void switchToPlayingState() {
        state = stateFactory.createPlayingState(this);
    }

    /**
     * The label comes from qualityLabelAt, so it is a segment url or "error" when segments exist.
     */
    @Override
    public void switchToModeSwitchingState() {
        String label = qualityLabelAt(sourceIndex);
        state = stateFactory.createModeSwitchingState(this, label);
    }

    /**
     * This switch, the hint, last-position and mode-change switches act only while the layer is
     * full screen.
     */
    @Override
    public void switchToSmoothResolutionState() {
        if (state.isFullScreen()) {
            state = stateFactory.createSmoothResolutionState(this);
        }
    }

    @Override
    public void showPlayCompleteState() {
        state = stateFactory.createCompletedState(this);
    }

    @Override
    public void showMessageState(String message) {
        state = stateFactory.createNextHintState(this, message);
    }

    @Override
    public void showResolutionHintState() {
        if (state.isFullScreen()) {
            String label = qualityLabelAt(sourceIndex);
            state = stateFactory.createSwitchModeState(this, label);
        }
    }

    @Override
    public void switchToLastPositionState(int position) {
        if (state.isFullScreen()) {
            state = stateFactory.createLastPositionState(this, position);
        }
    }

    @Override
    public void showProgressState(int progress) {
        state = stateFactory.createSeekHintState(this, progress);
    }

    @Override
    public void showResolutionChangedState() {
        String label = qualityLabelAt(sourceIndex);
        state = stateFactory.createModeSwitchedState(this, label);
    }

    @Override
    public void switchToPreviewState() {
        state = stateFactory.createPreviewState(this, this);
    }

    @Override
    public void switchToRestartState() {
        state = stateFactory.createRestartState(this);
    }

    @Override
    public void onNetworkLabel(String urlKey) {
        if (state.isFullScreen()) {
            state = stateFactory.createModeChangeState(this, urlKey);
        }
    }

    /**
     * State 0 shows the spinner; any other value hides it.
     */
    @Override
    public void onLoadingStateChanged(int loadingState) {
        if (loadingState == 0) {
            showLoadingView();
        } else {
            hideLoadingView();
        }
    }

    /** 播放按钮切换动画 */
    public void updatePlayButton(boolean playing) {
        // The custom layout animates fullPlayButton and the default one playButton; a call during
        // a running animation is dropped.
        if (isCustomLayout()) {
            if (iconAnimating) {
                return;
            }
            iconAnimating = true;
            fullPlayButton.setImageResource(playing ? R.drawable.video_play_to_pause : R.drawable.video_pause_to_play);
            ((AnimationDrawable) fullPlayButton.getDrawable()).start();
            PlayIconRefresher refresher = new PlayIconRefresher(this);
            fullPlayButton.postDelayed(refresher, 300);
        } else {
            if (iconAnimating) {
                return;
            }
            iconAnimating = true;
            playButton.setImageResource(playing ? R.drawable.video_play_to_pause : R.drawable.video_pause_to_play);
            ((AnimationDrawable) playButton.getDrawable()).start();
            PlayIconRefresher refresher = new PlayIconRefresher(this);
            playButton.postDelayed(refresher, 300);
        }
    }

    /**
     * Each tick saves the position, sets per-mille progress (30000 of 120000 ms gives 250) and
     * buffer progress as percentage times 10 (45 gives 450), notifies the listener when the
     * position changed, and calls onNearCompletion within 20000 ms of the end, otherwise offering
     * the layer action 8.
     */
    private void updateProgress() {
        if (dragging) {
            return;
        }
        if (mediaPlayer == null) {
            return;
        }
        long position = mediaPlayer.getCurrentPosition();
        long duration = mediaPlayer.getDuration();
        savedPosition = position;
        int progress = duration == 0 ? 0 : (int) (1000L * position / duration);
        seekBar.setProgress(progress);
        if (!localFile) {
            seekBar.setSecondaryProgress(mediaPlayer.getBufferPercentage() * 10);
        }
        currentTimeView.setText(AppUtils.formatDuration(position));
        if (videoSource != null && position >= 0 && videoSource.getPosition() != position) {
            videoSource.setPosition(position);
            if (playStateListener != null) {
                playStateListener.onProgressUpdate(position, duration);
            }
        }
        // 距结束不足20秒
        if (duration > 0 && position > 0 && duration - position < 20000) {
            onNearCompletion();
        } else if (state.addAction(8, this)) {
            updateViewByState();
        }
    }

    /**
     * Visible only when asked and the source has at least one segment; every other case hides it.
     */
    protected void updateResolutionButton(boolean show) {
        if (show) {
            if (videoSource != null && videoSource.segments != null && videoSource.segments.size() > 0) {
                resolutionButton.setVisibility(View.VISIBLE);
                return;
            }
        }
        resolutionButton.setVisibility(View.GONE);
    }

    /**
     * The orientation button is hidden in full screen.
     */
    private void updateOrientationButton(boolean fullScreen) {
        orientationButton.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
    }

    /**
     * Chooses the network error layer when there is no network and the source has a url, the plain
     * error layer otherwise, then cancels the hide timer and hides the spinner.
     */
    private void showError() {
        if (handler == null) {
            return;
        }
        if (!NetworkChecker.isNetworkAvailable() && videoSource != null && !TextUtils.isEmpty(videoSource.url)) {
            switchToNetworkErrorState();
        } else {
            switchToErrorState();
        }
        handler.removeMessages(MSG_HIDE_CONTROLS);
        updateViewByState();
        if (viewHolder.shareView != null) {
            viewHolder.shareView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Registers this as click listener when the view exists and returns it cast to the caller's
     * type; a missing id returns null.
     */
    protected <T extends View> T findClickable(View parent, int id) {
        View view = parent.findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return (T) view;
    }

    /**
     * Saves the current height on entering full screen and restores it on leaving; in full screen
     * the anchor's height is the smaller screen side, so a 1080 by 2340 display gives 1080.
     */
    protected void setScreenOrientation(boolean fullScreen) {
        Context context = getContext();
        if (fullScreen) {
            portraitHeight = getMeasuredHeight();
        }
        Activity activity = (Activity) context;
        if (activity instanceof AppCompatActivity) {
            ActionBar supportActionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (supportActionBar != null) {
                if (fullScreen) {
                    supportActionBar.hide();
                } else {
                    supportActionBar.show();
                }
            }
        }
        AppUtils.setFullscreen(activity, fullScreen);
        ViewGroup.LayoutParams layoutParams = anchorView.getLayoutParams();
        if (!fullScreen) {
            layoutParams.height = portraitHeight;
        } else {
            int widthPixels = getResources().getDisplayMetrics().widthPixels;
            int heightPixels = getResources().getDisplayMetrics().heightPixels;
            layoutParams.height = widthPixels >= heightPixels ? heightPixels : widthPixels;
            Logger2.info(TAG, "screen height: " + layoutParams.height);
        }
        anchorView.setLayoutParams(layoutParams);
        onLayoutChanged();
        updateOrientationButton(fullScreen);
        sourceButton.setVisibility(fullScreen ? View.VISIBLE : View.GONE);
        speedButton.setVisibility(!fullScreen ? View.GONE : View.VISIBLE);
    }

    /**
     * Large indeterminate spinner with the library's loading drawable.
     */
    protected View createLoadingView() {
        ProgressBar progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleLarge);
        progressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.video_progressbar_loading));
        return progressBar;
    }

    @Override
    public void setPlayStateListener(PlayStateListener listener) {
        playStateListener = listener;
    }

    /**
     * The cache manager is told the choice; allowing it also tries to start playback.
     */
    @Override
    public void setAllowUseMobileNetwork(boolean useNetwork) {
        VideoCacheManager.getInstance().setNetworkAvailable(useNetwork);
        if (useNetwork) {
            startPlayback();
        }
    }

    public boolean isPlayingSafely() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * With a duration above 1000 ms the target is capped at the duration (130000 on a 120000 ms
     * video gives 120000); at or below 1000 ms, including -1 and 0, the position passes unchanged.
     */
    public void seekToMs(long position) {
        if (mediaPlayer == null) {
            return;
        }
        long duration = mediaPlayer.getDuration();
        long target = Math.min(duration <= 1000 ? position : duration, position);
        long oldPosition = savedPosition;
        savedPosition = target;
        Log.d("AudioPlayActivity", "seekTo" + target);
        mediaPlayer.seekTo(target);
        onSeekTo((int) oldPosition, (int) savedPosition);
        onSeekComplete();
    }

    /**
     * Moves only the bar and the clock, not the player; negatives become 0 and a zero duration
     * gives progress 0.
     */
    public void setSeekPosition(long position) {
        if (mediaPlayer == null) {
            return;
        }
        long target = position < 0 ? 0 : position;
        long duration = mediaPlayer.getDuration();
        long clamped = Math.min(target, duration);
        int progress = duration == 0 ? 0 : (int) (seekBar.getMax() * clamped / duration);
        seekBar.setProgress(progress);
        if (currentTimeView != null) {
            currentTimeView.setText(AppUtils.formatDuration(clamped));
        }
    }

    public long getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public double getNetSpeed() {
        if (mediaPlayer != null) {
            return mediaPlayer.getNetSpeed();
        }
        return 0;
    }

    /**
     * When a drag ends while the panel is shown, the progress loop restarts after one second.
     */
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
        if (!this.dragging && controlsShown) {
            handler.removeMessages(MSG_UPDATE_PROGRESS);
            handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, 1000);
        }
    }

    public boolean hasDuration() {
        return mediaPlayer != null && mediaPlayer.getDuration() > 0;
    }

    public boolean isPausedByUser() {
        return pausedByUser;
    }

    /**
     * The width and height are not used; a reported resolution equal to resolutionIndex is
     * ignored, and without a player the switched state is shown anyway.
     */
    @Override
    public void onResolutionChanged(int width, int height) {
        if (mediaPlayer != null) {
            int resolution = mediaPlayer.getResolution();
            if (resolution == resolutionIndex) {
                return;
            }
            resolutionIndex = resolution;
        }
        onResolutionSwitched();
    }

    /**
     * Shows the switched layer with the hide timer, and one second later hides the panel if the
     * layer takes action 5.
     */
    private void onResolutionSwitched() {
        showResolutionChangedState();
        showWithTimeout();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (handler != null && state.addAction(5, VideoController.this)) {
                    hide();
                }
            }
        }, 1000);
    }

    /**
     * The index is clamped into the segment list before choosing the current segment, and the
     * clamped value also sets the label and, with a player present, the dialog selection.
     */
    private void updateResolution(int index) {
        if (videoSource != null && videoSource.segments != null && !videoSource.segments.isEmpty()) {
            if (index >= videoSource.segments.size()) {
                index = videoSource.segments.size() - 1;
            } else if (index < 0) {
                index = 0;
            }
            videoSource.setCurrentSegment(videoSource.segments.get(index));
        }
        if (resolutionButton != null) {
            resolutionButton.setText(qualityLabelAt(index));
        }
        if (mediaPlayer != null) {
            if (resolutionDialog != null) {
                resolutionDialog.setSelectedIndex(index);
            }
        }
    }

    /**
     * Shows the switching layer with its label and keeps the panel up by cancelling the hide
     * timer.
     */
    private void refreshSourceState() {
        if (handler == null) {
            return;
        }
        String label = qualityLabelAt(sourceIndex);
        state = stateFactory.createModeSwitchingState(this, label);
        handler.removeMessages(MSG_HIDE_CONTROLS);
        updateViewByState();
    }

    /**
     * The flush callback is posted to the main thread; if free data is allowed playback continues
     * on mobile network, otherwise it pauses, hides the spinner and shows the mobile data layer
     * with the segment weights.
     */
    @Override
    public void onFlush() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                /** 免流量时直接允许移动网络播放 */
                if (isFreeDataAllowed()) {
                    onToastHint("免流量播放");
                    setAllowUseMobileNetwork(true);
                } else {
                    pausePlayback();
                    if (viewHolder.shareView != null) {
                        viewHolder.shareView.setVisibility(View.INVISIBLE);
                    }
                    applySegmentWeights();
                    show();
                }
            }
        });
    }

    @Override
    public void setStateFactory(@NonNull StateFactory stateFactory) {
        this.stateFactory = stateFactory;
    }

    @Override
    public VideoSource getVideoSource() {
        return videoSource;
    }

    /**
     * Creates the spinner if needed, then makes it visible.
     */
    @Override
    public void showLoadingView() {
        if (viewHolder.shareView == null) {
            addLoadingView();
        }
        if (viewHolder.shareView.getVisibility() != View.VISIBLE) {
            viewHolder.shareView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also creates the spinner if needed, so the view exists even when it starts hidden.
     */
    @Override
    public void hideLoadingView() {
        if (viewHolder.shareView == null) {
            addLoadingView();
        }
        this.viewHolder.shareView.setVisibility(View.INVISIBLE);
    }

    public void setTitle(String title) {
        if (viewHolder.titleText != null) {
            viewHolder.titleText.setText(title);
        }
    }

    /**
     * Integer division truncates to whole seconds before raising maxPlayedSeconds; in full screen
     * the last-position layer shows for 5000 ms and then the normal layer returns if the back view
     * is still visible.
     */
    public void onSeekPosition(int position) {
        double newPosition = position / 1000;
        if (newPosition > maxPlayedSeconds) {
            //更新最大播放
            maxPlayedSeconds = newPosition;//秒
        }
        if (state.isFullScreen()) {
            show();
            switchToLastPositionState(position);
            updateViewByState();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (viewHolder.backView.getVisibility() == View.VISIBLE) {
                        switchToNormalState(false);
                        updateViewByState();
                        scheduleHide();
                    }
                }
            }, 5000);
        }
    }

    /**
     * Only in full screen: shows the panel with the mode-change layer for this key.
     */
    public void onSeekQuality(String urlKey) {
        if (state.isFullScreen()) {
            show();
            onNetworkLabel(urlKey);
            updateViewByState();
        }
    }

    /**
     * A tap refreshes the layer if it takes action 8; otherwise it toggles the panel, showing it
     * with the hide timer.
     */
    public void onTouchHint(MotionEvent event) {
        if (state.addAction(8, this)) {
            updateViewByState();
            return;
        }
        if (isShowing()) {
            hide();
        } else {
            showWithTimeout();
        }
    }

    /**
     * Width 640 or less gives QUALITY_SMOOTH, up to 1280 gives QUALITY_HD, and wider gives
     * QUALITY_SUPER.
     */
    private String qualityForWidth(int videoWidth) {
        if (videoWidth <= 640) {
            return QUALITY_SMOOTH;
        } else if (videoWidth <= 1280) {
            return QUALITY_HD;
        } else {
            return QUALITY_SUPER;
        }
    }

    /**
     * False selects playButton for the play icon animation; a subclass returning true switches to
     * fullPlayButton.
     */
    public boolean isCustomLayout() {
        return false;
    }

    /**
     * Hook applied to the completion snapshot before it becomes the cover; the default returns it
     * as is.
     */
    protected Bitmap transformCover(Bitmap cover) {
        return cover;
    }

    protected void onStateHint(int index) {
    }

    public void onSeekTo(int fromPosition, int toPosition) {
    }

    protected void onProgressHint(long loadTime) {
    }

    protected void onToastHint(String message) {
    }

    /**
     * Default false, so a landscape change offers the layer action 2 instead of showing the guide
     * popup.
     */
    protected boolean isLandscapeContext(Context context) {
        return false;
    }

    public void resetController() {
    }

    /** 播放缓冲回调 */
    protected void onBufferingTime(long duration) {
    }

    protected void onLayoutChanged() {
    }

    protected void onShareClicked() {
    }

    protected void onMoreClicked() {
    }

    @Override
    public void onGestureStart() {
    }

    @Override
    public void onGestureEnd() {
    }

    @Override
    public void onVolumeGestureEnd() {
    }

    @Override
    public void onBrightnessGestureEnd() {
    }

    @Override
    public void onSeekGestureEnd() {
    }

    /**
     * initViews calls createPlayingState on the result at once, so a subclass has to return a factory.
     */
    protected StateFactory createStateFactory() {
        return null;
    }

    protected void onStartedByUser() {
    }

    /**
     * Empty on purpose of the code path: configuration changes reach this controller only through
     * handleConfigurationChange.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
    }

    protected void onPausedByUser() {
    }

    public void onHideRequested() {
    }

    protected void onSpeedChanged() {
    }

    protected void onQualityHigh() {
    }

    protected void onBackHandled() {
    }

    protected void onChooseSource() {
    }

    /** 进入全屏回调 */
    protected void onEnterFullscreen() {
    }

    /** 退出全屏回调 */
    protected void onExitFullscreen() {
    }

    protected void onNearCompletion() {
    }

    /** The play button was tapped while paused. */
    protected void onPlayClicked() {
    }

    /** The play button was tapped while playing. */
    protected void onPauseClicked() {
    }

    protected void onBuffering() {
    }

    protected void onBufferingEnd() {
    }

    /** A seek the user made has been handed to the player. */
    protected void onSeekComplete() {
    }

    /** The prepared video's size in pixels. */
    protected void onSizeHint(int width, int height) {
    }

    /**
     * Default false, so a cache flush pauses and shows the mobile data layer.
     */
    protected boolean isFreeDataAllowed() {
        return false;
    }

    /** 播放位置变化时刷新进度条和时间 */
    @Override
    public void onPositionChanged(int timeMS) {
        // Moves the bar and clock to the reported position without seeking the player.
        setSeekPosition(timeMS);
    }

    /** 从当前位置继续播放 */
    @Override
    public void resumePlayback() {
        // Resumes through startPlayback, which does not reload when the player already has a
        // duration.
        startPlayback();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onLock() {
    }

    @Override
    public void onUnlock() {
    }

    @Override
    public void onFullScreenChange() {
    }

    /**
     * Passes the resource, root and attach flag straight to the inflater and returns its view.
     */
    static final View inflateLayout(VideoController controller, LayoutInflater inflater, int resource, ViewGroup root,
                                    boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    /** 动画结束后恢复播放按钮的静态图标 */
    private static class PlayIconRefresher implements Runnable {

        /**
         * A weak reference so a pending post does not keep a detached controller alive; run sets
         * the still icon matching whether the player is playing at that moment, then clears
         * iconAnimating so the next change can animate.
         */
        private WeakReference<VideoController> controllerRef;

        PlayIconRefresher(VideoController originalController) {
            this.controllerRef = new WeakReference<>(originalController);
        }

        @Override
        public void run() {
            final VideoController controller = controllerRef.get();
            if (controller == null) {
                return;
            }

            if (controller.isCustomLayout()) {
                if (controller.mediaPlayer != null && controller.mediaPlayer.isPlaying()) {
                    controller.fullPlayButton.setImageResource(R.drawable.video_player_btn_pause_00);
                } else {
                    controller.fullPlayButton.setImageResource(R.drawable.video_player_btn_play_00);
                }
            } else {
                if (controller.mediaPlayer != null && controller.mediaPlayer.isPlaying()) {
                    controller.playButton.setImageResource(R.drawable.video_player_btn_pause_00);
                } else {
                    controller.playButton.setImageResource(R.drawable.video_player_btn_play_00);
                }
            }
            controller.iconAnimating = false;
        }
    }
}
