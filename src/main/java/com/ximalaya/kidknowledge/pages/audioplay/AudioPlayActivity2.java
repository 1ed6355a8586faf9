/*
 * Runs the full-screen audio player for a single lesson or book. parseIntent decides the resource
 * type and ids, either from the launch extras or from the sound the shared XmPlayerManager is
 * already playing; then onCreate builds the views and calls presenter.start(). After that,
 * presenter and player callbacks drive the screen: progress, buffering, sound switches, lesson or
 * book details, playlist pages and download state. Most handlers read the same mutable fields,
 * chiefly resourceType, the three ids, playList and the anti-cheat values maxPlayLoc, progressRate
 * and antiCheat. The speed and sleep-timer dialogs hand their choices back through two LiveData
 * fields observed in onCreate, and the presenter must be supplied through setPresenter before
 * onCreate reaches presenter.start().
 */
package com.ximalaya.kidknowledge.pages.audioplay;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.umeng.socialize.media.UMWeb;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseNoToolbarLoaderActivity;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.IContentBean;
import com.ximalaya.kidknowledge.bean.MediaType;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.bean.usercommon.ResourceType;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.bean.usertrack.helper.TrackHelper;
import com.ximalaya.kidknowledge.pages.HaiBaoActivity;
import com.ximalaya.kidknowledge.pages.LoadingFragment;
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment;
import com.ximalaya.kidknowledge.pages.audioplay.viewmodel.AudioPlayViewModel;
import com.ximalaya.kidknowledge.pages.batchdownload.BatchDownloadActivity;
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment;
import com.ximalaya.kidknowledge.pages.coursealbum.AppBarStateListener;
import com.ximalaya.kidknowledge.pages.share.ShareDialogFragment;
import com.ximalaya.kidknowledge.pages.usercomment.UserCommentManagementFragment;
import com.ximalaya.kidknowledge.pages.usercomment.reply.CommentInputLauncher;
import com.ximalaya.kidknowledge.service.download.DownloadManager;
import com.ximalaya.kidknowledge.service.record.MainAudioService;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.utils.DataCleaner;
import com.ximalaya.kidknowledge.utils.DpConverter;
import com.ximalaya.kidknowledge.utils.OrientationFixer;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.ScrollEndDetector;
import com.ximalaya.kidknowledge.utils.StatusBarUtils;
import com.ximalaya.kidknowledge.utils.TimeFormatter;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker;
import com.ximalaya.kidknowledge.views.DocumentAndCommentFragmentViewPager;
import com.ximalaya.kidknowledge.widgets.ChoosePlayListPopupWindow;
import com.ximalaya.kidknowledge.widgets.ChooseTempoDialog;
import com.ximalaya.kidknowledge.widgets.ChooseTimeDialog;
import com.ximalaya.kidknowledge.widgets.ForbidableSeekBar;
import com.ximalaya.kidknowledge.widgets.TempoView;
import com.ximalaya.kidknowledge.widgets.TimeView;
import com.ximalaya.kidknowledge.widgets.Tempo;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.ViewUtils;
import com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector.utils.ScreenUtils;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.xdcs.upload.ErrorUploadManager;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

public class AudioPlayActivity2 extends BaseNoToolbarLoaderActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, NetWorkErrorFragment.ErrorActionListener, AudioPlayContract.PlaylistView, ShareDialogFragment.ResourceInfoProvider, ShareDialogFragment.ShareDialogListener, CommentInputLauncher.VisibilityListener, DataCleaner.PlayRecordListener {

    /**
     * parseIntent gives this value to tracks whose kind is "lesson", and loadComments and
     * onDataSourceShare map it to the Course resource types.
     */
    public static final int TYPE_BOOK=1000;//课程
    /**
     * parseIntent gives this value to any current track whose kind is not "lesson", and the
     * comment and share code map it to the Book resource types.
     */
    public static final int TYPE_COURSE=1001;//书
    /**
     * Set as lessonType when the current track reports isFiveLession() == 1; with it,
     * refreshPlayState does not request a next page and the playlist popup does not enable
     * load-more.
     */
    public static final int TYPE_FIVE_LESSON=2000;//5节课

    public static final String AUDIO_DETAIL_KEY="audio_detail";

    /**
     * Measured once, when the class loads, from the application context.
     */
    public static final Point screenSize = ScreenUtils.getScreenSize(MainApplication.getInstance());
    /**
     * Horizontal range in pixels across which moveProgressIndicator slides the indicator: screen
     * width minus 50dp, for example 1080 - 150 = 930 at density 3.
     */
    public static final int contentWidth;
    public static final int sideMarginPx;
    /**
     * Static, so the value outlives any one instance; each parseIntent call overwrites it from the
     * "lessonType" extra and may then replace it with TYPE_FIVE_LESSON or 1002.
     */
    public static int lessonType = -1;

    /**
     * These three are static and are written from the lesson detail in recordPageStart;
     * setLessonDetail and the share click read them to decide whether the course may be downloaded
     * or shared.
     */
    public static int corpCourseStatus=0;
    public static int sourceOwnerType=0;
    public static int shelfStatus=0;

    private static final int DEFAULT_LIMIT = 10;


    static {
        contentWidth = screenSize.x - DensityUtils.dp2px(MainApplication.getInstance(), 50.0F);
        sideMarginPx = DensityUtils.dp2px(BaseApplication.getInstance(), 50.0F);
    }

    /**
     * Supplied through setPresenter and used throughout as the presenter, even though its declared
     * type is the view contract.
     */
    private AudioPlayContract.AudioPlayerView presenter;
    public final String TAG = AudioPlayActivity.class.getSimpleName();

    /**
     * Created in onCreate only after parseIntent succeeds; showNetworkError and hideNetworkError
     * do nothing while it is null.
     */
    private @Nullable
    NetWorkErrorFragment.DisplayHelper networkErrorHelper;

    private ImageView coverView;

    private ImageView courseTipView;
    private TextView titleView;
    private TextView subTitleView;
    private TextView likeTextView;
    private TextView praiseNumView;
    private TextView elapsedTimeView, durationView;
    private ImageView preIcon, nextIcon, playIcon, downloadIcon, likeIcon;//上一首，下一首，播放，下载，喜欢
    private ImageView stepForwardIcon, stepBackwardIcon;

    private View indicatorView;
    private View arrowDownView;
    private View placeholderView;
    private RecyclerView recyclerView;
    private View likeLayout, playlistView;
    private View downloadLayout;
    private View toTopView;

    private View innerContainer;
    private TextView lookCourseView;
    private TextView downloadHintView;//下载提示view
    private ForbidableSeekBar seekBar;
    @Nullable
    private TempoView tempoView;
    TimeView timeView;
    /**
     * Stays -1 when parseIntent fails; onDestroy uses that to skip presenter detach and timer
     * cleanup.
     */
    private int resourceType = -1;
    private String title;
    private float ratio;
    private int totalCount;
    private boolean pendingFlag;
    private boolean praised;
    private int praiseCount;
    private TextView hintView, hintView2;
    private long courseId, classPeriodId, bookId;
    /**
     * playList is this screen's own copy of the player's list, while fullPlayList keeps the list
     * object returned by playerManager and is used to restart playback when no sound is current.
     */
    private List playList, fullPlayList;
    private int playListCount;
    /**
     * Position in playList of the item the user picked; onTrackLoaded with code 1 plays this
     * index.
     */
    private int currentIndex;
    private int spareCount;
    private ChoosePlayListPopupWindow playListPopup;
    CountDownTimer countDownTimer;//计时器倒计时

    BaseStatusFragment statusFragment;

    /**
     * touchFlag is set on every ACTION_DOWN while touchAllowed is true, and onProgressChanged
     * clears it after it applies a progress value.
     */
    private boolean touchAllowed = true;
    private boolean touchFlag = false;
    private boolean liked;
    private long lessonDetailId;

    private ImageView shareIcon;//分享按钮

    private LinearLayout praiseLayout;//赞按钮

