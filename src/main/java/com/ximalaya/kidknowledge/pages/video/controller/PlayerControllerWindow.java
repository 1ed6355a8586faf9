/*
 * Controller for the inline windowed live player: top and bottom bars with back, share, pause,
 * full-screen and back-to-live buttons, plus a viewer count and a live timer. Button clicks pass a
 * 300 ms debounce and become callback calls. A GestureDetector makes a single tap toggle the bars
 * and a double tap replay or stop. timeHandler carries two kinds of message: what 0 is the
 * one-second timer tick, and any other value hides the bars five seconds after a tap shows them.
 * The ticker pauses on detach and resumes on reattach once seeded, and setBottomVisible decides
 * whether show() brings back the bottom bar.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.utils.TimeFormatUtils;
import com.ximalaya.kidknowledge.widgets.ShapedImageView;

public class PlayerControllerWindow extends RelativeLayout implements View.OnClickListener, VideoControllerView {

    private PlaybackCallback callback;
    /**
     * Last state from setPlayState, -1 before any; it decides what a double tap or the pause
     * button does.
     */
    private int playState = -1;
    private boolean hiddenFlag;
    private TextView numNowText;
    ShapedImageView shareImageView;
    private LinearLayout topLayout;
    private LinearLayout bottomLayout;
    private ImageView pauseButton;
    private GestureDetector gestureDetector;
    private TextView backToLiveText;
    private ProgressBar liveProgress;
    /**
     * Time of the last click that was acted on; it starts at 0, so the first click always passes.
     */
    private long lastClickTime;
    /**
     * Seconds shown by the live timer; 0 means not seeded, which is how updateLiveTimer and
     * onAttachedToWindow decide whether to start ticking.
     */
    long liveSeconds;
    private TextView currentTimeText;
    private ImageView fullscreenButton;
    /**
     * Starts true, so the first single tap hides the bars.
     */
    private boolean controlsShown = true;
    /**
     * Whether show() may bring back the bottom bar; refresh hides it either way.
     */
    private boolean showBottom = true;
    private ImageView backButton;
    private TextView titleText;
    /**
     * When true, timeHandler ignores every message and onAttachedToWindow does not resume the
     * ticker.
     */
    boolean detached = false;

    public PlayerControllerWindow(Context context) {
        this(context, null);
    }

    public PlayerControllerWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControllerWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews(context);
    }

    private void setupViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating into this attaches the layout to this view so the lookups below search it.
        View recordView = inflater.inflate(R.layout.live_layout_player_controller_window, this);

        numNowText = findViewById(R.id.num_now);
        currentTimeText = findViewById(R.id.tv_current);
        topLayout = findViewById(R.id.layout_top);
        topLayout.setOnClickListener(this);
        bottomLayout = findViewById(R.id.layout_bottom);
        // Clickable bars swallow taps on their own area, so those taps do not reach this view's
        // gesture detector.
        bottomLayout.setOnClickListener(this);
        titleText = findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
        pauseButton = findViewById(R.id.iv_pause);
        fullscreenButton = findViewById(R.id.iv_fullscreen);
        backToLiveText = findViewById(R.id.tv_backToLive);
        liveProgress = findViewById(R.id.pb_live);
        shareImageView = findViewById(R.id.liveShare);
        backButton = findViewById(R.id.iv_back);

        backButton.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
        backToLiveText.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        fullscreenButton.setOnClickListener(this);
        topLayout.setOnClickListener(this);

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // There is no lock here, so a double tap always acts on playState and then shows
                // the bars.
                handlePlayStateClick();
                show();
                return true;
            }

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
                return e1 != null && e2 != null;
            }
        });
        // Long press is off, so a held finger is not turned into a long press and taps are still
        // reported.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {
        // Needs a callback set, since the viewer count and the timer seed come from it. The bottom
        // bar returns only when showBottom allows it.
        controlsShown = true;
        topLayout.setVisibility(VISIBLE);
        updatePeopleCount();
        updateLiveTimer();
        if (showBottom) {
            bottomLayout.setVisibility(VISIBLE);
        }
    }

    public void updateLiveTimer() {
        // The ticker starts only while liveSeconds is 0, so repeated shows do not stack tickers.
        // If getLiveTime returns 0, each call restarts it instead.
        if (liveSeconds == 0) {
            liveSeconds = callback.getLiveTime();
            // Removing message 0 first keeps a single tick chain. The first tick fires at once, so
            // a seed of 125 is shown as 126.
            timeHandler.removeMessages(0);
            timeHandler.sendEmptyMessage(0);
        }
    }

    public void updatePeopleCount () {
        // Shows the callback's viewer count followed by "人".
        numNowText.setText(callback.getViewerCount()+ "人");
    }

    public void setBottomVisible (boolean visible) {
        // Stored so later show() calls follow it; it is also applied to the bar right away.
        showBottom = visible;
        if (showBottom) {
            bottomLayout.setVisibility(VISIBLE);
        } else {
            bottomLayout.setVisibility(GONE);
        }
    }

    @Override
    public void refresh() {
        // Hides both bars; the live timer is untouched.
        controlsShown = false;
        topLayout.setVisibility(GONE);
        bottomLayout.setVisibility(GONE);
    }

    @Override
    public void hide() {
        // Hides the bars as the auto-hide does; the live timer keeps running, and a later show
        // brings the bars back.
        refresh();
    }

    @Override
    public void setPlayState(int state) {
        // Only state 3 shows liveProgress, while 1, 2 and 4 hide it. States 2 and 4 show the play
        // icon, and 1 and 3 the pause icon. Other states leave the views as they are but are still
        // stored.
        switch (state) {
            case 4:
                pauseButton.setImageResource(R.drawable.ic_playview_play);
                setViewVisible(liveProgress, false);
                break;
            case 2:
                pauseButton.setImageResource(R.drawable.ic_playview_play);
                setViewVisible(liveProgress, false);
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

    }

    private void handlePlayStateClick() {
        // States 2 and 4 ask for replay and 1 and 3 for stopPlayback; every case, including the
        // initial -1, ends in show().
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
        if (controlsShown) {
            refresh();
        } else {
            // A hide message from an earlier tap is cancelled first, so the bars stay for the
            // full 5 s.
            show();
            // message 2 hides the controls again
            timeHandler.removeMessages(2);
            timeHandler.sendEmptyMessageDelayed(2, 1000 * 5);
        }
    }

    @Override
    public void reset() {
    }

    private long unusedTimeT;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector and true is returned, so the whole gesture stays with
        // this view.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    @SuppressLint("HandlerLeak")
    Handler timeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (detached) {
                return;
            }
            if (msg.what==0) {
                // Each tick adds a second, shows it formatted and re-posts itself after 1000 ms.
                liveSeconds += 1;
                currentTimeText.setText(TimeFormatUtils.formatShortDuration(liveSeconds));
                timeHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                // Any other value, here only the 2 queued by toggleControls, hides the bars.
                refresh();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a seeded timer after a full second, so reattaching does not add a second at
        // once, and removing first avoids a second chain. An unseeded timer waits for show().
        if (!detached && liveSeconds != 0) {
            timeHandler.removeMessages(0);
            timeHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the ticker while off screen and keeps liveSeconds, so reattaching resumes from it;
        // a pending hide message 2 stays queued.
        timeHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }


    @Override
    public void onClick(View v) {
        // ignore clicks that follow each other within 300 ms
        if (System.currentTimeMillis()-lastClickTime < 300) {
            return;
        }
        // Only accepted clicks update the time, so taps at 0, 200 and 350 ms act at 0 and 350.
        lastClickTime = System.currentTimeMillis();

        int id = v.getId();
        // Back leaves windowed mode with exitDisplayMode(1), while the full-screen button asks for
        // switchDisplayMode(2).
        if (id == R.id.iv_back) {
            if (callback != null) {
                callback.exitDisplayMode(1);
            }
        } else if (id == R.id.liveShare) {
            if (callback != null) {
                callback.onShareClick();
            }
        } else if (id == R.id.iv_pause) {
            handlePlayStateClick();
        } else if (id == R.id.iv_fullscreen) {
            if (callback != null) {
                callback.switchDisplayMode(2);
            }
        } else if (id == R.id.layout_replay) {
            if (callback != null) {
                callback.replay();
            }
        }else if (id==R.id.tv_backToLive) {
            if (callback!=null) {
                callback.backToLive();
            }
        }
    }

    @Override
    public void release() {

    }

    @Override
    public void setBackground(Bitmap bmp) {

    }

    /**
     * Returns inflater.inflate(resource, root), which attaches the inflated layout to root when
     * root is not null.
     */
    static final android.view.View inflateView(PlayerControllerWindow controller, android.view.LayoutInflater inflater, int resource,
            android.view.ViewGroup root, org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }
}
