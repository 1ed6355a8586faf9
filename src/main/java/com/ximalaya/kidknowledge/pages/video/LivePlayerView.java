/*
 * Hosts a live or on-demand video player in a FrameLayout and moves it between three display
 * modes: an embedded small window, full screen, and a system overlay float window. Construction
 * inflates one layout, detaches its three controller views and re-parents them as needed. A posted
 * runnable later captures the parent-assigned layout params, which the mode switches rely on to
 * restore or enlarge the view. Controllers drive everything through one PlaybackCallback, while
 * player stats events update a shared play state that is pushed to both fixed controllers. A
 * connectivity receiver is registered by startPlayback, reload and resume and unregistered by one
 * stats event or release; it feeds a Handler that shows the error view when the network is still
 * down a second later.
 */
package com.ximalaya.kidknowledge.pages.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.video.controller.PlaybackCallback;
import com.ximalaya.kidknowledge.pages.video.controller.PlayerControllerFloat;
import com.ximalaya.kidknowledge.pages.video.controller.PlayerControllerFullScreen;
import com.ximalaya.kidknowledge.pages.video.controller.PlayerControllerWindow;
import com.ximalaya.ting.android.xmplaysdk.video.VideoDataFetcher;
import com.ximalaya.ting.android.xmplaysdk.video.util.AppUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class LivePlayerView extends FrameLayout {
    /**
     * Cast to View wherever it is attached, detached or re-parented, so the implementation
     * assigned in initViews must be a View.
     */
    private VideoPlayerControl videoPlayer;
    private PlayerControllerWindow smallController;//小屏控制器
    private PlayerControllerFullScreen largeController;//全屏控制器
    private PlayerControllerFloat floatController;//悬浮控制器
    private ViewGroup contentView;//播放器主视图
    private View loadingView;//loading
    private View errorView;//错误view
    private AppCompatTextView reloadText;//重试
    /**
     * Captured only in the posted runnable and only while in small mode. It is used to re-add the
     * player and to restore this view when leaving full screen or float mode. It stays null until
     * that runnable runs, and switches back to mode 1 return early while it is null.
     */
    private ViewGroup.LayoutParams originalLayoutParams;//原始样式
    /**
     * Built reflectively as an instance of the parent's own LayoutParams class. It is applied to
     * this view in full screen and is also reused when the player is added into the float
     * controller.
     */
    private ViewGroup.LayoutParams fullLayoutParams;//全屏样式
    /**
     * Both frame params are MATCH_PARENT: the small ones are used for the small controller and the
     * player in mode 1, the full-screen ones for the large controller and the player in mode 2.
     */
    private FrameLayout.LayoutParams smallLayoutParams;//小屏样式
    private FrameLayout.LayoutParams fullScreenLayoutParams;//全屏样式
    /**
     * Assigned only when float mode is entered. moveFloatWindow and exitDisplayMode(3) use it
     * without a null check, so they apply only after float mode has been entered.
     */
    private WindowManager windowManager;//悬浮播放器窗口
    private WindowManager.LayoutParams floatLayoutParams;//浮窗样式参数
    // 1 小窗, 2 全屏, 3 悬浮窗
    private int displayMode = 1;
    /**
     * Set by setActivity. exitDisplayMode(1) finishes this activity.
     */
    Activity activity;
    private String videoPath;
    private Context context;
    private boolean autoPlay;//自动播放
    /**
     * Only the value 2 lets the stopPlayback and replay callbacks act; for other values those
     * callbacks do nothing.
     */
    private int sourceType;//播放源类型  直播或点播
    /**
     * Holds the last value given to updatePlayState (1, 2 or 4 in this class); isPlaying is true
     * only for 1.
     */
    private int playState = 1;
    private boolean networkAvailable = true;
    private LivePlayerListener listener;
    private boolean liveFinished = false;//直播是否结束
    /**
     * Served to the controllers through getViewerCount, getLiveTime and getPraiseCount.
     */
    long tvNum = 0;//人气
    long time = 0;//时间
    private long praiseNum = 0;//点赞
    /**
     * Passed as the op argument to checkOverlayPermission on releases before M.
     */
    private final int overlayRequestCode = 24;
    /**
     * networkConnected follows the latest connectivity broadcast. wasNetworkConnected goes false
     * on the first disconnect and is never set back to true in this class, so after one outage
     * handleNetworkError reloads the stored path whenever connectivity is back.
     */
    private Boolean networkConnected = true;
    private Boolean wasNetworkConnected = true;
    /**
     * Static and shared by every instance. startPlayback, reload and resume register the receiver
     * with this same filter.
     */
    private static final IntentFilter connectivityFilter;

    static {
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    public LivePlayerView(Context context) throws Throwable {
        this(context, null);
    }

    public LivePlayerView(Context context, AttributeSet attrs) throws Throwable {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so every construction path runs initViews and
     * propagates its declared Throwable.
     */
    public LivePlayerView(Context context, AttributeSet attrs, int defStyleAttr) throws Throwable {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The player layout is inflated only to pull out the three controllers. With displayMode still
     * at its initial 1, only the small controller is added. A hidden full-size loading view and a
     * hidden centred error view are then stacked on top. The player itself is not attached here:
     * setActivity adds it at index 0 once originalLayoutParams is known.
     */
    private void initViews(Context context) throws Throwable {
        this.context = context;
        contentView = (ViewGroup) inflatePlayerLayout(LayoutInflater.from(context), R.layout.live_layout_video_player, null);
        smallController = (PlayerControllerWindow) contentView.findViewById(R.id.live_video_small);
        largeController = (PlayerControllerFullScreen) contentView.findViewById(R.id.live_video_large);
        floatController = (PlayerControllerFloat) contentView.findViewById(R.id.live_video_float);
        smallLayoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        fullScreenLayoutParams =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // All three controllers share one callback, so any of them can request mode changes, exits
        // or praise.
        largeController.setCallback(controllerCallback);
        smallController.setCallback(controllerCallback);
        floatController.setCallback(controllerCallback);
        // The controllers must be detached from the inflated root first, because addView throws
        // when a child still has a parent.
        contentView.removeView(smallController);
        contentView.removeView(largeController);
        contentView.removeView(floatController);
        if (displayMode == 2){
            addView(largeController);
            largeController.hide();
        }else if (displayMode == 1){
            addView(smallController);
        }

        // Listeners are attached to the new player here, before startPlayback can give it a path.
        videoPlayer = new XmVideoView(context);
        initPlayerListeners(videoPlayer);
        //加载中
        loadingView = inflateProgressLayout(LayoutInflater.from(context), R.layout.myprogressbar, null);
        // The loading view fills the whole player area; the error view below wraps its content and
        // is centred.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(loadingView, params);
        loadingView.setVisibility(View.GONE);
        //错误view
        errorView = inflateErrorLayout(LayoutInflater.from(context), R.layout.view_chat_error, null);
        reloadText    = (AppCompatTextView) errorView.findViewById(R.id.reload_video);
        LayoutParams errorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        errorParams.gravity =Gravity.CENTER;
        addView(errorView, errorParams);
        errorView.setVisibility(View.GONE);
        // Retry goes through reload, which undoes the error state set by handleNetworkError.
        reloadText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        // Posted so that it runs after this view is attached, when getLayoutParams returns the
        // params the parent assigned.
        post(new Runnable() {
            @Override
            public void run() {
                if (displayMode == 1) {
                    // These params must be captured before any switch to full screen, because full
                    // screen replaces this view's params and mode 1 restores these.
                    originalLayoutParams = getLayoutParams();
                    // setActivity is called with the field's current value; its effect here is to
                    // insert the player now that originalLayoutParams is set.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setActivity(activity);
                        }
                    });
                }
                try {
                    // Builds params of the parent's own LayoutParams class so that setLayoutParams
                    // in full screen gets a type the parent accepts. If that class has no (int,
                    // int) constructor, fullLayoutParams stays null and switchDisplayMode(2) returns
                    // without switching.
                    Constructor constructor = getLayoutParams().getClass().getDeclaredConstructor(int.class, int.class);
                    fullLayoutParams= (ViewGroup.LayoutParams) constructor.newInstance(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores the activity and, once originalLayoutParams exists, inserts the player at index 0 so
     * the controllers, loading view and error view draw above it. Before the posted runnable runs,
     * only the activity is stored. Exceptions from addView, such as the player already having a
     * parent, are printed and ignored.
     */
    public void setActivity(Activity activity) {
        try {
            this.activity = activity;
            if (originalLayoutParams!=null){
                addView((View)videoPlayer, 0,originalLayoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Single entry point for the controllers: mode switches, exits, praise, live counters and
     * playback stop or replay all pass through here.
     */
    private PlaybackCallback controllerCallback = new PlaybackCallback() {
        @Override
        public void switchDisplayMode(int mode) {
            // A request for the current mode returns before any controller is hidden.
            if (displayMode == mode) {
                return;
            }
            if (mode == 2) {
                checkActivityContext(true);
            } else {
                checkActivityContext(false);
            }

            // Every controller is hidden first. Each early return below leaves them hidden and
            // displayMode unchanged.
            smallController.hide();
            largeController.hide();
            floatController.hide();
            if (mode == 2) {//全屏
                if (fullLayoutParams == null) {
                    return;
                }
                // Swaps the small controller for the large one, enlarges this view to the parent's
                // full size, sizes the player to match, then requests landscape.
                removeView(smallController);
                addView(largeController, fullScreenLayoutParams);
                setLayoutParams(fullLayoutParams);
                ((View)videoPlayer).setLayoutParams(fullScreenLayoutParams);
                setScreenOrientation(1);
                if (listener!=null)listener.onEnterFullScreen();
                largeController.setPraise(praiseNum);
            } else if (mode == 1) {//小窗
                // From float mode, the player is moved out of the float controller back into this
                // view at index 0, and then the overlay window is removed.
                if (displayMode == 3) {//从悬浮窗切到小窗显示
                    try {
                        Context context = getContext();
                        // Without an Activity context a toast is shown and the switch is abandoned
                        // with the player still in the float window.
                        if (!(context instanceof Activity)) {
                            Toast.makeText(context, "悬浮播放失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (originalLayoutParams == null ||windowManager==null) {
                            return;
                        }
                        floatController.removeView((View) videoPlayer);
                        addView((View) videoPlayer, 0, originalLayoutParams);
                        windowManager.removeView(floatController);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (displayMode == 2) {//从全屏切到小窗显示
                    // Without captured params there is nothing to restore, so the view stays full
                    // screen.
                    if (originalLayoutParams == null) {
                        return;
                    }
                    removeView(largeController);
                    addView(smallController, smallLayoutParams);
                    // This view gets its original params back before portrait is requested, and
                    // the player is resized to fill it.
                    setLayoutParams(originalLayoutParams);
                    setScreenOrientation(2);
                    ((View) videoPlayer).setLayoutParams(smallLayoutParams);
                    if (listener!=null)listener.onExitFullScreen();
                }
            } else if (mode == 3) {//悬浮窗口
                // Float mode requires DisplayConfig to be enabled; its bounds supply the window
                // position and size.
                DisplayConfig displayConfig = DisplayConfig.getInstance();
                if (!displayConfig.enabled) {
                    return;
                }
                // From M onward, a missing overlay permission opens the system settings screen for
                // this package and abandons the switch; float mode must be requested again after
                // the permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(context)) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                        return;
                    }
                } else {
                    // Before M, permission is read through the reflective app-ops check instead.
                    if (!checkOverlayPermission(context, overlayRequestCode)) {
                        Toast.makeText(context, "进入设置页面失败,请手动开启悬浮窗权限", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Kept in the field so that moveFloatWindow, exitDisplayMode and the return to
                // mode 1 remove or update the window through the same manager.
                windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                floatLayoutParams = new WindowManager.LayoutParams();
                // From O onward, overlay windows must use TYPE_APPLICATION_OVERLAY; older releases
                // use TYPE_PHONE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    floatLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    floatLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
                }
                // Not focusable and not touch-modal, so key events and touches outside the window
                // still reach what lies behind it.
                floatLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                floatLayoutParams.format = PixelFormat.TRANSLUCENT;
                floatLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                DisplayConfig.Rect2 bounds = displayConfig.bounds;
                floatLayoutParams.x = bounds.left;
                floatLayoutParams.y = bounds.top;
                // right and bottom are used as width and height, not as edges: bounds of left 20,
                // top 100, right 320, bottom 180 give a 320 by 180 window at x 20, y 100.
                floatLayoutParams.width = bounds.right;
                floatLayoutParams.height = bounds.bottom;
                try {
                    if (videoPlayer!=null) {
                        // The player is detached from this view, the float controller is shown as
                        // an overlay, and the player is then inserted beneath its controls.
                        removeView((View) videoPlayer);
                        windowManager.addView(floatController, floatLayoutParams);
                        floatController.addView((View) videoPlayer, 0, fullLayoutParams);
                    }
                } catch (Exception e) {
                    // On failure, partial work is rolled back: the overlay is removed if it was
                    // added, and the player returns to this view if it has no parent. The switch
                    // is then abandoned with a toast.
                    if (floatController.getParent() != null) {
                        windowManager.removeView(floatController);
                    }
                    if (((View) videoPlayer).getParent() == null && originalLayoutParams != null) {
                        addView((View) videoPlayer, 0, originalLayoutParams);
                    }
                    Toast.makeText(getContext(), "悬浮播放失败", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Reached only when none of the early returns above abandoned the switch.
            displayMode = mode;
        }

        @Override
        public void exitDisplayMode(final int mode) {
            switch (mode) {
                case 2:
                    // The cast requires the view's context to be an Activity.
                    Activity context = (Activity) getContext();
                    // Depending on AppUtils.isPortrait, this either requests portrait orientation
                    // or delegates to the activity's back handling.
                    if (AppUtils.isPortrait(context)) {
                        context.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        context.onBackPressed();
                    }
                    break;
                case 3:
                    // switchDisplayMode(1) and onFloatClosed run only when a listener is registered.
                    // Without one, the float window is removed but displayMode stays 3.
                    windowManager.removeView(floatController);
                    if (listener!=null) {
                        switchDisplayMode(1);
                        listener.onFloatClosed();
                    }
                    break;
                case 1:
                    // Stops the player, then finishes the activity stored by setActivity.
                    stopVideo();
                    activity.finish();
                    break;
            }
        }

        @Override
        public void setMuted(boolean isMute) {

        }

        @Override
        public void sendPraiseCount(int count) {
            // Praise counts are forwarded to the host; with no listener they are dropped.
            if (listener!=null)listener.onPraiseSent(count);
        }

        @Override
        public void setScaleType(int scaleType) {

        }

        @Override
        public void backToLive() {
            if (listener!=null)listener.onBackToLive();
        }

        @Override
        public long getViewerCount() {
            return tvNum;
        }

        @Override
        public long getLiveTime() {
            return time;
        }

        @Override
        public long getPraiseCount() {
            return praiseNum;
        }

        @Override
        public void moveFloatWindow(int x, int y) {
            // Overwrites the float window position and reapplies it; needs the params and window
            // manager created when float mode was entered.
            floatLayoutParams.x = x;
            floatLayoutParams.y = y;
            windowManager.updateViewLayout(floatController, floatLayoutParams);
        }

        @Override
        public void stopPlayback() {
            // Acts only for source type 2; for other types the request is ignored.
            if (videoPlayer!=null&&sourceType==2) {
                videoPlayer.stopPlayback();
            }
        }

        @Override
        public void replay() {
            if (videoPlayer!=null&&sourceType==2) {
                // Replays by setting the stored path again, and only for source type 2.
                videoPlayer.setVideoPath(videoPath);
            }
        }

        @Override
        public void onShareClick() {

        }
    };

    // 1 横屏, 2 竖屏
    @SuppressLint("SourceLockedOrientationActivity")
    private void setScreenOrientation(int orientation) {
        // Acts only when the stored context is an Activity: 1 requests landscape, 2 requests
        // portrait, and other values are ignored.
        if (context instanceof Activity) {
            switch (orientation) {
                case 1:
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case 2:
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
            }
        }
    }

    /**
     * 开始播放
     *
     * @param videoPath 视频地址
     * @param autoPlay  是否自动开始
     * @param type      类型
     */
    public void startPlayback(String videoPath, boolean autoPlay, int type) {
        // The path, autoPlay flag and type are kept for replay, the prepared listener and network
        // recovery. Any exception from registering the receiver is swallowed.
        if (videoPlayer != null) {
            this.videoPath = videoPath;
            this.autoPlay = autoPlay;
            this.sourceType = type;
            videoPlayer.setVideoPath(videoPath);
            loadingView.setVisibility(VISIBLE);
            try {
                context.registerReceiver(networkReceiver, connectivityFilter);
            } catch (Exception e) {
            }
            networkAvailable = true;
        }
    }

    /**
     * Runs from recordProgress and from message 1, one second after a disconnect broadcast.
     * Example: a disconnect sets both flags false. If the handler fires while still offline,
     * playback stops, the player is detached and the error view is shown. If a later
     * recordProgress arrives after reconnect, networkConnected is true and wasNetworkConnected is
     * false, so the path is simply set again.
     */
    void handleNetworkError() {
        if (networkConnected && !wasNetworkConnected) {
            videoPlayer.setVideoPath(videoPath);
        } else {
            stopVideo();
            loadingView.setVisibility(GONE);
            // The player is detached here; reload is what puts it back.
            removeView((View)videoPlayer);
            errorView.setVisibility(VISIBLE);
            if (!NetworkUtil.isNetworkAvailable(context)) {
                networkAvailable = false;
            }
        }
    }

    /**
     * Reverses the error state: loading is shown, the error view hidden, and the player
     * re-inserted at index 0 with originalLayoutParams. resume then re-registers the receiver.
     */
    public void reload() {
        loadingView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
        addView((View)videoPlayer, 0, originalLayoutParams);
        smallController.setBottomVisible(true);
        resume();
    }

    /**
     * Re-registers the connectivity receiver, swallowing any exception, and calls suspendPlayback
     * on the player. The prepared listener calls this when autoPlay is set.
     */
    public void resume() {
        if (videoPlayer != null) {
            try {
                context.registerReceiver(networkReceiver, connectivityFilter);
            } catch (Exception e) {
            }
            networkAvailable = true;
            videoPlayer.suspendPlayback();
        }
    }

    public void showLoading(boolean show) {
        if (show) {
            loadingView.setVisibility(VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
        // The small controller's bottom bar follows the loading state.
        smallController.setBottomVisible(show);
    }

    public void setTvNum(long tvNum) {
        this.tvNum = tvNum;
        // Only the small controller is told to refresh; the value also reaches controllers through
        // getViewerCount.
        smallController.updatePeopleCount();
    }

    public void setTime(long time) {
        this.time = time;
        // Only the small controller is told to refresh; the value also reaches controllers through
        // getLiveTime.
        smallController.updateLiveTimer();
    }

    public void setPariseNum(long praiseNum) {
        this.praiseNum = praiseNum;
        // Praise is pushed only to the full-screen controller. switchDisplayMode(2) pushes the current
        // value when full screen is entered.
        if(displayMode== 2){
            largeController.setPraise(praiseNum);
        }
    }

    public void pause() {
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
        }
    }

    public void setAspectRatio(int ratio) {
        if (videoPlayer != null) {
            videoPlayer.setAspectRatio(ratio);
        }
    }


    public void releasePlayer() {
        if (videoPlayer != null) {
            videoPlayer.resetPlayer();
        }
    }

    public void setLiveFinish(boolean isFinish) {
        liveFinished = isFinish;
    }

    /**
     * Host entry for mode changes. Mode 1 goes straight through the controller callback. Mode 3
     * first notifies onFloatHidden and then attempts float mode. Any other value, including 2, is
     * ignored here.
     */
    public void changeDisplayMode(int mode) {
        if (mode == 1) {
            PlaybackCallback callback = controllerCallback;
            if (callback != null) {
                callback.switchDisplayMode(1);
            }
        } else if (mode == 3) {
            LivePlayerListener playerListener = listener;
            if (playerListener != null) {
                playerListener.onFloatHidden();
            }
            PlaybackCallback callback = controllerCallback;
            if (callback != null) {
                callback.switchDisplayMode(3);
            }
        }
    }


    /**
     * Maps player stats callbacks to play states: 1 on recordEvent, 2 on recordEventWithRange with
     * loading shown, and 4 on the progress, error-with-range and value events.
     */
    private void initPlayerListeners(final VideoPlayerControl player) {
        player.addStatsListener(new PlayStatsListener() {
            @Override
            public void recordBuffer(String buffer, long durationInMills, long id) {

            }

            @Override
            public void recordComplete(String s) {

            }

            @Override
            public void recordError(String error) {
                if (sourceType == 2) {
                    boolean finished = liveFinished;
                }
            }

            @Override
            public void recordEventWithRange(String event, long start, long end) {
                loadingView.setVisibility(VISIBLE);
                updatePlayState(2);
            }

            @Override
            public void recordEvent(String event) {
                updatePlayState(1);
            }

            @Override
            public void recordProgress(String event, long start, long end) {
                updatePlayState(4);
                // Every progress event also runs the network check, which reloads the path after a
                // recovered outage or shows the error view otherwise.
                handleNetworkError();
            }

            @Override
            public void recordErrorWithRange(String media, long milliseconds, long id) {
                updatePlayState(4);
            }

            @Override
            public void recordEventWithValue(String event, long duration) {
                updatePlayState(4);
                try {
                    // Any exception from unregistering, such as for a receiver that was never
                    // registered, is swallowed.
                    context.unregisterReceiver(networkReceiver);
                } catch (Exception e) {
                }
            }

            @Override
            public void recordErrorWithValue(String event, long duration) {
                // Hides loading, shows the small controller with its bottom bar, and schedules
                // message 2, which hides that controller after 5 s if still in mode 1.
                loadingView.setVisibility(GONE);
                smallController.show();
                smallController.setBottomVisible(true);
                handler.sendEmptyMessageDelayed(2,5000);
            }
        });
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts on prepare only when startPlayback asked for autoPlay.
                if (autoPlay) {
                    resume();
                }
            }
        });
    }


    public void stopVideo() {
        if (videoPlayer != null) {
            videoPlayer.stopPlayback();
        }
    }

    /**
     * Message 1 rechecks connectivity one second after a disconnect broadcast; any other message
     * auto-hides the small controller in mode 1. The no-argument Handler constructor binds it to
     * the looper of the constructing thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                if (!networkConnected) {
                    handleNetworkError();
                }
            }else {
                if (displayMode==1) {
                    smallController.hide();
                }
            }
        }

    };
    /**
     * Example: a broadcast with no network sets both flags false and posts message 1; a later
     * broadcast with network sets only networkConnected back to true.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                networkConnected = false;
                wasNetworkConnected=false;
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                networkConnected = true;
            }
        }
    };

    private void updatePlayState(int playState) {
        this.playState = playState;
        // Both fixed controllers receive every state, whichever one is currently attached.
        smallController.setPlayState(playState);
        largeController.setPlayState(playState);

    }

    public void setLivePlayerViewCallback(LivePlayerListener callback) {
        listener = callback;
    }

    public boolean isPlaying() {
        return playState == 1;
    }

    //  是否开启了悬浮窗权限
    private boolean checkOverlayPermission(Context context, int OP_SYSTEM_ALERT_WINDOW) {
        // Below KITKAT the permission is treated as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int result;
            try {
                // checkOp is reached by reflection with the Binder calling uid. If lookup or
                // invocation throws, the exception is printed and the method returns true.
                Method m = AppOpsManager.class.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                result = (Integer) m.invoke(manager, OP_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
                if (result != AppOpsManager.MODE_ALLOWED) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return true;
        }
        return true;
    }

    private void checkActivityContext(boolean isFullScreen) {
        Context contextA = getContext();
        if (contextA instanceof Activity) {
            Activity activity = (Activity) contextA;
        }
    }

    public PlaybackCallback getControllerCallback() {
        return controllerCallback;
    }

    /**
     * Hides both controllers and the loading and error views, detaches and stops the player, and
     * unregisters the receiver, swallowing any exception from that call.
     */
    public void release() {
        largeController.hide();
        smallController.hide();
        // The field is static, so this flag is set for the whole process, not just for this view.
        VideoDataFetcher.sRetryAllowed = true;
        loadingView.setVisibility(GONE);
        removeView((View)videoPlayer);
        errorView.setVisibility(GONE);
        stopVideo();
        try {
            context.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * With a null parent, LayoutInflater returns the inflated root unattached, so the caller adds
     * it itself.
     */
    static final View inflatePlayerLayout(LayoutInflater inflater, int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent);
    }

    static final View inflateProgressLayout(LayoutInflater inflater, int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent);
    }
    static final View inflateErrorLayout(LayoutInflater inflater, int layoutId, ViewGroup parent) {
        return inflater.inflate(layoutId, parent);
    }

    /**
     * These overloads take an AspectJ JoinPoint but ignore it and the view, and forward to the
     * plain wrappers above.
     */
    static final View inflatePlayerLayout(LivePlayerView view, LayoutInflater inflater, int layoutId, ViewGroup parent, org.aspectj.lang.JoinPoint joinPoint) {
        return inflatePlayerLayout(inflater, layoutId, parent);
    }

    static final View inflateProgressLayout(LivePlayerView view, LayoutInflater inflater, int layoutId, ViewGroup parent, org.aspectj.lang.JoinPoint joinPoint) {
        return inflateProgressLayout(inflater, layoutId, parent);
    }

    static final View inflateErrorLayout(LivePlayerView view, LayoutInflater inflater, int layoutId, ViewGroup parent, org.aspectj.lang.JoinPoint joinPoint) {
        return inflateErrorLayout(inflater, layoutId, parent);
    }

    /**
     * Host callbacks; each call made from this class is skipped when no listener has been set.
     */
    public interface LivePlayerListener {
        void onBackToLive();

        void onFloatClosed();

        void onPlayerExit();

        void onPlayerRetry();

        void onEnterFullScreen();

        void onExitFullScreen();

        void onPraiseSent(int count);

        void onFloatHidden();
    }

}