    private XmPlayerManager playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());

    private boolean trackReady = true;

    /**
     * progressValue holds the last accepted seek bar position in milliseconds, and anti-cheat
     * dragging falls back to it; seekProgress records where the user released the bar.
     */
    int progressValue,seekProgress;
    @Nullable
    private ChooseTempoDialog speedDialog;
    @Nullable
    private ChooseTimeDialog timingDialog;
    /**
     * Lets recordPageStart report the page only once per resume; onResume clears it again.
     */
    private volatile boolean contentBusy = false;

    /**
     * ChooseTempoDialog writes the chosen tempo here, and the observer in onCreate shows it on
     * tempoView.
     */
    private MutableLiveData<Tempo> tempoLiveData = new MutableLiveData<>();
    /**
     * Holds either one of ChooseTimeDialog's count keys (current, two or three tracks) or a number
     * of minutes as decimal text, which the observer in onCreate parses.
     */
    private MutableLiveData<String> timingLiveData = new MutableLiveData<>();

    /**
     * showLoading and hideLoading both take the loading fragment from this holder, whose
     * createValue builds a new LoadingFragment.
     */
    private com.ximalaya.kidknowledge.utils.lazy.WeakReferenceCache<LoadingFragment> loadingFragmentHolder = new com.ximalaya.kidknowledge.utils.lazy.WeakReferenceCache<LoadingFragment>() {
        @Override
        protected LoadingFragment createValue() {
            return newFragment();
        }

        protected LoadingFragment newFragment() {
            return new LoadingFragment();
        }
    };
    private ImageView praiseIcon2;
    /**
     * Read from the "KEY_IS_FROM_ROUTER" extra and returned by isAutoPlay.
     */
    private boolean fromRouter;
    /**
     * When true, the course tip is hidden and tapping the cover does not open the course album.
     */
    private boolean fromProject = false;
    /**
     * Set when appendPlaylist receives an empty page, so refreshPlayState stops asking the
     * presenter for further pages.
     */
    private boolean noMoreLessons = false;
    /**
     * Accumulated in milliseconds from closed intervals only; onStop and page changes add the open
     * interval before onDestroy reports the total.
     */
    private long stayTime=0; //文稿页停留时长
    /**
     * Zero means no interval is being timed, and every place that adds to stayTime checks for
     * this.
     */
    private long stayStartTime=0;
    private @Nullable
    AppBarLayout appBarLayout;
    private @Nullable
    DocumentAndCommentFragmentViewPager documentPager;
    private int currentPageIndex=0;
    /**
     * True once the app bar has collapsed and false again when it is fully expanded; onStart and
     * the page listener use it to decide whether to restart the stay timer.
     */
    private boolean commentVisible=false;
    /**
     * Set right after the first presenter.start() so that the next onNewIntent is ignored instead
     * of starting the presenter a second time.
     */
    boolean skipNextResume=false;
    private double maxPlayLoc=0.0;  //antiCheat为true时当前已经学习到的最大课顺时间，单位，秒。
    private double progressRate = 0.0; //antiCheat为true时当前的进度值，单位，百分比。
    private boolean antiCheat = false; //是否是反作弊课程
    private boolean isVip = false;
    private boolean isFree = false;
    private boolean seekLocked = false;
    /**
     * False after onTrackLoaded reports code 4 or an unknown code; the download button then shows
     * errorMessage instead of downloading.
     */
    private boolean loaded = true;
    private String errorMessage="";
    /**
     * Cleared by setLessonDetail for a corp-owned course that is off the shelf or not in status 1;
     * while false, praise, share and download only show a status toast.
     */
    private boolean canDownload = true;
    /**
     * A value of 1 keeps the square or full-width cover; any other value makes showPlayState and
     * setLessonDetail use a 120dp-wide cover.
     */
    private int bizType = 1;
    /**
     * Set by the previous/next buttons and by onTrackLoaded code 1; from then on, showError only
     * toasts and records the error for later play or download taps.
     */
    private boolean userSwitched = false;
    private boolean hasError = false;
    private String errorText="";
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so the anti-cheat clamp in
     * onProgressChanged applies to drags and not to progress set by the player.
     */
    private boolean tracking = false;
    /**
     * Set when the clamp had to restore progressValue; onStopTrackingTouch then shows a toast
     * instead of passing the seek to the presenter, and resets the flag.
     */
    private boolean firstPlayDrag = false;
    /**
     * Poster and web share data are kept here for ShareDialogFragment, which reads them back
     * through getShareInfo2 and getWebMedia.
     */
    private HaiBaoActivity.HaiBaoInfo posterInfo;
    UMWeb shareWeb;

    @NonNull
    private AudioPlayViewModel getViewModel() {
        return ViewModelProviders.of(this).get(AudioPlayViewModel.class);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs only on API level 26, before super.onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {// 8.0
            OrientationFixer.fixOrientation(this);
        }
        super.onCreate(savedInstanceState);

        // On failure the screen is closed before setContentView, so no views exist; resourceType
        // is still -1, which keeps onDestroy from touching the presenter.
        if (!parseIntent(getIntent())) {
            ToastUtils.messageToast(MainApplication.getInstance(), "参数错误，播放页打开失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The helper works on layout_content, the same container the power and resource error
        // pages use.
        networkErrorHelper = new NetWorkErrorFragment.DisplayHelper(R.id.layout_content, getSupportFragmentManager());

        setContentView(R.layout.activity_audioplay);
        // finish() applies the matching exit animation.
        overridePendingTransition(R.anim.audio_show, 0);

        if (StatusBarUtils.isDarkModeSupported(getWindow())) {
            StatusBarUtils.addStatusBarPlaceholder(this, getResources().getColor(R.color.color_FFFFFFFF));
        }


        lookCourseView = (TextView) findViewById(R.id.look_course);

        tempoView  = findViewById(R.id.voiceTempoView);
        // Adds 8 units on each side to the tap target of the small speed and timer views.
        ViewUtils.expandTouchArea(this, tempoView, 8, 8, 8, 8);
        tempoView.setOnClickListener(this);

        timeView = findViewById(R.id.timingView);
        ViewUtils.expandTouchArea(this, timeView, 8, 8, 8, 8);
        timeView.setOnClickListener(this);

        shareIcon = (ImageView) findViewById(R.id.linearLayoutShare);
        praiseLayout = (LinearLayout) findViewById(R.id.linearLayoutPraise);
        praiseIcon2 = (ImageView) findViewById(R.id.iv_praise_img);
        indicatorView = findViewById(R.id.layout_indicator);
        indicatorContainer = findViewById(R.id.layout_indicator_container);
        contentView = findViewById(R.id.layout_content);
        seekBar = (ForbidableSeekBar) findViewById(R.id.seekbar);
        coverView = (ImageView) findViewById(R.id.cover);
        courseTipView = (ImageView) findViewById(R.id.course_tip);
        elapsedTimeView = (TextView) findViewById(R.id.tv_elapsed_time);
        durationView = (TextView) findViewById(R.id.tv_duration);
        subTitleView = (TextView) findViewById(R.id.tv_sub_title);
        titleView = (TextView) findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);

        preIcon = (ImageView) findViewById(R.id.tv_pre);
        nextIcon = (ImageView) findViewById(R.id.tv_next);
        playIcon = (ImageView) findViewById(R.id.tv_play);

        downloadIcon = (ImageView) findViewById(R.id.tv_download);

        likeIcon = (ImageView) findViewById(R.id.tv_ic_like);
        likeTextView = (TextView) findViewById(R.id.tv_like_text);
        praiseNumView = (TextView) findViewById(R.id.praise_num);
        arrowDownView = findViewById(R.id.tv_ic_arrow_down);
        stepForwardIcon = (ImageView) findViewById(R.id.tv_ic_step_forward);
        stepBackwardIcon = (ImageView) findViewById(R.id.tv_ic_step_backward);

        playlistView = findViewById(R.id.layout_playlist);
        likeLayout = findViewById(R.id.layout_like);
        downloadLayout = findViewById(R.id.layout_download);
        toTopView = findViewById(R.id.to_top);
        downloadHintView = (TextView) findViewById(R.id.tv_download_hint);
        innerContainer = findViewById(R.id.inner_container);
        appBarLayout = findViewById(R.id.appBarLayout);
        documentPager=findViewById(R.id.documentAndCommentFragmentViewPager);



        // fromProject was already set by parseIntent, so the tip can be hidden before any data
        // arrives.
        if (fromProject){
            courseTipView.setVisibility(View.GONE);
        }

        // Observable.just emits the ten views synchronously, and each one gets this activity as
        // its click listener. initViews runs afterwards; because setOnClickListener makes a view
        // clickable, the setEmpty(false) call inside initViews is what leaves the download area
        // unclickable until a download state enables it.
        Observable.just(praiseLayout, shareIcon, toTopView, arrowDownView, playlistView, likeLayout, downloadLayout,stepForwardIcon, stepBackwardIcon, coverView)
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        bindClick((View) o);
                    }

                    private void bindClick(View o) throws Exception {
                        o.setOnClickListener(AudioPlayActivity2.this);
                    }
                })
        ;

        initViews();

        seekBar.setOnSeekBarChangeListener(this);
        // refreshPlayState may call presenter.loadLessonPage, so the presenter has to be set by
        // this point.
        refreshPlayState();

        // Only AudioPlayPresenter2 gets the content listener; it passes the nextLesson argument of
        // each content change to recordPageStart.
        if (presenter instanceof AudioPlayPresenter2) {
            ((AudioPlayPresenter2) presenter).attachView(new AudioPlayPresenter2.ContentListener () {
                @Override
                public void onContentChanged(@Nullable IContentBean lesson, @Nullable IContentBean nextLesson) {
                    recordPageStart(nextLesson);
                }
            });
        }

        // If the player was already buffering when the screen opened, the spinning buffering icon
        // is shown; onBufferingStop, showPlayState and onError later cancel the animation.
        if (PlaybackHelper.isBuffering2()) {
            Glide.with(this)
                    .load(R.drawable.ic_playview_buffering)
                    .into(playIcon);
            playIcon.startAnimation(getLoadingAnimation());
        }

        // The AppBarStateListener below opens a stay interval when the bar first collapses while
        // the document page is selected. It turns the comment fragment's loading state off in
        // every state except EXPANDED, and back on when the bar is expanded, which also clears
        // commentVisible.
        if (appBarLayout!=null) {
            appBarLayout.a(new AppBarStateListener() {
                @Override
                public void onStateChanged(AppBarLayout appBarLayout, int verticalOffset, State state) {
                    UserCommentManagementFragment commentFragment = getCommentFragment();
                    if (state==State.COLLAPSED) {
                        //开始记录停留时间
                        if (currentPageIndex==0 && !commentVisible) {
                            stayStartTime=System.currentTimeMillis();
                        }
                        commentVisible=true;
                    }
                    if (state != State.EXPANDED) {
                        if (commentFragment != null) {
                            commentFragment.setLoadingState(false);
                        }
                    } else {
                        commentVisible=false;
                        if (commentFragment != null) {
                            commentFragment.setLoadingState(true);
                        }
                    }
                }
            });
        }

        // When the document page is scrolled to its end, an article-read event is recorded,
        // labelled "lesson_play" for TYPE_BOOK and "book_play" for TYPE_COURSE.
        if (documentPager != null) {
            documentPager.setDocumentUserTrackCallback(new ScrollEndDetector.OnScrollEndListener() {
                @Override
                public void onScrollEnd() {
                    SimpleTrackHelper instance = SimpleTrackHelper.Companion.getInstance();
                    if (resourceType == TYPE_BOOK) {
                        instance.recordArticleRead("lesson_play", "audio");
                    } else if (resourceType == TYPE_COURSE) {
                        instance.recordArticleRead("book_play", "audio");
                    }
                }
            });
        }

        // The starting page index is captured first, so the listener can ignore selections of the
        // page that is already shown.
        if (documentPager!=null){
            currentPageIndex=documentPager.getViewPager().getCurrentItem();
            documentPager.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    if (i==currentPageIndex){
                        return;
                    }

                    Map<String, String> map = new HashMap<>();

                    map.put("courseId", String.valueOf(courseId));
                    map.put("classPeriodId", String.valueOf(classPeriodId));
                    map.put("bookId", String.valueOf(bookId));
                    map.put("Item", i==0?"文稿":"评论");
                    map.put("currPage", "play");
                    UbtTracker.track(37184, map);

                    currentPageIndex=i;
                    // Page 0 opens a new stay interval; any other page closes the open interval
                    // into stayTime, but only if one is running.
                    if (i == 0) {
                        //开始记录停留时间
                        stayStartTime = System.currentTimeMillis();
                    } else {
                        //结束停留时间
                        if (stayStartTime != 0) {
                            stayTime += System.currentTimeMillis() - stayStartTime;
                            stayStartTime = 0;
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }


        // Book-type content has no course to look at.
        if (resourceType == TYPE_COURSE){
            lookCourseView.setVisibility(View.GONE);
        }


         // Setting skipNextResume right after this start makes the first onNewIntent skip a second
         // start.
         presenter.start();
        skipNextResume=true;


        // Null emissions, and a missing tempoView, are ignored.
        tempoLiveData.observe(this, tempo -> {
            if (tempoView == null) {
                return;
            }
            if (tempo == null) {
                return;
            }
            tempoView.setTempoPlay(tempo);
        });
        timingLiveData.observe(this, timing -> {
            if (timeView == null) {
                return;
            }
            if (timing == null) {
                return;
            }
            // The three count keys select play-count mode: three, two or one track(s) through
            // PlayerController. The wall-clock DataCleaner countdown is stopped, so only one sleep
            // mode runs at a time.
            if (timing.equals(ChooseTimeDialog.Companion.getKeyThreeTimes()) || timing.equals(ChooseTimeDialog.Companion.getKeyTwoTimes()) || timing.equals(ChooseTimeDialog.Companion.getKeyCurrent())) {
                if (playerManager == null) {
                    return;
                }
                // Starts at 1, so the branch for the "current" key only confirms the default.
                int totalDuration = 1;
                if (timing.equals(ChooseTimeDialog.Companion.getKeyThreeTimes())) {
                    totalDuration = 3;
                } else if (timing.equals(ChooseTimeDialog.Companion.getKeyTwoTimes())) {
                    totalDuration = 2;
                } else if (timing.equals(ChooseTimeDialog.Companion.getKeyCurrent())) {
                    totalDuration = 1;
                }
                PlayerController.getInstance().startWithCount(totalDuration);
                restoreTimingRemaining();
                DataCleaner.getInstance(AudioPlayActivity2.this).stop();
            } else {
                PlayerController.getInstance().stopListening();
                DataCleaner.getInstance(AudioPlayActivity2.this).addListener(AudioPlayActivity2.this);
                DataCleaner.getInstance(AudioPlayActivity2.this).start(Long.parseLong(timing) * 60);
            }
        });



        //计时器正在运行时重新注册监听并继续计时
        if (TimeView.Companion.getTimerState() >= 0) {
            // Re-registers this screen and restarts the countdown from the seconds TimeView still
            // holds, so a reopened screen keeps showing the running timer.
            DataCleaner.getInstance(this).addListener(this);
            DataCleaner.getInstance(this).start(TimeView.Companion.getRemainingSeconds());
        }else{
            restoreTimingRemaining();
        }
        // Each remaining-time value from PlayerController is forwarded to timeView.
        PlayerController.getInstance().getRemainingTimeData().observe(this, time -> {
            setTimePlayDisplay(time);
        });
    }

    private void setTimePlayDisplay(Long time) {
        timeView.setTimePlay(time);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (skipNextResume){
            skipNextResume=false;
            return;
        }
        if (parseIntent(intent)) {
            presenter.start();
        }
    }


    /**
     * Replaces any previous timer and counts down in one-second ticks from the given seconds, so
     * 90 becomes 90000 ms.
     */
    private void startCountdown(Long msPlayedSecs) {
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(msPlayedSecs * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timeView.setTimePlay(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                timeView.setTimePlay(0L);
            }
        };
        countDownTimer.start();
    }


    @Nullable
    private UserCommentManagementFragment getCommentFragment() {
        if (documentPager != null) {
            Fragment fragment = documentPager.getFragmentAt(1);
            if (fragment instanceof UserCommentManagementFragment) {
                return (UserCommentManagementFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Returns false only when the intent names neither type and the player has no current sound.
     * AudioPlayPresenter.dataMode is reset to 1001 on every call and raised to 1002 or 1003 at the
     * end, so a previous screen's mode does not carry over. The AudioPlayPresenter built here is
     * configured with the ids but is not stored in a field of this class.
     */
    private boolean parseIntent(Intent intent) {
        AudioPlayPresenter.dataMode = 1001;
        AudioPlayPresenter presenterDuplicate = new AudioPlayPresenter();
        boolean result = true;
        int type1 = intent.getIntExtra("audioType", -1);
        lessonType = intent.getIntExtra("lessonType", -1);
        int fromProject = intent.getIntExtra("fromProject", 0);//0不是从工程跳来，1是从工程跳来

        this.fromProject = fromProject == 1;
        int type2 = intent.getIntExtra("from", -1);

        // Explicit launch: TYPE_BOOK reads courseId and lessonId, TYPE_COURSE reads bookId, and
        // both take totalCount and title from the extras, with -1 as the default for missing
        // numbers.
        if (type1 == TYPE_BOOK || type1 == TYPE_COURSE) {
            if (type1 == TYPE_BOOK) {
                presenterDuplicate.lessonType = intent.getIntExtra("type", 0);
                courseId = intent.getLongExtra("courseId", -1);
                classPeriodId = intent.getLongExtra("lessonId", -1);
                totalCount = intent.getIntExtra("totalCount", -1);
                presenterDuplicate.setCourseId(courseId);
                presenterDuplicate.setCurrentId(classPeriodId);
                presenterDuplicate.setTotalCount(totalCount);
            } else {
                bookId = intent.getLongExtra("bookId", -1);
                totalCount = intent.getIntExtra("totalCount", -1);
                presenterDuplicate.setTotalCount(totalCount);
                presenterDuplicate.setItemId(bookId);
            }
            resourceType = type1;
            title = intent.getStringExtra("title");
        } else {
            // Without an explicit type, everything is derived from the sound the player currently
            // holds.
            Track track = (Track) playerManager.getCurrSound();
            if (track != null) {
                if (track.isFiveLession() == 1) {
                    lessonType = TYPE_FIVE_LESSON;
                }

                // Play source 1002 forces both lessonType and the data mode to 1002, whatever the
                // extras said.
                if (track.getPlaySource() == 1002) {
                    lessonType = 1002;
                    type2 = 1002;
                }

                if (track.getPlaySource() == 1007) {
                    this.fromProject = true;
                }

                String kind = track.getKind();
                if ("lesson".equals(kind)) {
                    resourceType = TYPE_BOOK;//如果是课程，转换为1000，
                    courseId = track.getCourseId();
                    classPeriodId = track.getDataId();
                    presenterDuplicate.setCourseId(courseId);
                    presenterDuplicate.setCurrentId(classPeriodId);
                    if (track.getAlbum() != null) {
                        title = track.getAlbum().getAlbumTitle();
                    }
                } else {
                    resourceType = TYPE_COURSE;//如果是书，转换为1001，
                    bookId = track.getDataId();
                    presenterDuplicate.setItemId(bookId);
                }
                // The album title is used only for lessons, so books and lessons without an album
                // fall back to the track title.
                if (TextUtils.isEmpty(title)) {
                    title = track.getTrackTitle();
                }

                // totalCount falls back to the size of the player's current list.
                totalCount = playerManager.getPlayListSize();
                presenterDuplicate.setTotalCount(totalCount);
                if (track.getPlaySource() == 1002) {
                    type2 = 1002;
                }
            } else {
                result = false;
            }
        }

        if (result) {
            if (type2 == 1002) {
                AudioPlayPresenter.dataMode = 1002;
            } else if (type2 == 1003) {
                AudioPlayPresenter.dataMode = 1003;
            }

            // Read only when parsing succeeds, so a failed onNewIntent leaves the old flag in
            // place.
            fromRouter = intent.getBooleanExtra("KEY_IS_FROM_ROUTER", false);

        }
        return result;
    }

    /**
     * Both icons start in the off state, and the download area starts unclickable; a local copy of
     * the player's list is taken if none exists yet.
     */
    private void initViews() {
        updateLikeState(false);
        setEmpty(false);

        playlistView.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        preIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);

        loadPlayListLocal();
    }

    /**
     * Brings the play icon, previous/next buttons, progress and seek permission in line with the
     * player. When the player has no next sound, a further page of lessons is requested only for
     * TYPE_BOOK content that is not a five-lesson or 1002 list, with totalCount above 1, no empty
     * page seen yet, and a "from" extra other than 1002. That branch leaves the next button as it
     * was.
     */
    private void refreshPlayState() {
        if (playerManager.isPlaying()) {
            showPlayState(true);
        } else {
            showPlayState(false);
        }
        if (playerManager.hasPreSound()) {
            setPreEnabled(true);
        } else {
            setPreEnabled(false);
        }

        if (playerManager.hasNextSound()) {
            setNextEnabled(true);
        } else {
            if (totalCount > 0 && !noMoreLessons && resourceType == TYPE_BOOK) {
                if (lessonType == TYPE_FIVE_LESSON || lessonType == 1002) {
                    MainAudioService.loadNext = false;
                    setNextEnabled(false);
                } else {
                    MainAudioService.loadNext = false;
                    Intent intent = getIntent();
                    int from = intent.getIntExtra("from", -1);
                    if (totalCount == 1 || from == 1002) {
                        MainAudioService.loadNext = false;
                    } else {
                        //已是最后一课，加载下一页
                        MainAudioService.loadNext = true;
                        // The rank of the last track in the player's list is the cursor for the
                        // next page; an empty list starts from 0.
                        int currentIndex = 0;
                        if (playerManager.getPlayList() != null && playerManager.getPlayListSize() != 0) {
                            currentIndex = ((Track) playerManager.getPlayList().get(playerManager.getPlayList().size() - 1)).getRank();
                        }
                        presenter.loadLessonPage(currentIndex, 1);
                    }
                }
            } else {
                MainAudioService.loadNext = false;
                setNextEnabled(false);
            }
        }

        // getLastPlayedMills is already in milliseconds, while getDuration is multiplied by 1000
        // to match.
        Track track = (Track) playerManager.getCurrSound(false);
        if (track != null) {
            updateProgress(track.getLastPlayedMills(), track.getDuration() * 1000);
        } else {
            moveProgressIndicator(0);
        }

        updatePlayingControls();
    }

    /**
     * Reports the start of the play page for the first content change after each resume, and
     * copies anti-cheat, VIP and free flags from the content bean. A lesson counts as downloaded
     * when queryByCourse with status 4 returns anything; a book counts when queryById returns a
     * non-null item.
     */
    private void recordPageStart(@Nullable IContentBean lesson) {
        if (lesson == null) {
            return;
        }

        if (contentBusy) {
            return;
        }

        contentBusy = true;

        DownloadManager downloadManager = (DownloadManager) com.ximalaya.kidknowledge.app.MainApplication
                .getInstance().getService(com.ximalaya.kidknowledge.app.ServiceKeys.downloadKey);

        if (lesson instanceof LessonDetailDataBean) {
            LessonDetailDataBean lessonDetailDataBean = ((LessonDetailDataBean)lesson);
            this.maxPlayLoc = lessonDetailDataBean.maxPlayLoc;
            this.progressRate = lessonDetailDataBean.progress;
            this.antiCheat = lessonDetailDataBean.course.antiCheat;
            this.isVip = lessonDetailDataBean.course.isVip == 1;
            this.isFree = lessonDetailDataBean.course.isFree == 1;
            // These writes go to the static fields, so they are visible to every instance of this
            // screen.
            this.corpCourseStatus =lessonDetailDataBean.course.corpCourseStatus;
            this.shelfStatus = lessonDetailDataBean.course.shelfStatus;
            this.sourceOwnerType = lessonDetailDataBean.course.sourceOwnerType;
            String lessonId = String.valueOf(lessonDetailDataBean.lessonId);
            boolean hasDownloaded = !downloadManager.queryByCourse(lessonDetailDataBean.course.courseId, 4).isEmpty();
            SimpleTrackHelper.Companion.getInstance().recordCoursePlayPage(lessonId, isVip, isFree, hasDownloaded, "audio");
        } else if (lesson instanceof BookBean) {
            BookBean bookDetailDataBean = ((BookBean)lesson);
            this.maxPlayLoc = bookDetailDataBean.maxPlayLoc;
            this.progressRate = bookDetailDataBean.progress;
            this.antiCheat = bookDetailDataBean.antiCheat;
            this.isVip = bookDetailDataBean.isVip == 1;
            this.isFree = bookDetailDataBean.isFree == 1;
            String bookId = String.valueOf(bookDetailDataBean.bookId);
            boolean hasDownloaded = downloadManager.queryById(bookDetailDataBean.bookId, 4) != null;
            SimpleTrackHelper.Companion.getInstance().recordStartBookPage(bookId, isVip, hasDownloaded, isFree);
        }
    }

    @Nullable
    private RotateAnimation loadingAnimation;

    /**
     * Built once and reused: a 1.5 s linear rotation that repeats without end until cancel() is
     * called.
     */
    @NonNull
    public RotateAnimation getLoadingAnimation() {
        if (loadingAnimation == null) {
            RotateAnimation animation
                    = (RotateAnimation) AnimationUtils.loadAnimation(this, R.anim.anim_rotating_at_self_center);
            animation.setInterpolator(new LinearInterpolator());
            animation.setDuration(1500);
            animation.setRepeatCount(Animation.INFINITE);
            this.loadingAnimation = animation;
        }
        return loadingAnimation;
    }

    /**
     * 设置 喜欢/收藏 图标和 文字
     *
     * @param isLiked
     */
    private void updateLikeState(boolean isLiked) {
        liked = isLiked;
        if (resourceType == TYPE_BOOK) {
            if (isLiked) {
                likeTextView.setText(getString(R.string.text_play_like_on));
                likeIcon.setImageResource(R.drawable.icon_play_like_on);
            } else {
                likeTextView.setText(getString(R.string.text_play_like_off));
                likeIcon.setImageResource(R.drawable.icon_play_like_off);
            }
        } else if (resourceType == TYPE_COURSE) {
            if (isLiked) {
                likeTextView.setText(getString(R.string.text_play_book_subed));
                likeIcon.setImageResource(R.drawable.icon_play_like_on);
            } else {
                likeTextView.setText(getString(R.string.text_play_book_unsub));
                likeIcon.setImageResource(R.drawable.icon_play_like_off);
            }
        }
    }

    /**
     * 设置 赞 图标和 文字
     *
     * @param isPraised
     */
    private void updatePraiseState(boolean isPraised) {
        praised = isPraised;
        if (isPraised) {
            praiseCount = praiseCount + 1;
            praiseNumView.setText("" + praiseCount);
            praiseIcon2.setImageResource(R.drawable.appreciate_s);

        } else {
            if (praiseCount > 0) {
                praiseCount = praiseCount - 1;
                praiseNumView.setText("" + praiseCount);
            }
            praiseIcon2.setImageResource(R.drawable.appreciate);

        }
    }


    /**
     * The previous and next buttons become unclickable as well as dimmed, so onClick is not
     * reached while they are disabled.
     */
    private void setPreEnabled(boolean enabled) {
        preIcon.setClickable(enabled);
        loadIconState(enabled, preIcon, R.drawable.icon_play_pre_enable, R.drawable.icon_play_pre_disable);
    }

    private void setNextEnabled(boolean enabled) {
        nextIcon.setClickable(enabled);
        loadIconState(enabled, nextIcon, R.drawable.icon_play_next_enable, R.drawable.icon_play_next_disable);
    }

    /**
     * A zero duration is replaced by 100, so moveProgressIndicator never divides by zero.
     * setProgress calls onProgressChanged when the value changes, and that is where the indicator
     * and elapsed text follow.
     */
    private void updateProgress(int position, int duration) {
        seekBar.setMax(duration);
        if (seekBar.getMax()==0){
            seekBar.setMax(100);
        }
        seekBar.setProgress(position);
        elapsedTimeView.setText(TimeFormatter.format(position / 1000f,0));
        durationView.setText("/" +TimeFormatter.format(duration / 1000f,0));
    }

    /**
     * The margin scales the free width by progress over max: with contentWidth 930, an indicator
     * 30 wide, position 60000 and max 120000, the margin is 450. Negative results are clamped to
     * 0.
     */
    public void moveProgressIndicator(int position) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorView.getLayoutParams();
        params.leftMargin = (int) ((contentWidth - params.width) * (position * 1f / seekBar.getMax()));
        if (params.leftMargin < 0) {
            params.leftMargin = 0;
        }
        indicatorView.setLayoutParams(params);
    }

    /**
     * Seeking is switched off while the player reports status 9 and switched on for every other
     * status.
     */
    private void updatePlayingControls() {
        if (playerManager.getPlayerStatus() == 9) {
            disableSeek();
        } else {
            enableSeek();
        }
    }

    /**
     * Returns without loading once the activity is destroyed, because Glide refuses to start a
     * load for a destroyed activity.
     */
    private void loadIconState(boolean enable, @NonNull ImageView into, @DrawableRes int resId1, @DrawableRes int resId2) {
        if (!isDestroyed()) {
            int resId = enable ? resId1 : resId2;

            Glide.with(this).load(resId).apply(com.bumptech.glide.e.g.b()).into(into);
        }
    }

    private void disableSeek() {
        seekBar.setCanSeek(false);
    }

    private void enableSeek() {
        seekBar.setCanSeek(true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Track track = (Track) playerManager.getCurrSound(false);
        if (track != null) {
            updateProgress(track.getLastPlayedMills(), track.getDuration() * 1000);
        } else {
            moveProgressIndicator(0);
        }

        updatePlayingControls();
    }

    @Override
    protected void onResume() {
        super.onResume();
        contentBusy = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Map<String, String> map = new HashMap<>();

        map.put("courseId", String.valueOf(courseId));
        map.put("classPeriodId", String.valueOf(classPeriodId));
        map.put("bookId", String.valueOf(bookId));
        map.put("duration", String.valueOf(stayTime));
        map.put("currPage", "play");
        map.put("exploreType", "0");
        UbtTracker.trackEnd(37186, map);

        if (resourceType == -1) {
            return;
        }
        presenter.detachDataSource();
        if (countDownTimer!=null)
            countDownTimer.cancel();
        DataCleaner.getInstance(this).removeListener(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchAllowed == true) {
                touchFlag = true;
            } else {
                touchFlag = false;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    //退出动画
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.audio_hide);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Map<String, String> map = new HashMap<>();

        map.put("classPeriodId", String.valueOf(classPeriodId));
        map.put("courseId", String.valueOf(courseId));
        map.put("bookId", String.valueOf(bookId));
        map.put("currPage", "play");


        UbtTracker.trackWithPage(37171, "play", map);

        if (MainAudioService.getInstance().isErrorShowing()) {
            MainAudioService.getInstance().showErrorDialog(AudioPlayActivity2.this);
        }
        if(resourceType==TYPE_BOOK){
            likeLayout.setVisibility(View.GONE);
        }
        if (currentPageIndex==0 && commentVisible){
            stayStartTime=System.currentTimeMillis();
        }
        Log.d("Audio_stayTime", ""+stayTime);
    }

    @Override
    protected void onStop() {
        super.onStop();

        Map<String, String> map = new HashMap<>();

        map.put("courseId", String.valueOf(courseId));
        map.put("classPeriodId", String.valueOf(classPeriodId));
        map.put("bookId", String.valueOf(bookId));


        UbtTracker.trackStop(37172, map);


        if (stayStartTime!=0) {
            stayTime += System.currentTimeMillis() - stayStartTime;
            stayStartTime=0;
        }
    }

    /**
     * 绑定presenter
     *
     * @param presenter
     */
    @Override
    public void setPresenter(AudioPlayContract.AudioPlayerView presenter) {
        this.presenter = presenter;
    }


    /**
     * 显示loading
     */
    @Override
    public void showLoading() {
        getSupportFragmentManager().beginTransaction().b(R.id.layout_sub_content, loadingFragmentHolder.get()).h();
    }

    @Override
    public void hideLoading() {
        LoadingFragment loadingFragment = loadingFragmentHolder.get();
        if (!loadingFragment.isStateSaved()) {
            getSupportFragmentManager().beginTransaction().a(loadingFragment).h();
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void hideError() {

    }

    /**
     * 显示Error
     */
    @Override
    public void showError(int errorCode, int limit, String msg, View.OnClickListener listener) {

        if (userSwitched) {
            hasError = true;
            errorText = msg;
            ToastUtils.showToast(this, msg);
            return;
        }
        if (errorCode == 100001) {
            ToastUtils.showToast(this, msg);
        } else if (errorCode == 11) {
            showResourceDownError();
        } else if (errorCode == -6) {
            showPowerError();
        } else {

            showNetworkError();
        }
    }

    /**
     * The status page goes into layout_content with its top view hidden, and its button closes the
     * whole screen.
     */
    private void showPowerError() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        statusFragment = BaseStatusFragment.newInstanceWithBack(R.layout.fragment_error_power, true);
        statusFragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        statusFragment.setTopViewVisible(false);
        transaction.b(R.id.layout_content, statusFragment);
        transaction.h();
    }

    /**
     * Built the same way as the power page, but from the resource-down layout.
     */
    private void showResourceDownError() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        statusFragment = BaseStatusFragment.newInstanceWithBack(R.layout.fragment_error_book_resource_down, true);
        statusFragment.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        statusFragment.setTopViewVisible(false);
        transaction.b(R.id.layout_content, statusFragment);
        transaction.h();
    }


    private void removeStatusFragment() {
        getSupportFragmentManager().beginTransaction().a(statusFragment).c(FragmentTransaction.TRANSIT_FRAGMENT_FADE).h();
    }


    /**
     * 点击重试
     *
     * @param fragment
     */
    @Override
    public void onActionClicked(@NotNull NetWorkErrorFragment fragment) {
        hideNetworkError();
        showLoading();
        presenter.start();
    }


    /**
     * 隐藏NetworkError
     */
    public void hideNetworkError() {
        if (networkErrorHelper == null) {
            return;
        }
        networkErrorHelper.add();
    }

    /**
     * 显示NetworkError
     */
    public void showNetworkError() {
        if (networkErrorHelper == null) {
            return;
        }
        networkErrorHelper.replace();
    }

    /**
     * 绑定track播放
     *
     * @param track
     */
    private void bindTrack(Track track) {
        trackReady = true;
        if (track == null) {
            return;
        }
        if (track.getCourseName() != null)
            titleView.setText(track.getCourseName());

        if (track.getCoverUrlLarge()!=null&&lessonType==TYPE_FIVE_LESSON && resourceType != TYPE_COURSE) {

            courseId = track.getCourseId();
            classPeriodId = track.getDataId();

            presenter.loadLesson(track.getDataId());

            if (isRestricted() || isFinishing() || isDestroyed()) {
                //如果Activity死了，Glide如果执行，会抛出异常
                return;
            }
            Glide.with(this).load(track.getCoverUrlLarge())
                    .apply(com.bumptech.glide.e.g.a(R.color.color_f2f2f2)).into(coverView);

        }

        if ("book".equals(track.getKind())) {
            bookId = track.getDataId();
            String title = track.getTrackTitle();
            if (!TextUtils.isEmpty(title) && title.length() > 12) {
                title = title.substring(0, 12) + "...";
            }
            this.title = title;
        } else {
            classPeriodId = track.getDataId();
        }

        subTitleView.setText(track.getTrackTitle());
        // The popup only exists after it has been opened once; its highlighted row follows the new
        // track.
        if (playListPopup != null && playListPopup.playStateChecker!=null) {
            playListPopup.playStateChecker.setPlayingId(track.getDataId());
            playListPopup.adapter.notifyDataSetChanged();
        }
    }


    @Override
    public int getAudioType() {
        return resourceType;
    }

    @Override
    public int getLessonType() {
        return lessonType;
    }

    @Override
    public void onTrackLoaded(int errorType, String errorMessage) {
        loaded = true;
        if (errorType == 1) {
            userSwitched = true;
            Track track = (Track) playList.get(currentIndex);
            bindTrack(track);
            presenter.playIndex(currentIndex);
            recordSwitchClick(track);
        } else if (errorType == 2) {
            presenter.playPrevious();
        } else if (errorType == 3) {
            presenter.playNext();
        } else if (errorType == 4) {
            seekBar.setProgress(0);
            seekLocked = true;
            loaded = false;
        } else{
            this.errorMessage = errorMessage;
            loaded = false;
        }
    }

    @Override
    public void setLessonDetail(LessonDetailDataBean lesson) {
        hasError = false;
        errorText="";
        if (lesson == null || !isActive(this)) {
            return;
        }

        canDownload = true;
        //判断是否大班且大班状态是否正常
        boolean isCorp = sourceOwnerType == 1;
        if(isCorp) {
            if(lesson.course == null || lesson.course.shelfStatus != 1 || lesson.course.corpCourseStatus != 1) {
                canDownload = false;
                setEmpty(true);
            }
        }

        if (lesson.course.likeUsers != null) {
            praiseCount = lesson.course.likeUsers.totalCount;
        }
        praised = lesson.course.liked;
        if (lesson.course.liked) {
            praiseNumView.setText("" + praiseCount);
            praiseIcon2.setImageResource(R.drawable.appreciate_s);
        } else {
            praiseNumView.setText("" + praiseCount);
            praiseIcon2.setImageResource(R.drawable.appreciate);
        }
        bindLessonBean((LessonBean) lesson);
        if (lesson.course != null) {
            courseId = lesson.course.courseId;
            lessonDetailId = lesson.courseId;
            titleView.setText(lesson.course.title);
            String title = lesson.course.title;
            if (!TextUtils.isEmpty(title) && title.length() > 12) {
                title = title.substring(0, 12) + "...";
            }
            this.title = title;
            //对播放页的封面图进行设置
            Glide.with(this).load(lesson.course.bizType== 1?lesson.course.bigCover:lesson.course.rectCover).apply(com.bumptech.glide.e.g.a(R.color.color_f2f2f2)).into(coverView);

            bizType = lesson.course.bizType;

            //如果不是普通课程，封面尺寸改为 120x160
            if (lesson.course.bizType!=1){

                ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
                layoutParams.height =DpConverter.INSTANCE.dpToPxRounded(this, 160);
                layoutParams.width = DpConverter.INSTANCE.dpToPxRounded(this, 120);
                coverView.setLayoutParams(layoutParams);
            }
        }
        // The comment input is hidden only for corp-owned courses that are not both in status 1
        // and on the shelf: status 1 with shelf 1 shows it, status 0 hides it.
        if (lesson.course.sourceOwnerType==1 && !(lesson.course.corpCourseStatus == 1 && lesson.course.shelfStatus != 0)) {
            loadComments(lesson.course.courseId, lesson.course.bizType, false);
        } else {
            loadComments(lesson.course.courseId, lesson.course.bizType, true);
        }
    }

    /**
     * Book types get book comments and TYPE_BOOK gets course comments; any other type toasts and
     * leaves the pager untouched. After setup the pager always returns to the document page.
     */
    private void loadComments(long courseId, int bizType, boolean showContentInput) {
        if (documentPager == null) {
            return;
        }
        ResourceType kidKnowledgeResourceType;
        if (this.resourceType == TYPE_COURSE) {
            kidKnowledgeResourceType = ResourceType.Book.INSTANCE;
        } else if (this.resourceType == TYPE_BOOK) {
            kidKnowledgeResourceType = ResourceType.Course.INSTANCE;
        } else {
            Toast.makeText(this, "不支持的评论源类型", Toast.LENGTH_SHORT).show();
            return;
        }
        documentPager.setBizType(bizType);
        documentPager.setShowComment(showContentInput);
        documentPager.setup(getSupportFragmentManager(), kidKnowledgeResourceType, courseId);
        documentPager.getViewPager().setCurrentItem(0);
    }


    /**
     * Does nothing when a non-empty local copy exists, but still refreshes fullPlayList before
     * checking the player's list.
     */
    private void loadPlayListLocal() {
        if (playList != null && playList.size() > 0) {
            return;
        }
        List<Track> tracks = playerManager.getPlayList();
        fullPlayList = playerManager.getPlayList();
        if (tracks == null || tracks.size() == 0) {
            return;
        }
        playList = new ArrayList<>();
        playList.addAll(tracks);
        playListCount = playList.size();
    }

    /**
     * The local list is refreshed from the player on every open, while the popup itself is built
     * once. Load-more is enabled only for regular TYPE_BOOK lists and turned off again when every
     * lesson is loaded or there is just one; with totalCount 20 and 20 tracks loaded, it stays
     * off.
     */
    private void showPlayListPopup() {
        Map<String, String> map = new HashMap<>();

        map.put("classPeriodId", String.valueOf(classPeriodId));
        map.put("courseId", String.valueOf(courseId));
        map.put("bookId", String.valueOf(bookId));
        map.put("currPage", "play");

        UbtTracker.track(37176, map);

        List<Track> tracks = playerManager.getPlayList();
        fullPlayList = playerManager.getPlayList();
        if (tracks == null || tracks.size() == 0) {
            return;
        }
        if (playList == null) {
            playList = new ArrayList<>();
        }
        playList.clear();
        playList.addAll(tracks);
        playListCount = playList.size();
        if (playListPopup == null) {
            loadPlayListLocal();
            playListPopup = new ChoosePlayListPopupWindow(AudioPlayActivity2.this, presenter);
            playListPopup.setPlayHistoryListener(presenter);
            if (resourceType == TYPE_BOOK && (lessonType != TYPE_FIVE_LESSON && lessonType != 1002)) {
                playListPopup.setLoadEnabled(true);
            }

            playListPopup.setTracks(playList);


            if (totalCount == playList.size() || totalCount == 1) {
                //只有一节课或已全部加载时，不允许加载更多
                playListPopup.setLoadEnabled(false);
            }
            long currentId = 0;
            if (resourceType == TYPE_BOOK) {
                currentId = classPeriodId;
            } else if (resourceType == TYPE_COURSE) {
                currentId = bookId;
            }
            // indexOf compares a probe Track carrying only the current data id against the list
            // using Track.equals; the result becomes currentIndex, which the list scrolls to.
            Track currentTrack = new Track();
            currentTrack.setDataId(currentId);
            currentIndex = playList.indexOf(currentTrack);
            playListPopup.playStateChecker.setPlayingId(currentId);
            playListPopup.playStateChecker.setOnItemClickListener((itemView, position) -> {
                selectPlaylistItem(itemView,position);
            });
            playListPopup.recyclerView.e(currentIndex);
            playListPopup.setOnCloseClickListener(this);
        }

        if (resourceType == TYPE_BOOK) {
            playListPopup.batchDownloadView.setVisibility(View.INVISIBLE);

        } else if (resourceType == TYPE_COURSE) {
            playListPopup.batchDownloadView.setVisibility(View.INVISIBLE);
        }
        playListPopup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Stores the position so that onTrackLoaded with code 1 can play it; the presenter is told
     * this is a playlist pick (1).
     */
    private void selectPlaylistItem(View itemView, int position) {
        currentIndex = position;
        Track track = (Track) playList.get(position);
        presenter.showTrack(track,1);
    }

    /**
     * For lessons, an authorized user records a switch click with the VIP flag, while an
     * unauthorized one records a sample click only when the track has a sample. For books, only
     * authorized users are recorded, and nothing is sent while the course or book info or its auth
     * data is missing.
     */
    private void recordSwitchClick(@Nullable Track track) {
        if (track == null) {
            return;
        }
        SimpleTrackHelper instance = SimpleTrackHelper.Companion.getInstance();
        int position = getAudioType();
        switch (position) {
            case TYPE_BOOK:
                CourseBean course = presenter.getCourse();
                if (course == null || course.getAuthInfo() == null) {
                    break;
                }
                if (VipTools.isAuthCodeOk(course.getAuthInfo().authCode)) {
                    instance.recordSoundSwitchClick("lesson", "lesson_play", String.valueOf(course.isVip == 1));
                } else {
                    boolean hasSample = track.isHasSample();
                    if (hasSample) {
                        instance.recordSampleLessonClick(String.valueOf(courseId), "lesson_play");
                    }
                }
                break;
            case TYPE_COURSE:
                BookBean info = presenter.getBookInfo();
                if (info == null || info.getAuthInfo() == null) {
                    break;
                }
                String authCode = info.getAuthInfo().authCode;
                if (VipTools.isAuthCodeOk(authCode)) {
                    instance.recordSoundSwitchClick("book", "book_play", String.valueOf(info.isVip == 1));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets progressValue and copies the lesson's anti-cheat progress. The HTML built from the
     * lesson content, or from a placeholder string when it is empty, goes to
     * getViewModel().getContentData().
     */
    private void bindLessonBean(LessonBean lesson) {
        subTitleView.setText(lesson.title);
        progressValue = 0;
        maxPlayLoc = lesson.maxPlayLoc;
        progressRate = lesson.progress;
        classPeriodId = lesson.lessonId;
        if (playListPopup != null && playListPopup.playStateChecker != null) {
            playListPopup.playStateChecker.setPlayingId(lesson.lessonId);
            playListPopup.adapter.notifyDataSetChanged();
        }

        updateLikeState(lesson.favorRel);
        if (!TextUtils.isEmpty(lesson.content)){

            getViewModel().getContentData().b( TextFormatUtils.buildPreviewHtml(lesson.content));
        } else {
            getViewModel().getContentData().b( TextFormatUtils.buildPreviewHtml("暂无文稿"));
        }
    }


    /**
     * isBook is true only when getResourceType maps this content to ShareTypeFlow, which is the
     * case for TYPE_COURSE.
     */
    private void showShareDialog() {
        FragmentManager manager = getSupportFragmentManager();
        boolean isBook = getResourceType()==ShareDialogFragment.ShareType.ShareTypeFlow.INSTANCE;
        ShareDialogFragment dialogFragment = ShareDialogFragment.Companion.newInstance(isBook);
        final String str_imagePath = ShareDialogFragment.class.getSimpleName();

        dialogFragment.show(manager, str_imagePath);
    }

    @Override
    public void onDataSourceShare() {

        TrackHelper.ResourceType shareType;
        switch (this.resourceType) {
            case TYPE_COURSE:
                shareType = TrackHelper.ResourceType.Book.INSTANCE;
                break;
            case TYPE_BOOK:
                shareType = TrackHelper.ResourceType.Course.INSTANCE;
                break;
            default:
                return;
        }

        SimpleTrackHelper.Companion.getInstance().recordShare(shareType,
                getResourceId(),
                TrackHelper.RecordShareFrom.FromLessonPlay,
                isVip,
                isFree);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linearLayoutPraise:
                if (canDownload) {
                    Map<String, String> map1 = new HashMap<String, String>();
                    map1.put("classPeriodId", String.valueOf(classPeriodId));
                    map1.put("courseId", String.valueOf(courseId));
                    map1.put("bookId", String.valueOf(bookId));
                    map1.put("currPage", "play");

                    UbtTracker.track(37179, map1);

                    if (praised) {
                        presenter.setLiked(lessonDetailId, false);
                        updatePraiseState(false);
                    } else {
                        presenter.setLiked(lessonDetailId, true);
                        updatePraiseState(true);
                    }
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.tips_statu));
                }
                break;
            case R.id.tv_close:
                if (playListPopup != null && playListPopup.isShowing()) {
                    playListPopup.dismiss();
                }
                break;
            case R.id.tv_ic_arrow_down:
                onBackPressed();
                break;
            case R.id.linearLayoutShare:
                if (canDownload) {
                    Map<String, String> map5 = new HashMap<String, String>();

                    map5.put("courseId", String.valueOf(courseId));
                    map5.put("classPeriodId", String.valueOf(classPeriodId));
                    map5.put("bookId", String.valueOf(bookId));
                    map5.put("currPage", "play");
                    UbtTracker.track(37173, map5);

                    // Corp-owned content opens the share dialog only when corpCourseStatus is 1.
                    if (sourceOwnerType==1) {
                        if (corpCourseStatus==1) {
                            showShareDialog();
                        } else {
                            Toast.makeText(AudioPlayActivity2.this, "暂不支持分享", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        showShareDialog();
                    }
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.tips_statu));
                }
                break;
            case R.id.voiceTempoView:
                showSpeedDialog();
                break;
            case R.id.timingView:
                showTimingDialog();
                break;
            case R.id.layout_playlist:
                showPlayListPopup();
                break;
            case R.id.tv_ic_step_forward:
                seekBy(true);
                break;
            case R.id.tv_ic_step_backward:
                seekBy(false);
                break;
            case R.id.cover:
                openCourseAlbum();
                break;
            case R.id.tv_pre:
                Map<String, String> map7 = new HashMap<String, String>();

                map7.put("classPeriodId", String.valueOf(classPeriodId));
                map7.put("courseId", String.valueOf(courseId));
                map7.put("bookId", String.valueOf(bookId));
                map7.put("Item", "上一首");
                map7.put("currPage", "play");

                UbtTracker.track(37182, map7);

                // Picks the previous entry for positions above 1 and the first entry otherwise:
                // current at 3 gives 2, and current at 0, at 1 or not found (-1) gives 0.
                userSwitched = true;
                Track preTrack = (Track) playerManager.getCurrSound(false);

                int preIndex = playList.indexOf(preTrack);
                int index = 0;
                if (preIndex > 1) {
                    index = preIndex - 1;
                }
                presenter.showTrack((Track) playList.get(index),2);
                break;
            case R.id.tv_next:
                Map<String, String> map8 = new HashMap<String, String>();

                map8.put("classPeriodId", String.valueOf(classPeriodId));
                map8.put("courseId", String.valueOf(courseId));
                map8.put("bookId", String.valueOf(bookId));
                map8.put("Item", "下一首");
                map8.put("currPage", "play");

                UbtTracker.track(37182, map8);

                // Moves one entry ahead but stops at the last one; a current sound not found in
                // playList (-1) gives 0.
                userSwitched = true;
                Track nextTrack = (Track) playerManager.getCurrSound(false);
                int nextIndex = playList.indexOf(nextTrack);
                int index2 = 0;
                if (nextIndex >= playList.size() - 1) {
                    index2 = playList.size() - 1;
                } else {
                    index2 = nextIndex + 1;
                }
                if (playList.get(index2) instanceof Track) {
                    presenter.showTrack((Track) playList.get(index2),3);
                }
                break;
            case R.id.tv_play:

                // The stored error is only toasted here, and the tap still continues into the auth
                // checks and playback.
                if (hasError) {
                    ToastUtils.showToast(this, errorText);
                }
                //TYPE_BOOK：课程，TYPE_COURSE：书籍
                if ((getAudioType() == TYPE_COURSE&&presenter.getContentBean() instanceof BookBean) && !VipTools.checkAuthForBook(this,(BookBean) presenter.getContentBean())){
                    return;
                }

                if ((getAudioType() == TYPE_BOOK)&&presenter.getContentBean() instanceof LessonDetailDataBean&&!VipTools.checkAuthForLesson(this,(LessonDetailDataBean) presenter.getContentBean())){
                    return;
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("classPeriodId", String.valueOf(classPeriodId));
                map.put("courseId", String.valueOf(courseId));
                map.put("bookId", String.valueOf(bookId));
                map.put("Item", XmPlayerManager.getInstance(MainApplication.getInstance()).isPlaying() ? "暂停" : "播放");
                map.put("currPage", "play");
                UbtTracker.track(37183, map);


                //当前没有声音时，从列表中找到当前内容重新播放
                Track currTrack = (Track) playerManager.getCurrSound(false);
                if (currTrack == null) {
                    long currentId = 0;
                    if (resourceType == TYPE_BOOK) {
                        currentId = classPeriodId;
                    } else if (resourceType == TYPE_COURSE) {
                        currentId = bookId;
                    }
                    Track currentTrack = new Track();
                    currentTrack.setDataId(currentId);

                    if (fullPlayList != null) {
                        int currentIndex = fullPlayList.indexOf(currentTrack);
                        if (currentIndex == -1) {
                            currentIndex = 0;
                        }
                        PlaybackHelper.playTracks(fullPlayList, currentIndex, true);
                    }
                }

                presenter.playOrPause();
                break;
            case R.id.layout_like:
                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("classPeriodId", String.valueOf(classPeriodId));
                map2.put("courseId", String.valueOf(courseId));
                map2.put("bookId", String.valueOf(bookId));
                map2.put("Item", liked ? "收藏" : "取消收藏");
                map2.put("currPage", "play");

                UbtTracker.track(37177, map2);

                if (liked) {
                    presenter.removeFavorite();
                    updateLikeState(false);
                } else {
                    presenter.addFavorite();
                    updateLikeState(true);
                }
                break;
            case R.id.layout_download:
                // Checks run in this order: stored error, then canDownload, then loaded, then
                // storage permission. A denied permission only shows a toast, and the download is
                // not retried.
                if (hasError) {
                    ToastUtils.showToast(this, errorText);
                } else if (canDownload) {
                    Map<String, String> map3 = new HashMap<String, String>();
                    map3.put("classPeriodId", String.valueOf(classPeriodId));
                    map3.put("courseId", String.valueOf(courseId));
                    map3.put("bookId", String.valueOf(bookId));
                    map3.put("currPage", "play");

                    UbtTracker.track(37178, map3);

                    if (loaded) {
                        if (CreateCourseRecorder.Companion.checkExternalStoragePermission(this)) {
                            presenter.onDownloadAll();
                        } else {
                            CreateCourseRecorder.Companion.showRequestMediaPermissionActivity(this, new Function1<Boolean, Unit>() {
                                @Override
                                public Unit invoke(Boolean onPermissionCallback) {
                                    if (!onPermissionCallback) {
                                        Toast.makeText(AudioPlayActivity2.this, "请在设置中开启外部存储设备权限", Toast.LENGTH_LONG).show();
                                    }

                                    return null;
                                }
                            });
                        }
                    } else {
                        ToastUtils.showToast(this, errorMessage);
                    }
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.tips_statu));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is created on first use and reuses tempoLiveData, so its choices always reach the
     * observer registered in onCreate.
     */
    private void showSpeedDialog() {
        Map<String, String> map3 = new HashMap<String, String>();
        map3.put("courseId", String.valueOf(courseId));
        map3.put("classPeriodId", String.valueOf(classPeriodId));
        map3.put("bookId", String.valueOf(bookId));
        map3.put("Item", "倍速");

        map3.put("currPage", "play");

        UbtTracker.track(37174, map3);

        if (speedDialog == null){
            speedDialog = new ChooseTempoDialog(this, tempoLiveData);
        }
        speedDialog.show();
    }

    /**
     * Like the speed dialog, it is created once and reports through timingLiveData.
     */
    private void showTimingDialog() {
        Map<String, String> map4 = new HashMap<String, String>();

        map4.put("courseId", String.valueOf(courseId));
        map4.put("classPeriodId", String.valueOf(classPeriodId));
        map4.put("bookId", String.valueOf(bookId));
        map4.put("Item", "定时关闭");
        map4.put("currPage", "play");

        UbtTracker.track(37175, map4);

        if (timingDialog == null){
            timingDialog = new ChooseTimeDialog(this, timingLiveData);
        }
        timingDialog.showDialog();
    }

    @Override
    public void setBook(BookBean book) {
        if (book == null) {
            return;
        }

        lessonDetailId = book.bookId;
        if (book.likeUsers != null) {
            praiseCount = book.likeUsers.totalCount;
        }
        praised = book.liked;
        if (book.liked) {
            praiseNumView.setText("" + praiseCount);
            praiseIcon2.setImageResource(R.drawable.appreciate_s);
        } else {
            praiseNumView.setText("" + praiseCount);
            praiseIcon2.setImageResource(R.drawable.appreciate);
        }
        String title = book.title;
        if (!TextUtils.isEmpty(title) && title.length() > 12) {
            title = title.substring(0, 12) + "...";
        }
        updateLikeState(book.favorRel);
        this.title = title;


        titleView.setText("讲书馆");
        progressValue = 0;
        maxPlayLoc = book.maxPlayLoc;
        progressRate = book.progress;
        antiCheat = book.antiCheat;
        subTitleView.setText(book.title);
        courseTipView.setVisibility(View.GONE);

        Glide.with(getApplicationContext())
                .load(book.bigCover)
                .apply(com.bumptech.glide.e.g.a(R.color.color_e8e8e8))
                .into(coverView);
        if (playListPopup != null) {
            playListPopup.playStateChecker.setPlayingId(book.bookId);
            playListPopup.adapter.notifyDataSetChanged();
        }
        //设置文稿内容

        if (!TextUtils.isEmpty(book.content)){

            getViewModel().getContentData().b( TextFormatUtils.buildPreviewHtml(book.content));
        } else {
            getViewModel().getContentData().b( TextFormatUtils.buildPreviewHtml("暂无文稿"));
        }

        loadComments(book.bookId, 0, true);
    }


    /**
     * Only TYPE_BOOK content not opened from a project leaves for the course album; the new screen
     * is started with CLEAR_TOP and this one is closed.
     */
    private void openCourseAlbum() {
        if ((resourceType == TYPE_BOOK)&&!fromProject) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
            intent.putExtra("courseId", courseId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Anchor view for the playlist popup, which is shown at the bottom of it.
     */
    private View contentView;

    /**
     * The parameter means "playing": true shows the pause icon and false the play icon. The cover
     * is always set to 160dp high, square for TYPE_BOOK and 120dp wide otherwise, and any bizType
     * other than 1 forces the 120dp width.
     */
    @Override
    public void showPlayState(boolean isLoading) {

        ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
        layoutParams.height =DpConverter.INSTANCE.dpToPxRounded(this, 160);
        if (resourceType == TYPE_BOOK) {
            layoutParams.width = layoutParams.height;

        }else {
            layoutParams.width = DpConverter.INSTANCE.dpToPxRounded(this, 120);
        }

        if (bizType!=1){
            layoutParams.width = DpConverter.INSTANCE.dpToPxRounded(this, 120);
        }
        getLoadingAnimation().cancel();
        //如果正在播放，则显示暂停，否则显示播放
        loadIconState(isLoading, playIcon, R.drawable.ic_playview_pause, R.drawable.ic_playview_play);
        coverView.setLayoutParams(layoutParams);
    }

    @Override
    public void setPlaylist(List<Track> playlist, int totalCount) {

        this.totalCount = totalCount;
        if (playlist != null && playlist.size() > 0) {
            playList = new ArrayList<>();
            playList.addAll(playlist);
            playListCount = playList.size();
        }
    }


    /**
     * 设置下载按钮是否可点击
     *
     * @param enabled
     */
    @Override
    public void setEmpty(boolean enabled) {
        if (enabled) {
            downloadLayout.setClickable(true);
            downloadLayout.setOnClickListener(this);
        } else {
            downloadLayout.setClickable(false);
        }
    }

    @Override
    public void onAddFavoriteFailed(long lessonId) {
        Track track = (Track) playerManager.getCurrSound();
        if (track != null && track.getDataId() == lessonId) {
            updateLikeState(false);
        }
        ToastUtils.failToast(MainApplication.getInstance(), (resourceType == TYPE_BOOK) ? "加入喜欢失败" : "收藏失败", Toast.LENGTH_SHORT);

    }

    @Override
    public void onRemoveFavoriteFailed(long itemId) {
        Track track = (Track) playerManager.getCurrSound();
        if (track != null && track.getDataId() == itemId) {
            updateLikeState(true);
        }
        ToastUtils.failToast(MainApplication.getInstance(), (resourceType == TYPE_BOOK) ? "取消喜欢失败" : "取消收藏失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void setDownloadState(ContentItem contentItem) {
        boolean show = false;
        if (contentItem != null) {
            //通过资源的ID匹配，判断是否是现在播放的内容的状态。
            if (resourceType == TYPE_BOOK) {
                show = contentItem.getRealContentId() == classPeriodId;
            } else {
                show = contentItem.getRealContentId() == bookId;
            }
        }

        if (show) {
            int flag = contentItem.getStatus();
            switch (flag) {
                case -1:
                case 3:
                case 5:
                    downloadHintView.setText("下载");
                    String msg = "本地资源异常";
                    ToastUtils.messageToast(MainApplication.getInstance(), msg, Toast.LENGTH_SHORT);
                    break;
                case 1:
                case 0:
                case 6:
                case 2:
                    downloadHintView.setText(contentItem.getPriority() + "%");
                    setEmpty(false);
                    break;
                case 4:
                    downloadIcon.setImageResource(R.drawable.paly_download1);
                    setEmpty(false);
                    downloadHintView.setText("已下载");
                    break;
                case 1024:
                    downloadHintView.setText("下载");
                    downloadIcon.setImageResource(R.drawable.paly_download);
                    setEmpty(true);
                    break;
                default:
                    break;
            }
        }else{
            downloadIcon.setImageResource(R.drawable.paly_download);
            downloadHintView.setText("下载");
            setEmpty(true);
        }
    }

    private void startBatchDownload() {
        Intent intent = new Intent(this, BatchDownloadActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("lessonId", classPeriodId);
        intent.putExtra("type", MediaType.AUDIO.INSTANCE.getServerCode());
        startActivity(intent);
    }

    @Override
    public void onPlayStart() {
        enableSeek();
        showPlayState(true);
    }


    @Override
    public void onPlayPause() {
        showPlayState(false);
    }

    @Override
    public void onPlayStop() {
        showPlayState(false);
    }

    @Override
    public void onSoundPlayComplete() {
        showPlayState(false);
    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
        trackReady = true;
        if (playableModel1 != null) {
            bindTrack((Track) playableModel1);
        }
        resetSeekBar();
        refreshPlayState();
    }

    @Override
    public void onBufferingStart() {
        disableSeek();

        if (playIcon != null && isActive(this)) {

            if (!isFinishing()) {
                Glide.with(this).load(R.drawable.ic_playview_buffering).into(playIcon);
            }

            playIcon.setClickable(false);
            playIcon.startAnimation(getLoadingAnimation());
        }
    }

    @Override
    public void onBufferingStop() {
        updatePlayingControls();

        if (playIcon != null && isActive(this)) {
            if (!isFinishing()) {
                int resId;
                if (PlaybackHelper.isPlaying2()) {
                    resId = R.drawable.ic_playview_pause;
                } else {
                    resId = R.drawable.ic_playview_play;
                }
                Glide.with(this).load(resId).into(playIcon);
            }

            playIcon.setClickable(true);
            getLoadingAnimation().cancel();
        }
    }

    @Override
    public void onBufferProgress(int i) {

    }

    @Override
    public void onPlayProgress(int position, int duration) {
        updateProgress(position, duration);
    }

    @Override
    public boolean onError(XmPlayerException e) {
        getLoadingAnimation().cancel();

        if (!isFinishing()) {
            int resId;
            if (PlaybackHelper.isPlaying2()) {
                resId = R.drawable.ic_playview_pause;
            } else {
                resId = R.drawable.ic_playview_play;
            }
            Glide.with(this).load(resId).into(playIcon);
        }

        ErrorUploadManager.getInstance().reportError("AudioPlayActivity", e.getMessage());

        return false;
    }

    /**
     * Seeking stays off until onPlayStart or the status check in refreshPlayState turns it back
     * on.
     */
    private void resetSeekBar() {
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setCanSeek(false);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
        if (antiCheat && (maxPlayLoc + 1) * 1000 < progress && tracking) {
            Log.d("AudioPlayActivity", "onProgressChanged");
            if (progressValue < maxPlayLoc * 1000) {
                this.seekBar.setProgress((int) (maxPlayLoc * 1000));
                moveProgressIndicator((int)(maxPlayLoc * 1000));
            } else {
                firstPlayDrag = true;
                this.seekBar.setProgress(this.progressValue);
                moveProgressIndicator(progressValue);
            }

            return;
        }

        progressValue = progress;
        // Integer division drops the milliseconds, so 125400 raises maxPlayLoc to 125 seconds.
        if (progressValue / 1000 > maxPlayLoc) {
            maxPlayLoc = progressValue / 1000;
        }

        elapsedTimeView.setText(TimeFormatter.format(progress / 1000f,0));
        moveProgressIndicator(progress);
        touchFlag = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d("AudioPlayActivity", "onStartTrackingTouch");
        progressValue = progressValue > seekBar.getProgress() ? progressValue : seekBar.getProgress();
        progressValue ++;
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Map<String, String> map6 = new HashMap<String, String>();
        map6.put("classPeriodId", String.valueOf(classPeriodId));
        map6.put("courseId", String.valueOf(courseId));
        map6.put("bookId", String.valueOf(bookId));
        map6.put("currPage", "play");

        UbtTracker.track(37180, map6);

        seekProgress = seekBar.getProgress();
        if (firstPlayDrag) {
            Toast.makeText(this, "首次播放不能拖动", Toast.LENGTH_SHORT).show();
        } else {
            presenter.onStopTrackingTouch(seekBar);
        }
        firstPlayDrag = false;
        tracking = false;
        Log.d("AudioPlayActivity", "onStopTrackingTouch");
        if(touchAllowed==true){
            touchFlag =true;
        }

    }


    /**
     * A true argument subtracts 15000 ms and false adds it, matching the labels sent; targets
     * below 0 become 0. For anti-cheat content under 100% progress, a forward jump is refused when
     * it would reach maxPlayLoc: at maxPlayLoc 100, 80000 to 95000 is allowed, but 90000 to 105000
     * is blocked. A seek happens only if the target is before the duration, and study time is
     * reported after each seek.
     */
    private void seekBy(boolean forward) {
        Map<String, String> map7 = new HashMap<String, String>();
        map7.put("classPeriodId", String.valueOf(classPeriodId));
        map7.put("courseId", String.valueOf(courseId));
        map7.put("bookId", String.valueOf(bookId));
        map7.put("currPage", "play");
        map7.put("Item", forward ? "后退15秒" : "前进15秒");

        UbtTracker.track(37181, map7);


        int duration = playerManager.getDuration();
        int step = forward ? -15000 : 15000;
        int progress = playerManager.getPlayCurrPositon() + step;
        if (progress < 0) {
            progress = 0;
        }
        if(progressValue / 1000 > maxPlayLoc){
            maxPlayLoc = progressValue / 1000;
        }
        if (antiCheat && (progressRate < 100) & (progress > playerManager.getPlayCurrPositon())) {
            if (progress / 1000 >= maxPlayLoc && playerManager.getPlayCurrPositon() / 1000 <= maxPlayLoc) {
                Toast.makeText(this, "首次播放不能快进", Toast.LENGTH_SHORT).show();
                return;
            } else if (playerManager.getPlayCurrPositon() / 1000 > maxPlayLoc) {
                Toast.makeText(this, "首次播放不能快进", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (progress < duration){
            playerManager.seekTo(progress);
            MainAudioService.getInstance().reportStudyTimeAndcurModelRecord();
        }

    }


    @Override
    public void setInputVisible(boolean appear) {
        appBarLayout.setExpanded(appear,true);
        if (appBarLayout != null) {
            appBarLayout.setExpanded(appear, true);
        }
    }

    @Override
    public boolean isAutoPlay() {
        return fromRouter;
    }

    @Override
    public void loadMore() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.b(R.id.layout_sub_content, BaseStatusFragment.newInstanceWithBack(R.layout.fragment_error_no_content_permisson, false));
        transaction.h();
    }

    @Override
    public void appendPlaylist(List<Track> tracks, int totalCount) {
        this.totalCount = totalCount;
        if (playListPopup != null) {
            playListPopup.onDataLoaded(tracks, totalCount);
        }
        if (tracks == null || tracks.size() == 0) {
            noMoreLessons = true;
        }
        refreshPlayState();
    }


    @Override
    public long getResourceId() {
        switch (resourceType) {
            case TYPE_BOOK:
                return classPeriodId;

            case TYPE_COURSE:
                return bookId;
            default:
                return 0;
        }
    }

    @Nullable
    @Override
    public ShareDialogFragment.ShareType getResourceType() {
        switch (resourceType) {
            case TYPE_BOOK:
                return ShareDialogFragment.ShareType.ThirdShare.INSTANCE;
            case TYPE_COURSE:
                return ShareDialogFragment.ShareType.ShareTypeFlow.INSTANCE;
            default:
                break;
        }
        return null;
    }



    @Override
    public void setWebMedia(@NotNull UMWeb umWeb) {
        this.shareWeb = umWeb;
    }

    @NotNull
    @Override
    public UMWeb getWebMedia() {
        return shareWeb;
    }

    /**
     * 设置海报信息
     *
     * @param shareInfo 海报信息
     */
    @Override
    public void addDownloadTask(@NotNull HaiBaoActivity.HaiBaoInfo shareInfo) {
        this.posterInfo=shareInfo;
    }

    @Nullable
    @Override
    public HaiBaoActivity.HaiBaoInfo getShareInfo2() {
        return posterInfo;
    }

    @Override
    public void updateTimerFromServer(final long playEndBroadCast) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                timeView.setTimePlay(playEndBroadCast * 1000L);
            }
        });
    }


    /**
     * 恢复剩余时间
     */
    private void restoreTimingRemaining() {

        if (playerManager.getPlayList() == null || playerManager.getPlayList().size() == 0) {
            return;
        }
        Track track = (Track) playerManager.getPlayList().get(playerManager.getCurrentIndex() == -1 ? 0 : playerManager.getCurrentIndex());
        if(track!=null){
            timeView.setTimePlay(PlayerController.getInstance().getTotalDuration() * 1000L - track.getLastPlayedMills());
        }
    }



    /**
     * The three id getters expose the values derived by parseIntent and updated as tracks and
     * details arrive.
     */
    public long getCourseId() {
        return courseId;
    }

    public long getClassPeriodId() {
        return classPeriodId;
    }

    public long getBookId() {
        return bookId;
    }


    /**
     * Found in onCreate from layout_indicator_container.
     */
    private View indicatorContainer;
}
