/*
 * Full-screen controller for live playback, laid over the video with a top and a bottom bar. A
 * GestureDetector turns a single tap into showing or hiding the bars, and a double tap into replay
 * or stop based on the last play state; the lock button blocks both until it is unlocked. Praise
 * taps play a floating animation at once and report the pending count through the callback two
 * seconds later. setPraise shows the running total and plays one animation per new praise through
 * praiseHandler. A one-second ticker on timeHandler counts liveSeconds up into the time label and
 * stops once the visibility field reads GONE.
 */
package com.ximalaya.kidknowledge.pages.video.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.utils.TimeFormatUtils;
import com.ximalaya.kidknowledge.utils.WeakHandler;
import com.ximalaya.kidknowledge.widgets.like.KsgLikeView;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class PlayerControllerFullScreen extends RelativeLayout implements View.OnClickListener, VideoControllerView, WeakHandler.MessageListener {

    private PlaybackCallback callback;
    /**
     * Last state passed to setPlayState; it is -1 until the first call, which makes a double tap
     * only show the bars.
     */
    private int playState = -1;
    private boolean hiddenFlag;
    /**
     * While true, single taps, double taps and scrolls are ignored; the lock button flips it.
     */
    private boolean locked;
    private TextView praiseCountText;
    private FrameLayout praiseLayout;
    private KsgLikeView likeView;
    private RelativeLayout topLayout;
    private ImageView lockButton;
    private LinearLayout bottomLayout;
    private ImageView pauseButton;
    private GestureDetector gestureDetector;
    private TextView backToLiveText;
    private ProgressBar liveProgress;
    private TextView numNowText;
    /**
     * Seconds shown by the live timer; 0 means the ticker has not been seeded yet.
     */
    long liveSeconds;
    /**
     * Holds a View visibility constant, set by onVisibilityChanged and by hide().
     */
    int visibility;
    private TextView currentTimeText;
    private WeakTaskRunner hideControlsTask;
    private boolean lockedFlag;
    private boolean unusedFlag;
    /**
     * True from show() until the next refresh(); it decides whether a single tap shows or hides
     * the bars.
     */
    private boolean controlsShown;
    private int unusedState;
    private long unusedTimeU;
    private long unusedTimeV;
    private long unusedTimeW;
    private Bitmap unusedBitmap;
    private Bitmap unusedBitmapY;
    private float unusedOffsetZ;

    public PlayerControllerFullScreen(Context context) {
        this(context, null);
    }

    public PlayerControllerFullScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControllerFullScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating into this attaches the layout to this view so the lookups below search it.
        View recordView = inflater.inflate(R.layout.live_layout_player_controller_fullscreen, this);
        numNowText = findViewById(R.id.num_now);
        currentTimeText = findViewById(R.id.tv_current);
        praiseLayout = findViewById(R.id.full_praise);
        likeView = findViewById(R.id.full_live_view);
        topLayout = findViewById(R.id.layout_top);
        // A click listener makes the bar clickable, so taps on a bar are consumed there and do not
        // reach this view's gesture detector; onClick has no branch for them.
        topLayout.setOnClickListener(this);
        bottomLayout = findViewById(R.id.layout_bottom);
        bottomLayout.setOnClickListener(this);
        backButton = findViewById(R.id.iv_back);
        lockButton = findViewById(R.id.iv_lock);
        titleText = findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
        pauseButton = findViewById(R.id.iv_pause);
        backToLiveText = findViewById(R.id.tv_backToLive);
        liveProgress = findViewById(R.id.pb_live);
        praiseCountText = findViewById(R.id.praiseCount);
        praiseHandler = new WeakHandler(this);
        backToLiveText.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        praiseLayout.setOnClickListener(this);
        // DecimalFormat rounds half-even by default; HALF_UP makes setPraise round the
        // ten-thousands figure half up instead.
        praiseFormat.setRoundingMode(RoundingMode.HALF_UP);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                toggleControls();
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // While locked this returns false; otherwise it returns true when both events
                // exist, and no movement is applied either way.
                if (locked) {
                    return false;
                }
                return e1 != null && e2 != null;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (locked) {
                    return false;
                }
                handlePlayStateClick();
                show();
                return true;
            }
        });
        // Long press is off, so a held finger is not turned into a long press and taps and scrolls
        // are still reported.
        gestureDetector.setIsLongpressEnabled(false);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            // Every event goes to the detector and true is returned, so the whole gesture stays
            // with this view even over empty space.
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and title both leave full screen with exitDisplayMode(2).
        if (id == R.id.iv_back) {
            if (callback != null) {
                callback.exitDisplayMode(2);
            }
        } else if (id == R.id.iv_pause || id == R.id.iv_lock) {
            if (id == R.id.iv_lock) {
                toggleLock();
            } else {
                handlePlayStateClick();
            }
        } else if (id == R.id.tv_backToLive) {
            if (callback != null) {
                callback.backToLive();
            }
        } else if (id == R.id.full_praise) {
            // Each praise tap needs a callback. It animates at once, bumps the pending count and
            // queues its own message 0, which two seconds later reports the count as it stands
            // then.
            if (callback != null) {
                likeView.addFloatView();
                pendingPraiseCount++;
                praiseHandler.sendEmptyMessageDelayed(0, 2000);
            }
        } else if (id == com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title) {
            if (callback != null) {
                callback.exitDisplayMode(2);
            }
        }

    }

    /**
     * Formats counts of ten thousand or more with one decimal, followed by "w".
     */
    DecimalFormat praiseFormat = new DecimalFormat("0.0");
    /**
     * Stays true until the first positive setPraise, which only records a baseline in lastPraise.
     */
    boolean firstPraise = true;
    private TextView titleText;
    private ImageView backButton;
    private Long lastPraise;
    private WeakHandler praiseHandler;

    /**
     * Non-positive counts change nothing. Counts below 10000 are shown as they are, and larger
     * ones are scaled, so 15000 becomes "1.5w". After the first call, a rise over lastPraise
     * queues a message whose what is the rise. A jump from 100 to 103 therefore plays three
     * animations, at 1.0, 1.3 and 1.6 s, via onMessage.
     */
    public void setPraise(long praise) {
        if (praise > 0) {
            praiseCountText.setVisibility(VISIBLE);
            if (praise < 10000) {
                praiseCountText.setText(praise + "");
            } else {
                float w = ((float) praise) / 10000.0f;
                String wStr = praiseFormat.format(w) + "w";
                praiseCountText.setText(wStr);
            }
            if (firstPraise) {
                lastPraise = praise;
                firstPraise = false;
            } else {
                if (praise > lastPraise) {
                    // Counts that fall or stay the same keep the old baseline, so only growth past
                    // the highest count seen plays animations.
                    long freq = praise - lastPraise;
                    praiseHandler.sendEmptyMessageDelayed((int) freq, 1 * 1000);
                    lastPraise = praise;
                }
            }
        }
    }

    /**
     * States 2 and 4 call replay and states 1 and 3 call stopPlayback. Every branch shows the controls,
     * including unknown states such as the initial -1.
     */
    private void handlePlayStateClick() {
        switch (playState) {
            case 2:
            case 4:
                if (callback != null) {
                    callback.replay();
                }
                show();
                break;
            case 1:
            case 3:
                if (callback != null) {
                    callback.stopPlayback();
                }
                show();
                break;
            default:
                show();
                break;
        }
    }

    private void toggleControls() {
        if (locked) {
            return;
        }
        // Hides the bars when they are shown. Otherwise it shows them and, when hideControlsTask
        // is set, replaces any pending run with one 7 s later on the view's handler.
        if (controlsShown) {
            refresh();
        } else {
            show();
            if (hideControlsTask != null) {
                getHandler().removeCallbacks(hideControlsTask);
                getHandler().postDelayed(hideControlsTask, 7000L);
            }
        }
    }

    private void toggleLock() {
        locked = !locked;
        lockButton.setVisibility(VISIBLE);
        if (locked) {
            lockButton.setImageResource(R.drawable.down_go);
            // refresh() also hides the lock button, so it is made visible again afterwards; this
            // lets the user unlock while the bars are hidden.
            refresh();
            lockButton.setVisibility(VISIBLE);
        } else {
            lockButton.setImageResource(R.drawable.answer);
            show();
        }
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Needs a callback set before it is called. The timer is seeded from getLiveTime and started
     * only while liveSeconds is 0; if getLiveTime returns 0, every call starts another ticker.
     */
    @Override
    public void show() {
        controlsShown = true;
        numNowText.setText(callback.getViewerCount()+"");
        if (liveSeconds == 0) {
            liveSeconds = callback.getLiveTime();
            // The first tick runs immediately, so the label starts at getLiveTime() + 1; a seed of
            // 125 is shown as 126 formatted.
            timeHandler.sendEmptyMessage(0);
        }
        topLayout.setVisibility(VISIBLE);
        bottomLayout.setVisibility(VISIBLE);
        // Each call posts its own refresh five seconds later and none are cancelled, so the bars
        // hide five seconds after the earliest show still pending.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, 5000);
    }

    @Override
    public void refresh() {
        // Hides both bars and the lock button; the live timer keeps running.
        controlsShown = false;
        topLayout.setVisibility(GONE);
        bottomLayout.setVisibility(GONE);
        lockButton.setVisibility(GONE);
    }

    @Override
    public void hide() {
        // Only the field changes and no view is hidden. On its next tick the ticker sees GONE and
        // stops re-posting itself, and praise animation chains stop too.
        visibility = GONE;
    }

    @Override
    public void setBackground(Bitmap bmp) {

    }

    @Override
    public void setPlayState(int state) {
        // States 2 and 4 show the play icon, and 1 and 3 the pause icon. Only 1 and 3 touch
        // liveProgress, hiding it for 1 and showing it for 3. Any state, known or not, is stored
        // for later taps.
        switch (state) {
            case 4:
                pauseButton.setImageResource(R.drawable.ic_playview_play);
                break;
            case 2:
                pauseButton.setImageResource(R.drawable.ic_playview_play);
                break;
            case 1:
                pauseButton.setImageResource(R.drawable.ic_playview_pause);
                setViewVisible(liveProgress, false);
                break;
            case 3:
                pauseButton.setImageResource(R.drawable.ic_playview_pause);
                // Case 3 falls into default, which does nothing.
                setViewVisible(liveProgress, true);
            default:
                break;
        }
        playState = state;
    }

    private void setViewVisible(View view, boolean visible) {
        int value;
        if (visible) {
            // 0 and 8 are View.VISIBLE and View.GONE.
            value = 0;
        } else {
            value = 8;
        }
        view.setVisibility(value);
    }

    @Override
    public void updateProgress(long currentTimeInSeconds, long totalTimeInSeconds) {

    }

    @Override
    public void showMessage(String message) {
        // Messages are written into the title text.
        titleText.setText(message);
    }

    @Override
    public void reset() {
    }

    /**
     * Praise taps not yet reported; each praise click adds one, and message 0 sends the value.
     */
    private int pendingPraiseCount;

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Kept so the ticker and the praise messages can check it.
        this.visibility = visibility;
        //可见时，补充差数的点赞
        if (visibility==VISIBLE) {
            setPraise(callback.getPraiseCount());
        }
    }

    @Override
    public void onMessage(Message msg) {
        // Message 0 is the report queued by praise clicks; it is sent whatever the visibility.
        if (msg.what==0) {
            callback.sendPraiseCount(pendingPraiseCount);
        } else {
            // Positive values count down the animations left. Each one plays an animation and
            // queues the value minus one after 300 ms, ending at 1. If the view is not visible,
            // the chain stops.
            if (msg.what>0&&visibility==VISIBLE) {
                likeView.addFloatView();
                if (msg.what!=1) {
                    praiseHandler.sendEmptyMessageDelayed(msg.what - 1, 300);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once visibility reads GONE the chain ends, and nothing in this handler restarts it.
            if (visibility==GONE) {
                return;
            }
            liveSeconds += 1;
            currentTimeText.setText(TimeFormatUtils.formatShortDuration(liveSeconds));
            timeHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    public void release() {

    }

    /**
     * Returns inflater.inflate(resource, root), which attaches the inflated layout to root when
     * root is not null.
     */
    static final android.view.View inflateView(PlayerControllerFullScreen controller, android.view.LayoutInflater inflater, int resource,
            android.view.ViewGroup root, org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }
}
