/*
 * Shows a mini play bar that mirrors the shared XmPlayerManager. On its first global layout each
 * instance looks up its child views and adds a weak reference to itself to a static set. On the
 * next main-loop turn it reads the player status to pick its visibility, and a status listener
 * then keeps title, cover, description, progress and close-button state in step. Taps on lesson or
 * book tracks fetch a detail and pass an authorization check before playing or opening the detail
 * screen. A static flag shared by every instance gates both global showing and swipe animations.
 */
package com.ximalaya.kidknowledge.widgets.playbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.service.record.MainAudioService;
import com.ximalaya.kidknowledge.service.record.PlayRecordBinderMaster;
import com.ximalaya.kidknowledge.utils.DpConverter;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper;
import com.ximalaya.kidknowledge.widgets.PlayBtnView;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 横向播放条, 随播放器状态显示或隐藏
 */
public class PlayHorizontalLayout extends RelativeLayout implements View.OnClickListener, PlayBarVisibility {
    ///////////////////// 上下滑动隐藏控制 //////////////////////////

    // 方便管理
    private static Set<WeakReference<PlayHorizontalLayout>> instances;

    static {
        // Entries are added in setup and removed in onDetachedFromWindow. Weak references let a
        // collected layout show up as null, which setGlobalShow skips.
        instances = new HashSet<>();
    }

    // 记录触摸事件的起始Y坐标
    private float touchStartY;
    // 是否正在拖拽
    private boolean isDragging;
    // 滑动阈值
    public static final int swipeThreshold = DpConverter.INSTANCE.dpToPxRounded(MainApplication.getInstance().getApplicationContext(), 20);

    /**
     * Static, so shared by all instances. It is set when a track is resumed, started or switched,
     * and cleared on stop, when nothing can be resumed, or by setGlobalShow(false). While it is
     * false, animateVisibility does nothing.
     */
    private static boolean playBarGlobalShow = false;

    public boolean getPlayBarGlobalShow() {
        return playBarGlobalShow;
    }

    @Override
    public void setGlobalShow(boolean global) {
        if (instances == null || instances.size() == 0) {
            return;
        }
        if (!global) {
            playBarGlobalShow = false;
            for (WeakReference<PlayHorizontalLayout> instance : instances) {
                PlayHorizontalLayout layout = instance.get();
                if (layout == null) {
                    continue;
                }
                // Each live layout is hidden, but its inner bar is reset to visible so it
                // reappears intact the next time the layout is shown.
                layout.setVisibility(View.GONE);
                if (layout.views != null) {
                    layout.views.showPlayBar();
                }
            }
        }
    }

    public PlayHorizontalLayout(Context context) {
        super(context);
        init();
    }

    public PlayHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayHorizontalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * setup's findViewById calls need the children in place, so it waits for the first global
     * layout. INVISIBLE keeps the layout's space while hiding it until refreshState picks a state.
     */
    public void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        setVisibility(View.INVISIBLE);
    }

    /**
     * Assigned in refreshState; the click and permission paths read it.
     */
    XmPlayerManager playerManager;
    PlayBarViews views = null;
    WeakReference<PlayHorizontalLayout> selfRef = null;

    /**
     * Removing the layout listener makes this run once; otherwise every layout pass would add
     * another distinct weak reference and rebuild the views.
     */
    private void setup() {
        selfRef = new WeakReference<>(this);
        instances.add(selfRef);

        views = new PlayBarViews();
        views.setPlayClickListener(this);
        this.setOnClickListener(this);

        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

    }

    /**
     * 恢复上次退出时的播放状态
     */
    private boolean resumeCurrentSound(boolean play) {
        // Casts the current sound to Track. When one exists it shows the inner bar, binds it and
        // raises the global flag, and returns true. With play set, it waits 500 ms on the main
        // looper, then plays and collapses. refreshState passes false, so that path only restores
        // the display.
        Track track = (Track) playerManager.getCurrSound(false);
        if (track != null) {
            views.setPlayBarVisibility(View.VISIBLE);
            bindTrack(track);
            playBarGlobalShow = true;
            if (play) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playerManager.play();
                        views.collapse();
                    }
                }, 500);
            }
            return true;
        }
        return false;
    }

    public void refreshState() {
        playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
        playerManager.addPlayerStatusListener(playerStatusListener);
        // Registering the listener here rather than in setup ties it to the first refresh;
        // onDetachedFromWindow removes it.
        int status = playerManager.getPlayerStatus();
        // Any status in this list tries to resume the current sound. Any other value, for example
        // 4 or 7, clears the flag and hides the bar.
        if (status == 0 || status == 1 || status == 2 || status == 3 || status == 5
                || status == 6 || status == 8 || status == 9) {
            //显示播放界面
            boolean showAuto = resumeCurrentSound(false);
            if (!showAuto) {
                playBarGlobalShow = false;
            }
            // A playing player always shows the bar. A paused one shows it only if
            // resumeCurrentSound found a track and raised the flag.
            if (playerManager.isPlaying()) {
                setVisibility(View.VISIBLE);
                views.setPlayingState(true);
            } else {
                views.setPlayingState(false);
                if (!playBarGlobalShow) {
                    setVisibility(View.GONE);
                } else {
                    setVisibility(View.VISIBLE);
                }
            }
        } else {
            //隐藏
            playBarGlobalShow = false;
            setVisibility(View.GONE);
        }
    }

    /**
     * Posting defers refreshState until after the current layout pass. The post is skipped if the
     * hosting Activity is destroyed, finishing or restricted. A non-Activity context still
     * refreshes.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            setup();
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (getContext() != null && getContext() instanceof Activity) {
                        Activity activity = (Activity) getContext();
                        if (activity.isDestroyed() || activity.isFinishing() || activity.isRestricted()) {
                            return;
                        }
                    }
                    refreshState();
                }
            });
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (selfRef != null) {
            instances.remove(selfRef);
        }
        XmPlayerManager.getInstance(MainApplication.getInstance()).removePlayerStatusListener(playerStatusListener);
    }

    IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            // Clears any loading spinner, slides the close button away and makes the bar globally
            // visible.
            views.playButton.setLoading(false);
            views.collapse();
            views.showPlayBar();
            playBarGlobalShow = true;
            setVisibility(View.VISIBLE);
        }

        @Override
        public void onSoundPlayComplete() {
            // Forces the ring to full at completion and brings the close button back.
            views.setProgress(100);
            views.expand();
            if (TextUtils.isEmpty(views.getDesc())) {

            }
        }

        @Override
        public void onPlayPause() {
            views.expand();

        }

        @Override
        public void onPlayStop() {

            // Hides the bar but resets the inner bar to visible, matching what
            // setGlobalShow(false) does.
            playBarGlobalShow = false;
            setVisibility(View.GONE);
            views.showPlayBar();
        }

        @Override
        public void onSoundPrepared() {

        }

        @Override
        public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
            // Visibility and the flag are set even when the new model is null; only binding is
            // skipped. The second argument is the one bound.
            views.playButton.setLoading(false);
            setVisibility(View.VISIBLE);
            playBarGlobalShow = true;
            if (playableModel1 == null) {
                return;
            }
            bindTrack((Track) playableModel1);
        }

        @Override
        public void onBufferingStart() {
            views.playButton.setLoading(true);
        }

        @Override
        public void onBufferingStop() {
            views.playButton.setLoading(false);
        }

        @Override
        public void onBufferProgress(int i) {

        }

        @Override
        public void onPlayProgress(int i, int i1) {
            // Passes both values unchanged; bindTrack feeds the same method milliseconds for both.
            updateProgress(i, i1);
        }

        @Override
        public boolean onError(XmPlayerException e) {
            views.playButton.setLoading(false);
            views.expand();
            return false;
        }
    };

    public void bindTrack(Track track) {
        // Lesson tracks with an album use the album's title and small cover instead of the track
        // cover. Book tracks get a fixed label. Other kinds get an empty album part.
        String coverUrl = track.getCoverUrlSmall();
        views.setTitle(track.getTrackTitle());
        // getDuration is formatted as seconds here and multiplied by 1000 below, so it is in
        // seconds while getLastPlayedMills is in milliseconds. Example: 30000 ms played of a 120 s
        // track gives 30000 * 100 / 120000 = 25 percent.
        String daStr = TextFormatUtils.formatDuration(track.getDuration(), TimeUnit.SECONDS);
        String album = "";
        if ("lesson".equals(track.getKind())) {
            if (track.getAlbum() != null) {
                album = track.getAlbum().getAlbumTitle();
                coverUrl = track.getAlbum().getCoverUrlSmall();
            }
        } else if ("book".equals(track.getKind())) {
            album = "讲书馆";
        }

        views.loadCover(coverUrl);
        // Description is the formatted duration, four spaces, then the album text or nothing.
        views.setDesc(daStr + "    " + (TextUtils.isEmpty(album) ? "" : album));
        updateProgress(track.getLastPlayedMills(), track.getDuration() * 1000);
    }

    private void updateProgress(int play, int max) {
        // Computed in double and truncated by the int cast. Example: 59999 of 120000 gives 49.99,
        // shown as 49.
        views.setProgress((int) (play * 100d / max));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vol_player:
                Log.d("onClick", views.playButton.getPlayStatus() + "----" + playerManager.getPlayerStatus());
                // Either the button reporting STATE_PAUSED or the player reporting status 2 routes
                // through the permission check; anything else pauses.
                if (views.playButton.getPlayStatus() == PlayBtnView.PlayStatusListener.STATE_PAUSED || playerManager.getPlayerStatus() == 2) {
                    // Resuming goes through checkPermissionThen, so lesson and book tracks play
                    // only after a detail fetch and an authorization pass.
                    checkPermissionThen(() -> {
                        playCurrent();
                    });
                } else {
                    playerManager.pause();
                    views.expand();
                }
                break;
            case R.id.tv_icon_close:
                // stopPlayback also hides every other registered layout.
                stopPlayback();
                break;
            case R.id.v_play_bar_layout:
            // This numeric id shares the bar's branch.
            case 2131298185:
                // When paused, opening the detail screen waits on the same permission check. For
                // kinds other than lesson and book, that check plays the track instead of opening
                // the screen. While playing, the screen opens at once.
                if (views.playButton.getPlayStatus() == PlayBtnView.PlayStatusListener.STATE_PAUSED || playerManager.getPlayerStatus() == 2) {
                    checkPermissionThen(() -> {
                        openAudioDetail();
                    });
                } else {
                    Uri cUri = Uri.parse("bily://audio_detail");
                    Intent i = new Intent(Intent.ACTION_VIEW, cUri);
                    // NEW_TASK is required because startActivity is called on the Application
                    // context, not an Activity.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainApplication.getInstance().startActivity(i);
                }
                break;
            default:
                break;
        }
    }

    private void playCurrent() {
        playerManager.play();
        views.collapse();
    }

    private void openAudioDetail() {
        // Turns off the spinner that checkPermissionThen switched on, since this path does not
        // start playback.
        views.playButton.setLoading(false);
        Uri cUri = Uri.parse("bily://audio_detail");
        Intent i = new Intent(Intent.ACTION_VIEW, cUri);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getInstance().startActivity(i);
    }

    private void checkPermissionThen(PermissionCallback callback) {
        // An empty playlist or an out-of-range index returns silently, before any spinner is
        // shown, and the callback never runs.
        if (playerManager.getPlayList() == null || playerManager.getPlayList().size() == 0
                || playerManager.getCurrentIndex() >= playerManager.getPlayListSize() || playerManager.getCurrentIndex() < 0) {
            return;
        }
        Track track = (Track) playerManager.getPlayList().get(playerManager.getCurrentIndex());
        // The spinner stays on until the async detail callback either runs the action or clears
        // it.
        views.playButton.setLoading(true);

        if ("lesson".equals(track.getKind())) {
            PermissionHelper.fetchLessonDetail(track.getDataId(),
                    new PermissionHelper.LessonDetailCallback() {
                        @Override
                        public void onCallBack(LessonDetailBean lessonDetailBean) {
                            // A missing response or empty data, a failed authorization and a fetch
                            // error each end with the spinner off and the callback not run.
                            if (lessonDetailBean == null || lessonDetailBean.data == null) {
                                views.playButton.setLoading(false);
                                return;
                            }
                            // Authorization is checked against the application's current top
                            // Activity, not the one hosting this layout.
                            if (!VipTools.checkAuthForLesson(MainApplication.getInstance().getTopActivity(), lessonDetailBean.data)) {
                                views.playButton.setLoading(false);
                                return;
                            }
                            if (callback != null) {
                                callback.callBack();
                            }
                        }

                        @Override
                        public void onError() {
                            views.playButton.setLoading(false);
                        }
                    });
        } else if ("book".equals(track.getKind())) {
            PermissionHelper.fetchBookDetail(track.getDataId(),
                    new PermissionHelper.BookDetailCallback() {
                        @Override
                        public void onCallBack(BookDetailBean bookDetail) {
                            if (bookDetail == null || bookDetail.data == null) {
                                views.playButton.setLoading(false);
                                return;
                            }
                            if (!VipTools.checkAuthForBook(MainApplication.getInstance().getTopActivity(), bookDetail.data)) {
                                views.playButton.setLoading(false);
                                return;
                            }
                            if (callback != null) {
                                callback.callBack();
                            }
                        }

                        @Override
                        public void onError() {
                            views.playButton.setLoading(false);
                        }
                    });
        } else {
            // Other kinds skip the fetch and play directly, ignoring the callback.
            playerManager.play();
            views.collapse();
        }
    }

    public void stopPlayback() {
        // Order matters. The flag is cleared and the inner bar restored before
        // setGlobalShow(false) hides every registered layout. Then the audio service and the play
        // record are reset, the record only if the playrecord service exists.
        playerManager.stop();
        playBarGlobalShow = false;
        views.showPlayBar();
        setGlobalShow(false);

        MainAudioService.getInstance().onPlayStop();
        MainAudioService.getInstance().resetPlay();
        PlayRecordBinderMaster playRecordBind = (PlayRecordBinderMaster) MainApplication.getInstance().getService("playrecord");
        if (playRecordBind != null) {
            playRecordBind.resetPlayRecord();
        }

        // Also hides a layout that never ran setup and so is not in the shared set.
        setVisibility(View.GONE);
    }

    /**
     * @param event 手势事件
     */
    public void handleSwipe(MotionEvent event) {
        // 手指按下
        switch (event.getAction()) {
            // DOWN does nothing; the start point is taken on the first MOVE and held until UP.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    touchStartY = event.getRawY();
                    isDragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // 手指抬起
                if (isDragging) {
                    isDragging = false;
                    float touchEndY = event.getRawY();
                    // Example with a 60 px threshold: start 800, end 700 gives +100, which slides
                    // the bar out. End 900 gives -100, which slides it in. Anything within ±60
                    // does nothing.
                    if (touchStartY - touchEndY > swipeThreshold) {
                        animateVisibility(View.INVISIBLE);
                    } else if (touchStartY - touchEndY < -swipeThreshold) {
                        animateVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }


    /**
     * Action run only after the detail fetch and authorization succeed.
     */
    private interface PermissionCallback {
        void callBack();
    }

    ///////////////////// 上下滑动隐藏控制 //////////////////////////
    //--------------逻辑控制---------------
    boolean shown = false;
    /**
     * shown starts false, so a hide request does nothing until a show request has animated the bar
     * in.
     */
    boolean hasShown = false;

    /**
     * Returns this for chaining. It does nothing while the view is disabled or the global flag is
     * false, and animates only when the requested state differs from shown. The view's visibility
     * property is never changed here.
     */
    public View animateVisibility(int visible) {
        if (!hasShown && getVisibility() == View.VISIBLE) {
            hasShown = true;
        }
        if (!this.isEnabled() || !getPlayBarGlobalShow()) {
            return this;
        }
        if (visible == View.VISIBLE && !shown) {
            shown = true;
            // Slides up from one view height below while fading from 0 to 1 alpha over 500 ms. The
            // hide branch runs the reverse.
            ObjectAnimator yAnim = ObjectAnimator.ofFloat(this, "translationY", this.getHeight(), 0);
            ObjectAnimator al = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
            AnimatorSet set = new AnimatorSet();
            set.play(yAnim).with(al);
            set.setDuration(500);
            set.start();
        } else if ((visible == View.INVISIBLE || visible == View.GONE) && shown) {
            shown = false;
            ObjectAnimator yAnim = ObjectAnimator.ofFloat(this, "translationY", 0, this.getHeight());
            ObjectAnimator al = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
            AnimatorSet set = new AnimatorSet();
            set.play(yAnim).with(al);
            set.setDuration(500);
            set.start();
        }
        return this;
    }


    //---------------封装界面元素------------------
    class PlayBarViews {
        private PlayBtnView playButton;
        private TextView titleView;
        private TextView descView;
        private ImageView coverView;
        private View closeView;
        private View contentView;
        private View playingWrap;
        private View playBar;

        /**
         * Built in setup once the children exist. The close button is wired to the outer onClick,
         * which routes its id to stopPlayback.
         */
        PlayBarViews() {
            playButton = findViewById(R.id.vol_player);
            titleView = findViewById(R.id.vol_title);
            descView = findViewById(R.id.vol_desc);
            coverView = findViewById(R.id.vol_cover);
            playingWrap = findViewById(R.id.vol_playingWrap);
            playBar = findViewById(R.id.vol_playBar);
            contentView = findViewById(R.id.layout_content);
            closeView = findViewById(R.id.tv_icon_close);
            closeView.setOnClickListener(PlayHorizontalLayout.this);
        }

        /**
         * Anything other than VISIBLE, including INVISIBLE, becomes GONE.
         */
        void setPlayBarVisibility(int v) {
            if (v == VISIBLE) {
                playBar.setVisibility(VISIBLE);
            } else {
                playBar.setVisibility(GONE);
            }
        }

        void showPlayBar() {
            setPlayBarVisibility(VISIBLE);
        }

        void setTitle(String title) {
            titleView.setText(title);
        }

        void setDesc(String desc) {
            descView.setText(desc);
        }

        String getDesc() {
            return descView.getText().toString();
        }

        /**
         * Loads only when the context is an Activity that BaseActivity reports active.
         * Glide.with(activity) ties the request to that Activity's lifecycle, and a color
         * placeholder shows until the image arrives.
         */
        void loadCover(String coverUrl) {
            Activity activity = null;
            if (getContext() instanceof Activity) {
                activity = (Activity) getContext();
            }
            if (activity == null) {
                return;
            }
            if (coverView == null || !BaseActivity.isActive(activity)) {
                return;
            }
            Glide.with(activity).load(coverUrl).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.color_e8e8e8)).into(coverView);
        }

        void setPlayClickListener(OnClickListener onClickListener) {
            playButton.setOnClickListener(onClickListener);
        }

        void setProgress(int play) {
            // Expects a percentage; both callers pass values computed by updateProgress except the
            // fixed 100 at completion.
            playButton.setProgress(play);
        }

        void collapse() {
            // The slide runs only while the close button is VISIBLE. Content moves left by the
            // button's width as the button fades out, then the button is marked INVISIBLE. The
            // play button starts in either case.
            if (closeView.getVisibility() == View.VISIBLE) {
                ObjectAnimator xAnim = ObjectAnimator.ofFloat(contentView, "translationX", 0, -closeView.getWidth());
                ObjectAnimator al = ObjectAnimator.ofFloat(closeView, "alpha", 1f, 0f);
                AnimatorSet set = new AnimatorSet();
                set.play(xAnim).with(al);
                set.setDuration(500);
                set.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        closeView.setVisibility(INVISIBLE);
                    }
                });
                set.start();
            }
            playButton.start();
        }

        void expand() {
            playButton.pause();
            // With the close button already visible and the button paused, the slide-in is skipped
            // so it does not repeat.
            if (closeView.getVisibility() == View.VISIBLE && playButton.getPlayStatus() == PlayBtnView.PlayStatusListener.STATE_PAUSED) {
                return;
            }
            closeView.setVisibility(View.VISIBLE);
            // Content slides back from minus the close button's width to 0 while the button fades
            // in. Visibility is set before, at start and at end, so the button stays visible even
            // if the animation is cut short.
            ObjectAnimator xAnim = ObjectAnimator.ofFloat(contentView, "translationX", -closeView.getWidth(), 0f);
            ObjectAnimator al = ObjectAnimator.ofFloat(closeView, "alpha", 0f, 1f);
            AnimatorSet set = new AnimatorSet();
            set.play(xAnim).with(al);
            set.setDuration(500);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    closeView.setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    closeView.setVisibility(VISIBLE);
                }
            });
            set.start();
        }

        /**
         * Switches immediately with no animation. The playing side uses GONE, so a later collapse
         * sees a non-visible button and skips its slide.
         */
        void setPlayingState(boolean isPlaying) {
            if (isPlaying) {
                closeView.setVisibility(GONE);
                playButton.start();
            } else {
                closeView.setVisibility(VISIBLE);
                playButton.pause();
            }
        }
    }

}
