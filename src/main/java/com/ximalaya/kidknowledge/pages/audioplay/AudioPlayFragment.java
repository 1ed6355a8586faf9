/*
 * Drives the audio play screen. It reads the host activity's intent into an activity-scoped
 * AudioPlayPresenter2 backed by an AudioPlayPresenter data source, builds the controls and a
 * document child fragment, and then repaints itself from the presenter and player callbacks of the
 * PlaylistView contract. Player events (play, pause, buffering, progress, track switch) update the
 * play icon, seek bar and indicator, while lesson or book details fill the title, cover, like,
 * praise and download state. Sleep timing is split between PlayerController's play-count mode and
 * the DataCleaner countdown. When antiCheat is set, an anti-cheat rule built on maxPlayLoc, in
 * seconds, blocks seeking past the furthest point already played.
 */
package com.ximalaya.kidknowledge.pages.audioplay;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mmkv.MMKV;
import com.umeng.socialize.media.UMWeb;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.app.base.ResultCallback;
import com.ximalaya.kidknowledge.bean.IContentBean;
import com.ximalaya.kidknowledge.bean.MediaType;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.bean.usertrack.helper.TrackHelper;
import com.ximalaya.kidknowledge.pages.DocumentWebViewFragment;
import com.ximalaya.kidknowledge.pages.HaiBaoActivity;
import com.ximalaya.kidknowledge.pages.LoadingFragment;
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment;
import com.ximalaya.kidknowledge.pages.audioplay.dialog.SoundFilterDialog;
import com.ximalaya.kidknowledge.pages.audioplay.viewmodel.AudioPlayViewModel;
import com.ximalaya.kidknowledge.pages.batchdownload.BatchDownloadActivity;
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment;
import com.ximalaya.kidknowledge.pages.share.ShareDialogFragment;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager;
import com.ximalaya.kidknowledge.service.record.MainAudioService;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.utils.DataCleaner;
import com.ximalaya.kidknowledge.utils.DpConverter;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.TimeFormatUtils;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.lazy.WeakReferenceCache;
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker;
import com.ximalaya.kidknowledge.widgets.ChoosePlayListPopupWindow;
import com.ximalaya.kidknowledge.widgets.ChooseTempoDialog;
import com.ximalaya.kidknowledge.widgets.ChooseTimeDialog;
import com.ximalaya.kidknowledge.widgets.ForbidableSeekBar;
import com.ximalaya.kidknowledge.widgets.Tempo;
import com.ximalaya.kidknowledge.widgets.TempoView;
import com.ximalaya.kidknowledge.widgets.TimeView;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.ViewUtils;
import com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector.utils.ScreenUtils;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.SoundFilterBean;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.player.XMediaPlayerConstants;
import com.ximalaya.ting.android.xdcs.upload.ErrorUploadManager;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.NotNull;

/**
 * Registered under AUDIO_DETAIL_ROUTE. The fragment is its own click, seek-bar, error-action,
 * playlist-view, share and play-record listener, so most of its work arrives through the
 * overridden callbacks below rather than through calls it makes itself.
 */
@Route(
        paths = AudioPlayFragment.AUDIO_DETAIL_ROUTE
)
public class AudioPlayFragment   extends Fragment
        implements View.OnClickListener,         //点击监听
        SeekBar.OnSeekBarChangeListener,        //滚动条监听
        NetWorkErrorFragment.ErrorActionListener,
        AudioPlayContract.PlaylistView,
        ShareDialogFragment.ResourceInfoProvider,
        ShareDialogFragment.ShareDialogListener,
        DataCleaner.PlayRecordListener {


    public final String TAG = AudioPlayFragment.class.getSimpleName();

    public void bindPresenter(AudioPlayContract.AudioPlayerView audioPlayerView) {

    }

    @Override
    public void setPresenter(AudioPlayContract.AudioPlayerView presenter) {
        bindPresenter(presenter);
    }

    public static final String AUDIO_DETAIL_ROUTE = "audio_detail";
    /**
     * Read once, when the class loads, from the application context rather than from any activity,
     * so it reflects the screen size at that moment.
     */
    private static final Point screenSize = ScreenUtils.getScreenSize(
            MainApplication.getInstance());
    private static final int contentMaxWidth;
    static {
        // The indicator may travel across the screen width minus 50 dp. For example, at 1080 px
        // wide and density 3, 50 dp is 150 px, so contentMaxWidth is 930.
        contentMaxWidth = screenSize.x - DensityUtils.dp2px(MainApplication.getInstance(), 50.0F);
    }

    /**
     * Each instance gets a "fragment_tag_arg" argument built from its own hashCode, which makes
     * the value differ between instances created in one process.
     */
    public static Fragment createFragment() {
        Fragment fragment =  new AudioPlayFragment();
        Bundle arguments = new Bundle();
        arguments.putString("fragment_tag_arg",
                "fragment_tag_arg_" + fragment.hashCode());
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * These three are static and public, so they are shared by every instance and by any other
     * code. updateContent writes them from a lesson's course, and setLessonDetail and onShareClick
     * read them to decide whether the course is open and shareable.
     */
    public static int corpCourseStatus = 0;
    public static int sourceOwnerType = 0;
    public static int shelfStatus = 0;
    /**
     * Process-wide player obtained from the application context; every position, status and
     * playlist query in this class goes through it.
     */
    private XmPlayerManager playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
    private TextView subTitleText; //副标题
    private TextView elapsedTimeText; //当前位置
    private TextView durationText; //总时长
    /**
     * Built lazily by getRotateAnimation and reused for every buffering spin, so cancel() on it
     * stops whichever icon it is running on.
     */
    @Nullable
    private RotateAnimation rotateAnimation;

    private ImageView prevIcon;
    private ImageView playIcon;
    private ImageView nextIcon;
    private TextView likeText;
    private ImageView likeIcon;
    private ImageView downloadIcon;
    private ImageView praiseIcon;
    private TextView praiseCountText;
    private ImageView stepForwardIcon;
    private ImageView stepBackwardIcon;
    private View playlistLayout;
    private View likeLayout;
    private View downloadLayout;
    private View indicatorLayout;
    private View anchorView;
    private View rootView;
    private View toTopView;
    private ForbidableSeekBar seekBar;
    private ImageView coverImage;
    private ImageView courseTipImage;
    private LinearLayout praiseLayout;
    private TextView downloadHintText;
    private TextView lookCourseText;
    private FrameLayout switchSoundLayout;
    private TextView switchSoundText;

    /**
     * Assigned in initFromIntent from the activity's ViewModelProvider, so it is shared with other
     * fragments of the same activity. initViews and nearly every handler dereference it, so
     * initFromIntent must run first.
     */
    private AudioPlayPresenter2 viewModel;
    private int likeCount;
    /**
     * Separate from viewModel.lessonId. setLessonDetail fills it with the lesson's courseId and
     * setBook fills it with the bookId, and the praise toggle sends it to setLiked.
     */
    private long lessonId;
    private boolean isLiked;
    private boolean isPraised;
    private ChoosePlayListPopupWindow playListPopup;
    private DocumentWebViewFragment documentFragment;
    /**
     * playList is this fragment's own ArrayList copy of the player's list and is what prev, next
     * and list clicks index into. fullPlayList holds whatever the player returned and is used only
     * to restart playback when no sound is current.
     */
    private List<Track> playList;
    private List<Track> fullPlayList;
    /**
     * Set by a playlist item click or by opening the popup, and read back by onTrackLoaded with
     * code 1 to pick the track to play.
     */
    private int currentListIndex;
    @Nullable
    private NetWorkErrorFragment.DisplayHelper netErrorHelper;
    CountDownTimer countDownTimer;
    /**
     * Lets updateContent run at most once between resumes: it is set there and only cleared in
     * onResume.
     */
    private volatile boolean isLoadingSoundFlag = false;
    /**
     * Supplies a new LoadingFragment whenever the cache has no value, so showLoading and
     * hideLoading normally work on the same instance.
     */
    private WeakReferenceCache<LoadingFragment> loadingHolder = new WeakReferenceCache<LoadingFragment>() {
        @Override
        protected LoadingFragment createValue() {
            return createLoadingFragment();
        }

        protected LoadingFragment createLoadingFragment() {
            return new LoadingFragment();
        }
    };
    BaseStatusFragment statusFragment;

    /**
     * Set once appendPlaylist receives an empty page. After that, refreshPlayState stops asking
     * for more lessons and disables the next button.
     */
    private boolean noMoreSounds = false;
    /**
     * Replaced wholesale by onSoundFilterListChanged. The switch-voice button and dialog act only
     * when it has more than one entry.
     */
    private ArrayList<SoundFilterBean> soundFilterList = new ArrayList<>();
    boolean viewsInitialized = false;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // setupChildFragment runs initFromIntent, which assigns viewModel, so it must come before
        // initViews. bindSwitchSound needs switchSoundLayout, which initViews looks up.
        rootView = inflater.inflate(R.layout.fragment_audioplay, container, false);
        setupChildFragment(savedInstanceState);
        initViews();
        bindSwitchSound();
        return rootView;
    }

    /**
     * Validates the intent and installs the document child fragment. When the intent is rejected
     * it toasts and finishes the activity, and the views are then built against a finishing host.
     */
    private void setupChildFragment(Bundle savedInstanceState) {


        if (getActivity() == null) {
            return;
        }


        if (!initFromIntent(getActivity().getIntent())) {
            ToastUtils.messageToast(MainApplication.getInstance(), "参数错误，播放页打开失败", Toast.LENGTH_SHORT)
                    .show();
            getActivity().finish();
            return;
        }


        // Only on a first creation. After a state restore, the child FragmentManager brings back
        // the fragment that was committed under this tag.
        if (savedInstanceState == null) {

            Fragment fragment = getChildFragmentManager()
                    .findFragmentByTag(getClass().getSimpleName());
            if(fragment instanceof DocumentWebViewFragment) {
                documentFragment = (DocumentWebViewFragment) fragment;
            }
            if(documentFragment == null) {
                documentFragment = new DocumentWebViewFragment();
            }
            // commitAllowingStateLoss lets the transaction go through even if state has already
            // been saved, accepting that it may be lost on restore.
            getChildFragmentManager().beginTransaction().replace(R.id.fl_content, documentFragment, getClass().getSimpleName()).commitAllowingStateLoss();
        }
    }

    private void initViews() {

        if (getActivity() == null) {
            return;
        }


        // The error helper swaps its fragment into R.id.layout_content through the child manager.
        // showNetErrorRetry and hideNetErrorRetry rely on it being set here.
        netErrorHelper = new NetWorkErrorFragment.DisplayHelper(R.id.layout_content, getChildFragmentManager());
        lookCourseText = rootView.findViewById(R.id.look_course);
        tempoView = rootView.findViewById(R.id.voiceTempoView);
        // Each small control gets 8 units of extra touch slop on every side before its click
        // listener is attached.
        ViewUtils.expandTouchArea(getContext(),tempoView,8,8,8,8);
        tempoView.setOnClickListener(this);
        timeView = rootView.findViewById(R.id.timingView);
        ViewUtils.expandTouchArea(getContext(),timeView,8,8,8,8);
        timeView.setOnClickListener(this);
        praiseLayout = rootView.findViewById(R.id.linearLayoutPraise);
        praiseIcon = rootView.findViewById(R.id.iv_praise_img);
        indicatorLayout = rootView.findViewById(R.id.layout_indicator);
        anchorView = rootView.findViewById(R.id.layout_content);
        seekBar = rootView.findViewById(R.id.seekbar);
        coverImage = rootView.findViewById(R.id.cover);
        courseTipImage = rootView.findViewById(R.id.course_tip);
        elapsedTimeText = rootView.findViewById(R.id.tv_elapsed_time);
        durationText = rootView.findViewById(R.id.tv_duration);
        subTitleText = rootView.findViewById(R.id.tv_sub_title);
        prevIcon = rootView.findViewById(R.id.tv_pre);
        nextIcon = rootView.findViewById(R.id.tv_next);
        playIcon = rootView.findViewById(R.id.tv_play);
        downloadIcon = rootView.findViewById(R.id.tv_download);
        likeIcon = rootView.findViewById(R.id.tv_ic_like);
        likeText = rootView.findViewById(R.id.tv_like_text);
        praiseCountText = rootView.findViewById(R.id.praise_num);
        stepForwardIcon = rootView.findViewById(R.id.tv_ic_step_forward);
        stepBackwardIcon = rootView.findViewById(R.id.tv_ic_step_backward);
        playlistLayout = rootView.findViewById(R.id.layout_playlist);
        likeLayout = rootView.findViewById(R.id.layout_like);
        downloadLayout = rootView.findViewById(R.id.layout_download);
        toTopView = rootView.findViewById(R.id.to_top);
        downloadHintText = rootView.findViewById(R.id.tv_download_hint);
        switchSoundLayout = rootView.findViewById(R.id.fl_switch_sound);
        switchSoundText = rootView.findViewById(R.id.tv_switch_sound);
        // A track whose play source is 1007 sets fromProject in initFromIntent. Such tracks hide
        // the course tip here, and opening the album from the cover is ignored for them.
        if (viewModel.fromProject){
            courseTipImage.setVisibility(View.GONE);
        }

        // Observable.just emits the eight views synchronously on subscribe, so every one has this
        // fragment as its click listener before the next line runs.
        Observable.just(praiseLayout,toTopView, playlistLayout, likeLayout, downloadLayout, stepForwardIcon, stepBackwardIcon, coverImage)
                .subscribe(new io.reactivex.functions.Consumer<View>() {
                    @Override
                    public void accept(View it) throws Exception {
                        it.setOnClickListener(AudioPlayFragment.this);
                    }
                });
        initPlayControls(); //音乐控制
        seekBar.setOnSeekBarChangeListener(this); //滚动条

        // Must follow the findViewById calls, because it writes to the seek bar, indicator and
        // prev/next/play icons.
        refreshPlayState();

        if(viewModel != null) {
            // Content changes from the presenter go to updateContent, which records tracking data
            // and copies anti-cheat and VIP flags into fields.
            viewModel.setListener(new AudioPlayPresenter2.ContentListener() {
                @Override
                public void onContentChanged(@Nullable IContentBean oldBean, @Nullable IContentBean bean) {
                    updateContent(bean);
                }
            });
        }

        // If the player is already buffering when the page opens, the spinner is shown at once
        // instead of waiting for the next onBufferingStart.
        if (PlaybackHelper.isBuffering2()) {
            Glide.with(this)
                    .load((Integer) R.drawable.ic_playview_buffering)
                    .into(playIcon);
            playIcon.startAnimation(getRotateAnimation());
        }
        // In the 1001 audio type the look-course text is hidden.
        if(viewModel.audioType == 1001){
            lookCourseText.setVisibility(View.GONE);
        }

        // Started only after the content listener and controls are wired, so the first callbacks
        // from the presenter find a complete view.
        viewModel.start();

        viewsInitialized = true;
        // Tied to the fragment lifecycle. The tempo and timing dialogs write into these LiveData,
        // and the observers apply the choice to the view and the player.
        tempoLiveData.observe(this, this::updateTempo);
        timingLiveData.observe(this, this::onTimingSelected);

        // A stored timing value of zero or more means a minute countdown was running, so
        // DataCleaner resumes from the stored remaining time. Otherwise the timer view shows the
        // remaining play time computed from the player.
        if(TimeView.TimePrefs.loadTimePlay() >= 0L) {
            DataCleaner.getInstance(getActivity()).addListener(AudioPlayFragment.this);
            DataCleaner.getInstance(getActivity()).start(TimeView.TimePrefs.loadLeaverTime());
        } else {
            refreshTimingFromPlayer();
        }
        // PlayerController publishes the time remaining in count mode, and every value is written
        // straight into the timer view.
        PlayerController.getInstance().getRemainingTimeData().observe(this, this::updateTiming);

        observeViewModel();
    }

    private void updateTempo(Tempo tempo) {
        if (tempoView != null && tempo != null) {
            tempoView.setTempoPlay(tempo);
        }
    }

    /**
     * The three count keys switch to PlayerController's play-count mode and cancel any DataCleaner
     * countdown. Any other key stops count mode and starts DataCleaner, so the two timers never
     * run together from this path. A null key, or a missing timeView, does nothing.
     */
    private void onTimingSelected(String selected) {
        if (timeView != null) {
            if (selected != null) {
                if (selected.equals(ChooseTimeDialog.Companion.getKeyThreeTimes())
                        || selected.equals(ChooseTimeDialog.Companion.getKeyTwoTimes())
                        || selected.equals(ChooseTimeDialog.Companion.getKeyCurrent())) {
                    if (playerManager != null) {
                        // Maps the key to a play count: three-times gives 3, two-times gives 2,
                        // and the current key falls through to 1.
                        int count = 1;
                        if (selected.equals(ChooseTimeDialog.Companion.getKeyThreeTimes())) {
                            count = 3;
                        } else if (selected.equals(ChooseTimeDialog.Companion.getKeyTwoTimes())) {
                            count = 2;
                        }
                        PlayerController.getInstance().startWithCount(count);
                        refreshTimingFromPlayer();
                        DataCleaner.getInstance(getActivity()).cancel();
                    }
                } else {
                    PlayerController.getInstance().stopListening();
                    DataCleaner.getInstance(getActivity()).addListener(AudioPlayFragment.this);
                    // Any other key must be a whole number of minutes, or parseLong throws
                    // NumberFormatException. For example, "30" starts a countdown of 30 × 60 =
                    // 1800 seconds.
                    DataCleaner.getInstance(getActivity()).start(Long.parseLong(selected) * 60L);
                }
            }
        }
    }

    private void updateTiming(Long timing) {
        timeView.setTimePlay(timing);
    }

    @Nullable
    private TempoView tempoView;
    private TimeView timeView;

    /**
     * Shared with ChooseTempoDialog and ChooseTimeDialog, which are built with these objects and
     * post the user's choice into them.
     */
    private MutableLiveData<Tempo> tempoLiveData = new MutableLiveData<>();
    private MutableLiveData<String> timingLiveData = new MutableLiveData<>();
    @Nullable
    private ChooseTempoDialog tempoDialog;
    @Nullable
    private ChooseTimeDialog timingDialog;

    private void bindSwitchSound() {
        switchSoundLayout.setOnClickListener(view -> {
            onSwitchSoundClick(view);
        });
    }

    /**
     * The click is tracked first, and only when the host is AudioPlayActivity, so a tap is
     * recorded even when there are too few voices to choose from.
     */
    private void onSwitchSoundClick(View it) {
        if (getActivity() instanceof AudioPlayActivity) {
            Map<String, String> sMap = new HashMap<>(((AudioPlayActivity) getActivity()).buildTrackParams());
            sMap.put("currPage", "play");
            UbtTracker.trackClick(39322, sMap);
        }
        // With zero or one voice there is nothing to choose, so no dialog opens.
        if (soundFilterList == null || soundFilterList.size() <= 1) {
            return;
        }

        // The chosen speaker id lives in a multi-process MMKV store under "sound_id", with -1
        // meaning none chosen. With no choice, the first voice is marked selected. Otherwise only
        // entries with the stored id are marked.
        MMKV mmkv = MMKV.mmkvWithID("sound_id", MMKV.MULTI_PROCESS_MODE);
        int savedSpeakerId = mmkv.getInt("sound_id", -1);
        if (savedSpeakerId == -1) {
            soundFilterList.get(0).setSelected(true);
        } else {
            for (int i = 0; i < soundFilterList.size(); i++) {
                SoundFilterBean bean = soundFilterList.get(i);
                bean.setSelected(bean.getSpeakerId() == savedSpeakerId);
            }
        }

        SoundFilterDialog.newInstance(soundFilterList)
                .setSelectListener(new SoundFilterDialog.OnSoundFilterListener() {
                    @Override
                    public void onSelect(SoundFilterDialog dialog, int position) {

                        // Positions outside the list, and null entries, are ignored so a stale
                        // dialog cannot index past a list that was replaced.
                        if (soundFilterList.size() <= position) {
                            return;
                        }

                        SoundFilterBean data = soundFilterList.get(position);
                        if (data == null) {
                            return;
                        }
                        if (getActivity() instanceof AudioPlayActivity) {
                            Map<String, String> sMap = new HashMap<>(((AudioPlayActivity) getActivity()).buildTrackParams());
                            sMap.put("currPage", "play");
                            sMap.put("speakerId", String.valueOf(data.getSpeakerId()));
                            UbtTracker.trackEvent(39324, sMap);
                        }
                        // savedSpeakerId is captured when the dialog opened. Picking the voice already
                        // stored is tracked but leaves the dialog open and playback unchanged.
                        if (savedSpeakerId == data.getSpeakerId()) {
                            return;
                        }

                        // Persisting before playback restarts means whatever reads "sound_id" sees
                        // the new voice when the track is replayed.
                        MMKV mmkv = MMKV.mmkvWithID("sound_id", MMKV.MULTI_PROCESS_MODE);
                        mmkv.putInt("sound_id", data.getSpeakerId());

                        for (int i = 0; i < soundFilterList.size(); i++) {
                            SoundFilterBean bean = soundFilterList.get(i);
                            bean.setSelected(false);
                        }

                        data.setSelected(true);
                        // Setting this LiveData triggers updateSpeakerName through the observer
                        // registered in observeViewModel.
                        viewModel.soundFilterLiveData.setValue(data);
                        // Replays the player's current index so that playback restarts under the
                        // new voice, and then closes the dialog.
                        PlaybackHelper.playIndex(MainApplication.getInstance(), playerManager.getCurrentIndex());
                        dialog.dismiss();
                    }

                    @Override
                    public void onConfirm() {
                        if (getActivity() instanceof AudioPlayActivity) {
                            Map<String, String> sMap = new HashMap<>(((AudioPlayActivity) getActivity()).buildTrackParams());
                            sMap.put("currPage", "play");
                            UbtTracker.trackEvent(39327, sMap);
                        }
                    }
                })
                .setCancelableOnBack(true)
                .showIfAvailable(getActivity());
    }

    /**
     * Kept in a field so onDestroy can remove the same instance that observeViewModel registered
     * with observeForever.
     */
    private final Observer<ResultCallback<AudioPlayFragment>> holderObserver = it -> runWhenActive(it);

    private void observeViewModel() {
        // observeForever keeps delivering while the fragment is stopped, which is why
        // runWhenActive checks the activity and isAdded before running a callback. The two voice
        // observers below follow the fragment lifecycle instead.
        viewModel.fragmentHolder.observeForever(holderObserver);
        viewModel.soundFiltersLiveData.observe(this, it -> {
            onSoundFilterListChanged(it);
        });

        viewModel.soundFilterLiveData.observe(this, it -> {
            updateSpeakerName(it);
        });
    }

    /**
     * Runs a callback queued by the view model against this fragment only while the activity is
     * active and the fragment is attached; callbacks arriving at other times are dropped.
     */
    private void runWhenActive(ResultCallback it) {
        if (BaseActivity.isActive(this.getActivity()) && this.isAdded()) {
            it.execute(this);
        }
    }

    /**
     * Keeps the stored speaker id valid. If the new list has more than one voice and contains the
     * stored id, that voice is posted as the current one. If the id is missing, or the list hides
     * the button, the store is reset to -1.
     */
    private void onSoundFilterListChanged(ArrayList<SoundFilterBean> it) {
        soundFilterList = it;
        boolean visible = true;
        if (it == null || it.size() <= 1) {
            visible = false;
        }

        switchSoundLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            boolean have = false;
            MMKV mmkv = MMKV.mmkvWithID("sound_id", MMKV.MULTI_PROCESS_MODE);
            int speakerId = mmkv.getInt("sound_id", -1);
            for (int i = 0; i < soundFilterList.size(); i++) {
                SoundFilterBean d = soundFilterList.get(i);
                if (d.getSpeakerId() == speakerId) {
                    have = true;
                    // Posting the matched bean updates the button label through updateSpeakerName.
                    viewModel.soundFilterLiveData.setValue(it.get(i));
                    break;
                }
            }
            if (!have) {
                MMKV mmkv2 = MMKV.mmkvWithID("sound_id", MMKV.MULTI_PROCESS_MODE);
                mmkv2.putInt("sound_id", -1);
            }
        } else {
            MMKV mmkv = MMKV.mmkvWithID("sound_id", MMKV.MULTI_PROCESS_MODE);
            mmkv.putInt("sound_id", -1);
        }
    }

    /**
     * Skips work when the label already shows this speaker's name. Ids 0 and -1 fall back to the
     * generic switch-voice label.
     */
    private void updateSpeakerName(SoundFilterBean it) {
        if (switchSoundText.getText().toString().equals(it.getSpeakerName())) {
            return;
        }

        if (it.getSpeakerId() == 0 || it.getSpeakerId() == -1) {
            switchSoundText.setText("换声音");
        } else {
            switchSoundText.setText(it.getSpeakerName());
        }
    }


    /**
     * Replaces any running timer. The timer ticks every second and writes the remaining
     * milliseconds into the timer view, ending at 0.
     */
    private void startCountDown(Long leftSec) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Seconds are turned into milliseconds; for example, 90 seconds gives a 90000 ms countdown
        // with a tick about every 1000 ms.
        countDownTimer = new CountDownTimer(leftSec * 1000, 1000) {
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

    /**
     * 从 Intent 里取数据，初始化 ViewModel
     *
     * @param intent
     * @return 是否初始化成功
     */
    private boolean initFromIntent(Intent intent) {

        // Returns false without touching the view model when there is no activity.
        // setupChildFragment reports a false result as bad parameters and finishes the activity.
        if (getActivity() == null) {
            return false;
        }

        // dataMode is static and is reset to 1001 on every entry, then raised to 1002 or 1003
        // below from the "from" value, so an earlier page's mode never carries over.
        AudioPlayPresenter.dataMode = 1001;
        AudioPlayPresenter audioPlayPresenter = new AudioPlayPresenter();


        // The presenter is scoped to the activity, so its ids, counts and flags may already be set
        // when the intent is read here.
        viewModel = ViewModelProviders.of(getActivity()).get(AudioPlayPresenter2.class);

        int audioType = intent.getIntExtra("audioType", -1);
        int from = intent.getIntExtra("from", -1);

        boolean success = true;

        // When the intent names audio type 1000 or 1001, the data source is seeded from the view
        // model: course, lesson and count for 1000, count and book id for 1001.
        if (audioType == 1000 ||
                audioType == 1001) {

            if (audioType == 1000) {
                audioPlayPresenter.lessonType = intent.getIntExtra("type", 0);
                audioPlayPresenter.setCourseId(viewModel.courseId);
                audioPlayPresenter.setCurrentId(viewModel.lessonId);
                audioPlayPresenter.setTotalCount(viewModel.totalCount);
            } else {
                audioPlayPresenter.setTotalCount(viewModel.totalCount);
                audioPlayPresenter.setItemId(viewModel.bookId);
            }
        } else {
            // Without a usable audio type, the player's current sound decides: flags on the track
            // set lessonType and fromProject, and its kind chooses between lesson ids and the book
            // id. With no current sound the method reports failure.
            Track track = (Track) (playerManager.getCurrSound());
            if (track != null) {
                if (track.isFiveLession() == 1) {
                    viewModel.lessonType = 2000;
                }

                // Play source 1002 also forces "from" to 1002, so dataMode becomes 1002 below even
                // if the intent gave another value.
                if (track.getPlaySource() == 1002) {
                    viewModel.lessonType = 1002;
                    from = 1002;
                }

                if (track.getPlaySource() == 1007) {
                    viewModel.fromProject = true;
                }

                if ("lesson".equals(track.getKind())) {
                    audioPlayPresenter.setCourseId(viewModel.courseId);
                    audioPlayPresenter.setCurrentId(viewModel.lessonId);

                } else {
                    audioPlayPresenter.setItemId(viewModel.bookId);
                }
                audioPlayPresenter.setTotalCount(viewModel.totalCount);

                if (track.getPlaySource() == 1002) {
                    from = 1002;
                }
            } else {
                success = false;
            }
        }

        if (success) {
            // Example: from 1003 in the intent gives dataMode 1003; a track with play source 1002
            // gives 1002; anything else leaves the 1001 set at the top.
            if (from == 1002) {
                AudioPlayPresenter.dataMode = 1002;
            } else if (from == 1003) {
                AudioPlayPresenter.dataMode = 1003;
            }
            // Auto-play is turned on only when the intent carries KEY_IS_FROM_ROUTER as true;
            // isAutoPlay reports this flag to the presenter.
            this.viewModel.autoPlay = intent.getBooleanExtra("KEY_IS_FROM_ROUTER", false);
        }


        // The data source is attached even when success is false; onDestroy detaches it unless
        // audioType is -1.
        viewModel.attachDataSource(audioPlayPresenter);
        return success;
    }


    /**
     * Starts with the like icon off and the download button not clickable, and copies the player's
     * playlist if the fragment has none yet.
     */
    private void initPlayControls() {
        setLikeState(false);
        setEmpty(false);
        playlistLayout.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        prevIcon.setOnClickListener(this);
        nextIcon.setOnClickListener(this);
        initSoundList();
    }


    /**
     * isPlaying maps to showPlayState(true), which shows the pause icon.
     */
    private void refreshPlayState() {
        // Brings every control in line with the player: the play or pause icon, prev and next
        // availability, and seek position. It may also ask for the next page of lessons when the
        // last loaded one is playing.
        if (getActivity() == null) {
            return;
        }

        if (this.playerManager.isPlaying()) {
            showPlayState(true);
        } else {
            showPlayState(false);
        }

        if (this.playerManager.hasPreSound()) {
            setPrevEnabled(true);
        } else {
            setPrevEnabled(false);
        }

        // When there is no next sound, the 1000 type with known total count asks for more lessons
        // unless noMoreSounds is set. The next button is left as it is while that request is out.
        if (playerManager.hasNextSound()) {
            setNextEnabled(true);
        } else if (viewModel.totalCount > 0 && !noMoreSounds && viewModel.audioType == 1000) {
            //最后一首了，再加载列表里还有没有
            if (viewModel.lessonType != 2000 && viewModel.lessonType != 1002) {
                // Lesson types 2000 and 1002 never page in more lessons, and
                // MainAudioService.loadNext is cleared so the service does not try either.
                MainAudioService.loadNext = false;
                int from = getActivity().getIntent().getIntExtra("from", -1);
                if (viewModel.totalCount != 1 && from != 1002) {
                    MainAudioService.loadNext = true;
                    // Paging continues from the rank of the last track in the player's list, or 0
                    // when the list is empty. For example, if the last track has rank 20, the
                    // request is loadLessonPage(20, 1). When the page arrives, appendPlaylist
                    // calls this method again.
                    viewModel.loadLessonPage(playerManager.getPlayList() != null && playerManager.getPlayListSize() != 0
                            ? ((Track) playerManager.getPlayList().get(playerManager.getPlayList().size() - 1)).getRank() : 0, 1);
                }
            } else {
                MainAudioService.loadNext = false;
                setNextEnabled(false);
            }
        } else {
            MainAudioService.loadNext = false;
            setNextEnabled(false);
        }

        // Restores the seek bar from the track's last played position. Track duration is in
        // seconds and is scaled to milliseconds to match the seek bar.
        Track currSound = (Track) this.playerManager.getCurrSound(false);
        if (currSound != null) {
            updateProgress(currSound.getLastPlayedMills(), currSound.getDuration() * 1000);
        } else {
            updateIndicator(0);
        }
        refreshProgressState();
    }


    /**
     * Copies anti-cheat, VIP, free and progress data from the loaded lesson or book into fields,
     * then records the play-page event with whether the item was found downloaded.
     */
    private void updateContent(@Nullable IContentBean content) {

        if (content == null) {
            return;
        }

        // Runs once per resume; later content changes are ignored until onResume clears the flag.
        if(isLoadingSoundFlag){
            return;
        }

        isLoadingSoundFlag = true;

        DownloadRecordManager downloadRecordManager = (DownloadRecordManager) MainApplication.getInstance().getService(ServiceKeys.downloadKey);
        if (content instanceof LessonDetailDataBean) {

            LessonDetailDataBean lesson = (LessonDetailDataBean) content;

            maxPlayLoc = lesson.maxPlayLoc;
            progressRatio = lesson.progress;
            antiCheat = lesson.course.antiCheat;
            isVip = lesson.course.isVip == 1;
            isFree = lesson.course.isFree == 1;
            corpCourseStatus = lesson.course.corpCourseStatus;
            shelfStatus = lesson.course.shelfStatus;
            sourceOwnerType = lesson.course.sourceOwnerType;

            String lessonId = String.valueOf(lesson.lessonId);
            boolean isMember = isVip;
            boolean isOk = isFree;
            // A lesson counts as downloaded when the download manager returns any record for its
            // course with status 4. A book counts when a record with status 4 exists for it.
            boolean isDownload = !downloadRecordManager.queryRecords(lesson.course.courseId, 10, -1, 4).isEmpty();
            SimpleTrackHelper.Companion.getInstance().recordCoursePlayPage(lessonId,
                    isMember, isOk, isDownload, "audio");

        } else if (content instanceof BookBean) {
            BookBean book = (BookBean) content;
            maxPlayLoc = book.maxPlayLoc;
            progressRatio = book.progress;
            antiCheat = book.antiCheat;
            isVip = book.isVip == 1;
            isFree = book.isFree == 1;

            String bookId = String.valueOf(book.bookId);
            boolean isMember = isVip;
            boolean isOk = isFree;
            boolean isDownload = downloadRecordManager.findRecordWithStatus(book.bookId, 4) != null;
            SimpleTrackHelper.Companion.getInstance().recordStartBookPage(bookId,
                    isMember, isDownload, isOk);
        }
    }

    @NonNull
    public RotateAnimation getRotateAnimation() {
        if (rotateAnimation == null) {
            RotateAnimation animation = ((RotateAnimation) AnimationUtils.loadAnimation(getActivity(), R.anim.anim_rotating_at_self_center));
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            animation.setDuration(1500);//设置动画持续时间
            animation.setRepeatCount(Animation.INFINITE);//设置重复次数
            rotateAnimation = animation;
        }
        return rotateAnimation;
    }


    /**
     * The flag is stored even when the views cannot be touched. Type 1000 uses the like texts,
     * type 1001 uses the subscribe texts, and other types change nothing on screen.
     */
    private void setLikeState(boolean on) {
        this.isLiked = on;
        if (BaseActivity.isActive(getActivity()) && this.isAdded()) {
            if (viewModel.audioType == 1000) {
                if (on) {
                    likeText.setText(getString(R.string.text_play_like_on));
                    likeIcon.setImageResource(R.drawable.icon_play_like_on);
                } else {
                    likeText.setText(getString(R.string.text_play_like_off));
                    likeIcon.setImageResource(R.drawable.icon_play_like_off);
                }
            } else if (viewModel.audioType == 1001) {
                if (on) {
                    likeText.setText(getString(R.string.text_play_book_subed));
                    likeIcon.setImageResource(R.drawable.icon_play_like_on);
                } else {
                    likeText.setText(getString(R.string.text_play_book_unsub));
                    likeIcon.setImageResource(R.drawable.icon_play_like_off);
                }
            }
        }
    }

    /**
     * Updates the count optimistically around the network call. Turning off never drops the count
     * below zero; for example, from 0 it stays 0 and only the icon changes.
     */
    private void setPraiseState(boolean on) {
        this.isPraised = on;
        if (on) {
            ++this.likeCount;
            praiseCountText.setText("" + likeCount);
            praiseIcon.setImageResource(R.drawable.appreciate_s);
        } else {
            if (likeCount > 0) {
                this.likeCount--;
                praiseCountText.setText("" + likeCount);
            }
            praiseIcon.setImageResource(R.drawable.appreciate);
        }
    }

    /**
     * Disabling removes clickability as well as swapping the icon, so taps on a disabled arrow do
     * nothing.
     */
    private void setPrevEnabled(boolean enabled) {
        prevIcon.setClickable(enabled);
        updatePlayIcon(enabled, prevIcon, R.drawable.icon_play_pre_enable, R.drawable.icon_play_pre_disable);
    }

    private void setNextEnabled(boolean enabled) {
        nextIcon.setClickable(enabled);
        updatePlayIcon(enabled, nextIcon, R.drawable.icon_play_next_enable, R.drawable.icon_play_next_disable);
    }

    /**
     * A zero duration would give a seek bar with no range, so 100 is used instead. Example: time
     * 65000 and duration 300000 give a max of 300000, progress 65000, and labels for 65 s and /300
     * s.
     */
    private void updateProgress(int time, int duration) {
        seekBar.setMax(duration);
        if (seekBar.getMax() == 0) {
            seekBar.setMax(100);
        }
        seekBar.setProgress(time);
        elapsedTimeText.setText(TimeFormatUtils.formatShortDuration(time / 1000));
        durationText.setText("/" + TimeFormatUtils.formatShortDuration(duration / 1000));
    }

    /**
     * Moves the indicator in proportion to progress. The left margin is the free width times time
     * over max, and it never goes below 0.
     */
    public void updateIndicator(int time) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) indicatorLayout.getLayoutParams();
        // Example: contentMaxWidth 930 and indicator width 130 leave 800 px of travel; at 30000 of
        // a 60000 max, the margin is 400.
        int delta = (int) (((contentMaxWidth - params.width) * (time * 1.0f / seekBar.getMax())));
        params.leftMargin = delta;
        if (params.leftMargin < 0) {
            params.leftMargin = 0;
        }
        indicatorLayout.setLayoutParams(params);
    }

    /**
     * Seeking is blocked only while the player reports STATE_PREPARING; any other status allows
     * it.
     */
    private void refreshProgressState() {
        if (playerManager.getPlayerStatus() == XMediaPlayerConstants.STATE_PREPARING) {
            disableSeek();
        } else {
            enableSeek();
        }
    }

    /**
     * 根据 shouldEnable 给图标加载对应的资源
     */
    private void updatePlayIcon(boolean shouldEnable, @NonNull ImageView icon, @androidx.annotation.DrawableRes int enabledRes, @androidx.annotation.DrawableRes int disabledRes) {
        // Glide is used only while the activity is active and the fragment attached.
        // noTransformation keeps the drawable as it is.
        if (BaseActivity.isActive(getActivity())  && isAdded()) {
            int res = shouldEnable ? enabledRes : disabledRes;

            Glide.with(this)
                    .load((Integer) res)
                    .apply(RequestOptions.noTransformation())
                    .into(icon);
        }
    }


    private void disableSeek() {
        seekBar.setCanSeek(false);
    }

    private void enableSeek() {
        seekBar.setCanSeek(true);
    }

    /**
     * Repeats the tail of refreshPlayState after a restore, because the restored seek bar state
     * may not match the player's current position.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Track currSound = (Track) this.playerManager.getCurrSound(false);
        if (currSound != null) {
            updateProgress(currSound.getLastPlayedMills(), currSound.getDuration() * 1000);
        } else {
            updateIndicator(0);
        }
        refreshProgressState();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Reopens updateContent for one more run each time the fragment resumes.
        isLoadingSoundFlag = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() == null) {
            return;
        }
        // If the audio service still has an error showing, the dialog is shown again on this
        // activity when the page becomes visible.
        if(MainAudioService.getInstance().isErrorShowing()) {
            MainAudioService.getInstance().showErrorDialog(getActivity());
        }

        // The like/favorite layout is hidden for type 1000 every time the page starts, even though
        // setLikeState still maintains its contents.
        if (viewModel.audioType == 1000) {
            likeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // For audio type -1, nothing below runs: the observer, data source, countdown and
        // DataCleaner listener are left as they are.
        if (viewModel.audioType == -1) return;

        if(viewModel.fragmentHolder!=null){
            viewModel.fragmentHolder.removeObserver(holderObserver);
        }
        // Detaching after removing the observer stops the presenter's data source from calling
        // back into a destroyed fragment.
        viewModel.detachDataSource();

        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
        DataCleaner.getInstance(getActivity()).removeListener(this);
    }


    @Override
    public void showLoading() {

        // Puts the cached LoadingFragment into the sub-content container, replacing whatever was
        // there.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_sub_content, this.loadingHolder.get());
        transaction.commit();
    }

    @Override
    public void hideLoading() {
        LoadingFragment instance = this.loadingHolder.get();
        // Removal is skipped once the loading fragment's state is saved, to avoid a commit that
        // would throw, and when it is not attached there is nothing to remove.
        if(!instance.isStateSaved()) {
            if(instance.isAdded()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(instance);
                transaction.commit();
            }
        }
    }

    @Override
    public void showError(int frameworkError, int remoteError, String message, View.OnClickListener listener) {

        // While a prev, next or list play request is pending, the error is only stored and
        // toasted. The stored message is shown again when play or download is pressed, until
        // setLessonDetail clears it.
        if (isRequestingPlay) {
            isRequestingPlay = false;
            hasError = true;
            errorMessage = message;
            ToastUtils.showToast(getActivity(), message);
        } else {
            // Outside a play request, the framework code chooses the reaction: 100001 only toasts,
            // 11 shows the book-resource page, -6 shows the permission page, and any other code
            // shows the network retry page.
            if (frameworkError == 100001) {
                ToastUtils.showToast(getActivity(), message);
            } else if (frameworkError == 11) {
                showBookResourceErrorView();
            } else if (frameworkError == -6) {
                showPowerErrorView();
            } else {
                showNetErrorRetry();
            }
        }

    }

    /**
     * Both status pages replace the main content area. Their button closes the activity instead of
     * retrying.
     */
    private void showPowerErrorView() {
        if (BaseActivity.isActive(getActivity()) && this.isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            statusFragment = BaseStatusFragment.newInstanceWithBack(R.layout.fragment_error_power, true);
            statusFragment.setClickListener((v) -> {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            });
            statusFragment.setTopViewVisible(false);
            transaction.replace(R.id.layout_content, this.statusFragment);

            transaction.commit();
        }
    }

    private void showBookResourceErrorView() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        statusFragment = BaseStatusFragment.newInstanceWithBack(R.layout.fragment_error_book_resource_down, true);
        statusFragment.setClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        statusFragment.setTopViewVisible(false);
        transaction.replace(R.id.layout_content, this.statusFragment);
        transaction.commit();
    }


    private void hideStatusFragment() {
        getChildFragmentManager().beginTransaction().remove(this.statusFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    }


    /**
     * Retry from the network error page shows the loader and restarts the presenter from scratch.
     */
    @Override
    public void onActionClicked(@NotNull NetWorkErrorFragment fragment) {
        hideNetErrorRetry();
        showLoading();
        viewModel.start();
    }

    public void hideNetErrorRetry() {
        if (netErrorHelper == null) {
            return;
        }
        netErrorHelper.add();
    }

    public void showNetErrorRetry() {
        if (netErrorHelper == null) {
            return;
        }
        netErrorHelper.replace();
    }

    /**
     * Handles a track switch. For lesson type 2000 with a large cover outside type 1001, it
     * reloads the lesson and cover. For any track, it stores the data id as the book id or lesson
     * id, sets the subtitle, and moves the playlist highlight.
     */
    private void updateTrackInfo(Track trackInfo) {
        if (trackInfo == null) {
            return;
        }
        // The lesson ids are written into the view model before loadLesson, so the detail that
        // comes back lines up with these ids.
        if (trackInfo.getCoverUrlLarge() != null && viewModel.lessonType == 2000 && viewModel.audioType != 1001) {
            viewModel.courseId = trackInfo.getCourseId();
            viewModel.lessonId = trackInfo.getDataId();
            viewModel.loadLesson(trackInfo.getDataId());


            if (!BaseActivity.isActive(getActivity()) || !isAdded()) {
                return;
            }
            Glide.with(this)
                    .load(trackInfo.getCoverUrlLarge())
                    .apply(RequestOptions.placeholderOf(R.color.color_f2f2f2))
                    .into(coverImage);
        }
        if ("book".equals(trackInfo.getKind())) {
            viewModel.bookId = trackInfo.getDataId();
            String title = trackInfo.getTrackTitle();
            // Titles over 12 characters are cut to the first 12 plus "..."; for example, a
            // 20-character title is stored as 15 characters.
            if (!TextUtils.isEmpty(title) && title.length() > 12) {
                title = title.substring(0, 12) + "...";
            }
            viewModel.title = title;
        } else {
            viewModel.lessonId = trackInfo.getDataId();
        }

        subTitleText.setText(trackInfo.getTrackTitle());
        // Keeps the open playlist popup highlighting the track that is now playing.
        if (playListPopup != null && playListPopup.playStateChecker != null) {
            playListPopup.playStateChecker.setCurrentDataId(trackInfo.getDataId());
            playListPopup.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getAudioType() {
        return viewModel.audioType;
    }

    @Override
    public int getLessonType() {
        return viewModel.lessonType;
    }

    @Override
    public void onTrackLoaded(int dataMode, String message ) {
        canDownload = true;
        // Result codes match the tag passed to showTrack: 1 plays the chosen list index, 2 and 3
        // fall back to the player's previous or next after a failure, 4 marks playback finished
        // and blocks download, and any other code stores the message as the share title and blocks
        // download.
        if (dataMode == 1) {
            isRequestingPlay = true;
            Track track = playList.get(currentListIndex);
            updateTrackInfo(track);
            viewModel.playIndex(currentListIndex);
            recordTrackSwitch(track);
        } else if (dataMode == 2) {//播放上一首，发生异常
            viewModel.playPrevious();
        } else if (dataMode == 3) {//播放下一首，发生异常
            viewModel.playNext();
        } else if (dataMode == 4) {
            // Code 4 resets the seek bar to the start and makes the download button report the
            // stored error.
            seekBar.setProgress(0);
            isPlayFinished = true;
            canDownload = false;
        } else {
            shareTitle = message;
            canDownload = false;
        }
    }

    @Override
    public void setLessonDetail(LessonDetailDataBean lessonInfo) {

        // The error and pending-request flags are cleared first, so a new detail clears an old
        // error even when the rest returns early.
        hasError = false;
        errorMessage = "";
        isRequestingPlay = false;
        if (lessonInfo == null || !BaseActivity.isActive(getActivity()) || !isAdded()) {
            return;
        }

        isCourseOpen = true;
        // For sourceOwnerType 1, the course counts as closed when it is missing or when
        // shelfStatus or corpCourseStatus is not 1. A closed course makes share, praise and
        // download show the status tip.
        if (sourceOwnerType == 1) {
            if (lessonInfo.course == null || lessonInfo.course.shelfStatus != 1 || lessonInfo.course.corpCourseStatus != 1) {
                isCourseOpen = false;
                setEmpty(true);
            }
        }

        // The praise count comes from the course's like-user total; when that is missing, the
        // count from the previous item is kept.
        if (lessonInfo.course != null && lessonInfo.course.likeUsers != null) {
            likeCount = lessonInfo.course.likeUsers.totalCount;
        }
        isPraised = lessonInfo.course != null && lessonInfo.course.liked;
        if (isPraised) {
            praiseCountText.setText("" + likeCount);
            praiseIcon.setImageResource(R.drawable.appreciate_s);
        } else {
            praiseCountText.setText("" + likeCount);
            praiseIcon.setImageResource(R.drawable.appreciate);
        }

        applyLessonBean(lessonInfo);
        if (lessonInfo.course != null) {
            viewModel.courseId = lessonInfo.course.courseId;
            // The praise field takes the lesson's courseId, so a later praise toggle sends that
            // value to setLiked.
            lessonId = lessonInfo.courseId;

            String title = lessonInfo.course.title;
            if (!TextUtils.isEmpty(title) && title.length() > 12) {
                title = title.substring(0, 12) + "...";
            }
            viewModel.title = title;
            // bizType 1 uses the big cover. Other types use the rect cover in a 120×160 dp frame,
            // and showPlayState keeps that width.
            Glide.with(this)
                    .load(lessonInfo.course.bizType == 1 ? lessonInfo.course.bigCover : lessonInfo.course.rectCover)
                    .apply(RequestOptions.placeholderOf(R.color.color_f2f2f2))
                    .into(coverImage);
            bizType = lessonInfo.course.bizType;

            // The dp sizes are rounded to pixels through DpConverter; showPlayState repeats the
            // width rule on every play state change.
            if (lessonInfo.course.bizType != 1) {
                ViewGroup.LayoutParams p = coverImage.getLayoutParams();
                p.height = DpConverter.INSTANCE.dpToPxRounded(getActivity(), 160);
                p.width = DpConverter.INSTANCE.dpToPxRounded(getContext(), 120);
                coverImage.setLayoutParams(p);
            }
            if (lessonInfo.course.sourceOwnerType == 1 && lessonInfo.course.corpCourseStatus == 1) {
                int courseShelfStatus = lessonInfo.course.shelfStatus;
            }

        }
    }

    /**
     * Copies the player's list only when the fragment has none yet. An empty or missing player
     * list leaves playList unset.
     */
    private void initSoundList() {
        if (playList == null || playList.size() <= 0) {
            List<Track> list = playerManager.getPlayList();
            fullPlayList = playerManager.getPlayList();
            if (list == null || list.size() == 0) {
                return;
            }

            playList = new ArrayList<>();
            playList.addAll(list);
        }
    }



    /**
     * Rebuilds playList from the player on every open, so the popup shows the current queue. The
     * popup itself is created once and reused.
     */
    private void showPlayListPopup() {

        Map<String, String> sMap = new HashMap<>();
        sMap.put("classPeriodId", String.valueOf(viewModel.lessonId));
        sMap.put("courseId", String.valueOf(viewModel.courseId));
        sMap.put("bookId", String.valueOf(viewModel.bookId));
        sMap.put("currPage", "play");
        UbtTracker.trackClick(37176, sMap);

        List<Track> list = playerManager.getPlayList();
        fullPlayList = playerManager.getPlayList();
        if (list == null || list.size() == 0) {
            return;
        }

        if (playList == null) {
            playList = new ArrayList<>();
        }

        // Cleared and refilled in place, because the popup keeps the same list object it was
        // given.
        playList.clear();
        playList.addAll(list);

        if (playListPopup == null) {
            initSoundList();
            playListPopup = new ChoosePlayListPopupWindow(getActivity(), viewModel);
            playListPopup.setOnCloseClickListener(this);
            // Paging is enabled for type 1000 outside lesson types 2000 and 1002. It is then
            // turned off when every lesson is loaded or the total is 1; for example, 30 of 30
            // disables it.
            if (viewModel.audioType == 1000 && (viewModel.lessonType != 2000 && viewModel.lessonType != 1002)) {
                playListPopup.setLoadEnabled(true);
            }
            playListPopup.setTracks(playList);
            if (viewModel.totalCount == playList.size() || viewModel.totalCount == 1) {
                playListPopup.setLoadEnabled(false);
            }

            long trackId = 0;
            if (viewModel.audioType == 1000) {
                trackId = viewModel.lessonId;
            } else if (viewModel.audioType == 1001) {
                trackId = viewModel.bookId;
            }

            // A bare Track carrying only the data id is looked up with indexOf to find where to
            // scroll and what index onTrackLoaded should use.
            Track current = new Track();
            current.setDataId(trackId);
            currentListIndex = playList.indexOf(current);
            playListPopup.playStateChecker.setCurrentDataId(trackId);
            playListPopup.playStateChecker.setItemClickListener(this::onPlaylistItemClick);
            playListPopup.scrollToPosition(currentListIndex);
            playListPopup.setPlayRecordListener(this);

        }

        // The batch download view is made invisible in both the 1000 and 1001 types.
        if (viewModel.audioType == 1000) {
            playListPopup.batchDownloadView.setVisibility(View.INVISIBLE);
        } else if (viewModel.audioType == 1001) {
            playListPopup.batchDownloadView.setVisibility(View.INVISIBLE);
        }

        playListPopup.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    private void onPlaylistItemClick(View view, int position) {
        // The index is kept for onTrackLoaded code 1. The second argument of showTrack tags the
        // request: 1 list, 2 previous, 3 next, matching the codes handled there.
        currentListIndex = position;
        Track track = playList.get(position);
        viewModel.showTrack(track, 1);
    }

    private void recordTrackSwitch(@Nullable Track track) {


        if (track == null) {
            return;
        }

        SimpleTrackHelper sth = SimpleTrackHelper.Companion.getInstance();
        // Nothing is recorded when the course or book, or its auth info, is missing.
        switch (getAudioType()) {
            case 1000: {
                boolean isMember = false;
                CourseBean course = viewModel.getCourse();
                if(course == null) {
                    return;
                }

                if(course.getAuthInfo() == null) {
                    return;
                }

                // For lessons with a valid auth code, the switch is recorded with the course's VIP
                // flag. Without one, only tracks that have a sample record a sample-lesson click.
                if(VipTools.isAuthCodeOk(course.getAuthInfo().authCode)) {
                    isMember = course.isVip == 1;
                    sth.recordSoundSwitchClick(
                            "lesson",
                            "lesson_play",
                            String.valueOf(isMember));
                } else {
                    if(track.isHasSample()) {
                        sth.recordSampleLessonClick(
                                String.valueOf(viewModel.courseId),
                                "lesson_play");
                    }
                }

                break;
            }
            case 1001: {
                boolean isMember = false;
                boolean enable = false;
                BookBean course = viewModel.getBookInfo();
                if(course == null) {
                    return;
                }

                if(course.getAuthInfo() == null) {
                    return;
                }

                // Books record the switch only when the auth code is valid; otherwise nothing is
                // recorded.
                if(VipTools.isAuthCodeOk(
                        course.getAuthInfo().authCode)) {
                    isMember = course.isVip == 1;
                    enable = true;
                }
                if(enable) {
                    sth.recordSoundSwitchClick(
                            "book",
                            "book_play",
                            String.valueOf(isMember));

                }

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Applies a lesson's data to the screen and to the anti-cheat state. It resets the last seek
     * position and takes maxPlayLoc and progress from the lesson. Its text goes to the shared text
     * view model, with a fixed placeholder when the lesson has none.
     */
    private void applyLessonBean(LessonBean lessonInfo) {
        subTitleText.setText(lessonInfo.title);
        lastSeekPosition = 0;
        maxPlayLoc = lessonInfo.maxPlayLoc;
        progressRatio = lessonInfo.progress;
        viewModel.lessonId = lessonInfo.lessonId;
        if (playListPopup != null && playListPopup.playStateChecker != null) {
            playListPopup.playStateChecker.setCurrentDataId(lessonInfo.lessonId);
            playListPopup.adapter.notifyDataSetChanged();
        }
        setLikeState(lessonInfo.favorRel);


        // The text view model is scoped to the activity, so there is nothing to update once the
        // fragment is detached.
        if (getTextViewModel() == null) {
            return;
        }
        if (!TextUtils.isEmpty(lessonInfo.content)) {
            getTextViewModel().getTitleData().setValue(TextFormatUtils.buildPreviewHtml(lessonInfo.content));
        } else {
            getTextViewModel().getTitleData().setValue(TextFormatUtils.buildPreviewHtml("暂无文稿"));
        }
    }

    /**
     * Play progress of the current item. seekRelative allows forward jumps freely only once this
     * reaches 100.
     */
    private double progressRatio = 0;

    @Nullable
    private AudioPlayViewModel getTextViewModel() {

        if (getActivity() == null) {
            return null;
        }

        return ViewModelProviders.of(getActivity()).get(AudioPlayViewModel.class);
    }

    /**
     * Shares only an open course. A sourceOwnerType of 1 also needs corpCourseStatus 1, otherwise
     * a not-supported toast is shown.
     */
    public void onShareClick() {

        if (isCourseOpen) {
            Map<String, String> sMap = new HashMap<>();
            sMap.put("courseId", String.valueOf(viewModel.courseId));
            sMap.put("classPeriodId", String.valueOf(viewModel.lessonId));
            sMap.put("bookId", String.valueOf(viewModel.bookId));
            sMap.put("currPage", "play");
            UbtTracker.trackClick(37173, sMap);

            if (sourceOwnerType != 1) {
                openShareDialog();
            } else {
                if (corpCourseStatus == 1) {
                    openShareDialog();
                } else {
                    Toast.makeText(getActivity(), "暂不支持分享", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (BaseActivity.isActive(getActivity()) && this.isAdded()) {
                ToastUtils.showToast(getActivity(), getResources().getString(R.string.tips_statu));
            }
        }
    }

    private void openShareDialog() {
        FragmentManager fragmentManager = getChildFragmentManager();
        // The dialog is created in flow mode exactly when getResourceType returns ShareTypeFlow,
        // which is the 1001 type.
        ShareDialogFragment fragment = ShareDialogFragment.Companion.newInstance(getResourceType() == ShareDialogFragment.ShareType.ShareTypeFlow.INSTANCE);
        fragment.show(fragmentManager, ShareDialogFragment.class.getSimpleName());
    }

    @Override
    public void onShareDialogCreated() {
        // Types other than 1000 and 1001 record no share.
        switch (viewModel.audioType) {
            case 1000:
                updateRecordShare(TrackHelper.ResourceType.Course.INSTANCE);
                break;
            case 1001:
                updateRecordShare(TrackHelper.ResourceType.Book.INSTANCE);
                break;
            default:
                break;
        }
    }

    private void updateRecordShare(TrackHelper.ResourceType resourceType) {
        SimpleTrackHelper.Companion.getInstance().recordShare(
                resourceType,
                getResourceId(),
                TrackHelper.RecordShareFrom.FromLessonPlay,
                isVip,
                isFree);
    }


    private boolean isVip = false;
    private boolean isFree = false;
    private boolean isPlayFinished = false;
    /**
     * Cleared by onTrackLoaded codes 4 and above, which makes the download button toast the stored
     * error instead of downloading.
     */
    private boolean canDownload = true;
    private String shareTitle = "";
    /**
     * False when setLessonDetail finds a corporate course off the shelf or not active; share,
     * praise and download then show the status tip.
     */
    private boolean isCourseOpen = true;
    private int bizType = 1;//优课类型

    @Override
    public void onClick(View v) {

        // The view id picks the action; each branch tracks its click before acting on the player
        // or the view model.
        switch (v.getId()) {

            case R.id.voiceTempoView:
                showTempoDialog();
                break;

            case R.id.timingView:
                showTimingDialog();
                break;

            case R.id.cover:// 跳转至专辑列表
                openCourseAlbum();
                break;

            case R.id.tv_pre:// 播放上一条数据

                Map<String, String> sMap = new HashMap<>();
                sMap.put("classPeriodId", String.valueOf(viewModel.lessonId));
                sMap.put("courseId", String.valueOf(viewModel.courseId));
                sMap.put("bookId", String.valueOf(viewModel.bookId));
                sMap.put("Item", "上一首");
                sMap.put("currPage", "play");
                UbtTracker.trackClick(37182, sMap);

                // Marks a play request as pending, so an error reported meanwhile by showError is
                // stored instead of replacing the page.
                isRequestingPlay = true;
                Track current = (Track) playerManager.getCurrSound(false);
                int indexOfTrack = playList.indexOf(current);
                int index = 0;
                // Index in fragment's playList of the player's current sound: 3 goes to 2, 1 goes
                // to 0, and 0 or -1 (not found) go to 0. Tag 2 lets onTrackLoaded fall back to
                // playPrevious.
                if (indexOfTrack > 1) {
                    index = indexOfTrack - 1;
                }
                viewModel.showTrack(playList.get(index), 2);
                break;

            case R.id.tv_play:// 播放或者暂停的事件
                if (hasError) {
                    ToastUtils.showToast(getActivity(), errorMessage);
                }

                // Auth is checked against the content the view model currently holds; a failed
                // check returns before tracking or playback.
                if (getAudioType() == 1001 &&
                        viewModel.getCurrentContent() instanceof BookBean) {
                    if (!VipTools.checkAuthForBook(this.getActivity(), (BookBean) viewModel.getCurrentContent())) {
                        return;
                    }
                }

                if (getAudioType() == 1000 &&
                        viewModel.getCurrentContent() instanceof LessonDetailDataBean) {
                    if (!VipTools.checkAuthForLesson(this.getActivity(), (LessonDetailDataBean) viewModel.getCurrentContent())) {
                        return;
                    }
                }


                Map<String, String> sMap1 = new HashMap<>();
                sMap1.put("classPeriodId", String.valueOf(viewModel.lessonId));
                sMap1.put("courseId", String.valueOf(viewModel.courseId));
                sMap1.put("bookId", String.valueOf(viewModel.bookId));
                // The tracked label comes from the player's state before the toggle, so pause is
                // recorded when the tap pauses.
                sMap1.put("Item", XmPlayerManager.getInstance(MainApplication.getInstance()).isPlaying() ? "暂停" : "播放");
                sMap1.put("currPage", "play");
                UbtTracker.trackClick(37183, sMap1);


                Track curr = (Track) playerManager.getCurrSound(false);
                // With no current sound in the player, the full list is started at the index whose
                // data id is the current lesson (1000) or book (1001), or at 0 if none matches;
                // playOrPause then runs as usual.
                if(curr == null) {
                    long trackId = 0;
                    if (viewModel.audioType == 1000) {
                        trackId = viewModel.lessonId;
                    } else if (viewModel.audioType == 1001) {
                        trackId = viewModel.bookId;
                    }

                    Track track = new Track();
                    track.setDataId(trackId);
                    if(fullPlayList != null)   {
                        int index1 = fullPlayList.indexOf(track);
                        if(index1 == -1) {
                            index1 = 0;
                        }
                        PlaybackHelper.playTracks(fullPlayList, index1, true);
                    }
                }



                viewModel.playOrPause();
                break;

            case R.id.tv_next:// 播放下一条数据
                Map<String, String> sMap2 = new HashMap<>();
                sMap2.put("classPeriodId", String.valueOf(viewModel.lessonId));
                sMap2.put("courseId", String.valueOf(viewModel.courseId));
                sMap2.put("bookId", String.valueOf(viewModel.bookId));
                sMap2.put("Item", "下一首");
                sMap2.put("currPage", "play");
                UbtTracker.trackClick(37182, sMap2);

                isRequestingPlay = true;
                Track cur = (Track) playerManager.getCurrSound(false);
                // Example with 5 tracks: current at 2 gives 3, current at 4 stays 4, and a current
                // sound not in the list (-1) gives 0. Tag 3 lets onTrackLoaded fall back to
                // playNext.
                int curIndex = playList.indexOf(cur);
                int nextIndex;
                if (curIndex >= playList.size() - 1) {
                    nextIndex = playList.size() - 1;
                } else {
                    nextIndex = curIndex + 1;
                }

                if (playList.get(nextIndex) instanceof Track) {
                    viewModel.showTrack(playList.get(nextIndex), 3);
                }


                break;

            case R.id.layout_playlist:// 打开播放列表
                showPlayListPopup();
                break;

            case R.id.layout_like:// 收藏 操作
                Map<String, String> sMap3 = new HashMap<>();
                sMap3.put("classPeriodId", String.valueOf(viewModel.lessonId));
                sMap3.put("courseId", String.valueOf(viewModel.courseId));
                sMap3.put("bookId", String.valueOf(viewModel.bookId));
                // The label is chosen from the state before the toggle.
                sMap3.put("Item", isLiked ? "收藏" : "取消收藏");
                sMap3.put("currPage", "play");
                UbtTracker.trackClick(37177, sMap3);

                // The UI flips immediately. The failure callbacks onAddFavoriteFailed and onRemoveFavoriteFailed
                // restore the previous state if the request fails.
                if (isLiked) {
                    viewModel.removeFavorite();
                    setLikeState(false);
                } else {
                    viewModel.addFavorite();
                    setLikeState(true);
                }
                break;

            case R.id.layout_download:// 下载 操作
                // A stored playback error takes priority over every download rule; its message is
                // toasted instead.
                if (hasError) {
                    ToastUtils.showToast(getActivity(), errorMessage);
                } else {
                    if (isCourseOpen) {
                            Map<String, String> sMap4 = new HashMap<>();
                            sMap4.put("classPeriodId", String.valueOf(viewModel.lessonId));
                            sMap4.put("courseId", String.valueOf(viewModel.courseId));
                            sMap4.put("bookId", String.valueOf(viewModel.bookId));
                            sMap4.put("currPage", "play");
                            UbtTracker.trackClick(37178, sMap4);
                            // With storage permission, everything is downloaded through the view
                            // model. Otherwise a permission request is shown, and a denial
                            // produces a long toast telling the user to enable it in settings.
                            if (canDownload) {
                                boolean has = CreateCourseRecorder.Companion.checkExternalStoragePermission(getActivity());
                                if (has) {
                                    viewModel.onDownloadAll();
                                } else {
                                    CreateCourseRecorder.Companion.showRequestMediaPermissionActivity(getActivity(), new Function1<Boolean, Unit>() {
                                        @Override
                                        public Unit invoke( Boolean hasPermission) {
                                            if (!hasPermission) {
                                                Toast.makeText(AudioPlayFragment.this.getActivity(), "请在设置中开启外部存储设备权限", Toast.LENGTH_LONG).show();
                                            }

                                            return null;
                                        }
                                    });
                                }
                            } else {
                                ToastUtils.showToast(getActivity(), errorMessage);
                            }
                    } else {
                        if (BaseActivity.isActive(getActivity()) && this.isAdded()) {
                            ToastUtils.showToast(getActivity(), getResources().getString(R.string.tips_statu));
                        }
                    }
                }
                break;

            case R.id.linearLayoutPraise:// 点赞 操作
                if (isCourseOpen) {
                    Map<String, String> sMap5 = new HashMap<>();
                    sMap5.put("classPeriodId", String.valueOf(viewModel.lessonId));
                    sMap5.put("courseId", String.valueOf(viewModel.courseId));
                    sMap5.put("bookId", String.valueOf(viewModel.bookId));
                    sMap5.put("currPage", "play");
                    UbtTracker.trackClick(37179, sMap5);
                    if (isPraised) {
                        // Sends the fragment's lessonId field, which holds the course id for
                        // lessons and the book id for books, then updates the count locally
                        // without waiting for the result.
                        viewModel.setLiked(lessonId, false);
                        setPraiseState(false);
                    } else {
                        viewModel.setLiked(lessonId, true);
                        setPraiseState(true);
                    }
                } else {
                    if (BaseActivity.isActive(getActivity()) && this.isAdded()) {
                        ToastUtils.showToast(getActivity(), getResources().getString(R.string.tips_statu));
                    }
                }
                break;


            // seekRelative(true) moves back 15 seconds and seekRelative(false) moves forward.
            case R.id.tv_ic_step_forward:// 后退15秒
                seekRelative(true);
                break;
            case R.id.tv_ic_step_backward:// 前进15秒
                seekRelative(false);
                break;

            // Close and batch-download clicks come from the playlist popup, which was given this
            // fragment as its listener.
            case R.id.tv_close:
                if (BaseActivity.isActive(getActivity()) && this.isAdded()) {
                    if (playListPopup != null && playListPopup.isShowing()) {
                        playListPopup.dismiss();
                    }
                }
                break;
            case R.id.layout_batch_download:
                openBatchDownload();
                break;
            default:
                break;
        }
    }

    private void showTempoDialog() {
        Map<String, String> sMap1 = new HashMap<>();
        sMap1.put("courseId", String.valueOf(viewModel.courseId));
        sMap1.put("classPeriodId", String.valueOf(viewModel.lessonId));
        sMap1.put("bookId", String.valueOf(viewModel.bookId));
        sMap1.put("Item", "倍速");
        sMap1.put("currPage", "play");
        UbtTracker.trackClick(37174, sMap1);

        // Each dialog is built once and reused; the choice comes back through tempoLiveData or
        // timingLiveData.
        if(tempoDialog == null) {
            tempoDialog = new ChooseTempoDialog(this.getActivity(), this.tempoLiveData);
        }
        tempoDialog.show();
    }

    private void showTimingDialog() {
        Map<String, String> sMap1 = new HashMap<>();
        sMap1.put("courseId", String.valueOf(viewModel.courseId));
        sMap1.put("classPeriodId", String.valueOf(viewModel.lessonId));
        sMap1.put("bookId", String.valueOf(viewModel.bookId));
        sMap1.put("Item", "定时关闭");
        sMap1.put("currPage", "play");
        UbtTracker.trackClick(37175, sMap1);

        if(timingDialog == null) {
            timingDialog = new ChooseTimeDialog(this.getActivity(), this.timingLiveData);
        }
        timingDialog.showDialog();
    }


    /**
     * Applies a book the same way setLessonDetail applies a lesson, always hiding the course tip.
     * A null book changes nothing, including the pending-request flag.
     */
    @Override
    public void setBook(BookBean bookInfo) {
        if (bookInfo == null) {
            return;
        }
        isRequestingPlay = false;

        // The praise field takes the book id, so the praise toggle sends the book id to setLiked.
        lessonId = bookInfo.bookId;
        if (bookInfo.likeUsers != null) {
            likeCount = bookInfo.likeUsers.totalCount;
        }
        isPraised = bookInfo.liked;
        if (bookInfo.liked) {
            praiseCountText.setText("" + likeCount);
            praiseIcon.setImageResource(R.drawable.appreciate_s);
        } else {
            praiseCountText.setText("" + likeCount);
            praiseIcon.setImageResource(R.drawable.appreciate);
        }
        // Only viewModel.title is shortened to 12 characters plus "..."; the subtitle shows the
        // full title.
        String title = bookInfo.title;
        if (!TextUtils.isEmpty(title) && title.length() > 12) {
            title = title.substring(0, 12) + "...";
        }
        setLikeState(bookInfo.favorRel);
        viewModel.title = title;
        lastSeekPosition = 0;
        maxPlayLoc = bookInfo.maxPlayLoc;
        progressRatio = bookInfo.progress;
        antiCheat = bookInfo.antiCheat;
        subTitleText.setText(bookInfo.title);
        courseTipImage.setVisibility(View.GONE);

        // Stops once the activity is gone, before Glide is called with it.
        if (getActivity() == null) {
            return;
        }
        Glide.with(getActivity())
                .load(bookInfo.bigCover)
                .apply(RequestOptions.placeholderOf(R.color.color_e8e8e8))
                .into(coverImage);
        if (playListPopup != null) {
            playListPopup.playStateChecker.setCurrentDataId(bookInfo.bookId);
            playListPopup.adapter.notifyDataSetChanged();
        }

        if (getTextViewModel() == null) {
            return;
        }
        if (!TextUtils.isEmpty(bookInfo.content)) {
            getTextViewModel().getTitleData().setValue(TextFormatUtils.buildPreviewHtml(bookInfo.content));
        } else {
            getTextViewModel().getTitleData().setValue(TextFormatUtils.buildPreviewHtml("暂无文稿"));
        }

    }

    private void openCourseAlbum() {
        // Only type 1000 opens the course album, and never for project tracks. The intent carries
        // the course id, and the activity finishes after launching it.
        if (viewModel.audioType == 1000) {
            if (viewModel.fromProject) {
                return;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
            intent.putExtra("courseId", viewModel.courseId);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

            if (getActivity() != null)
                getActivity().finish();
        }
    }


    @Override
    public void showPlayState(boolean playing) {
        // Cover height is always 160 dp. Width is 160 dp for type 1000 and 120 dp otherwise, and
        // any bizType other than 1 forces 120 dp whatever the type.
        ViewGroup.LayoutParams p = coverImage.getLayoutParams();
        p.height = DpConverter.INSTANCE.dpToPxRounded(getActivity(), 160);
        if (viewModel.audioType == 1000) {
            p.width = p.height;
        } else {
            p.width = DpConverter.INSTANCE.dpToPxRounded(getActivity(), 120);
        }
        if (bizType != 1) {
            p.width = DpConverter.INSTANCE.dpToPxRounded(getActivity(), 120);
        }

        // Any buffering spin is stopped. playing true shows the pause icon.
        getRotateAnimation().cancel();
        updatePlayIcon(playing, playIcon, R.drawable.ic_playview_pause, R.drawable.ic_playview_play);
        coverImage.setLayoutParams(p);
    }

    @Override
    public void setPlaylist(List<Track> list, int position) {
        // The second argument is stored as the total count even when the list is empty; only a
        // non-empty list replaces playList.
        viewModel.totalCount = position;
        if (list == null || list.size() <= 0) {
            return;
        }

        playList = new ArrayList<>();
        playList.addAll(list);
    }


    @Override
    public void setEmpty(boolean shouldEnable) {
        // True makes the download layout clickable with this fragment as listener. False only
        // removes clickability and leaves the listener in place.
        if (shouldEnable) {
            downloadLayout.setClickable(true);
            downloadLayout.setOnClickListener(this);
        } else {
            downloadLayout.setClickable(false);
        }
    }

    @Override
    public void onAddFavoriteFailed(long favoriteId) {
        // The like state is rolled back only when the player's current sound is still the item
        // that failed; the failure toast is shown either way.
        Track track = (Track) playerManager.getCurrSound();
        if (track != null && track.getDataId() == favoriteId) {
            setLikeState(false);
        }

        ToastUtils.failToast(MainApplication.getInstance(), viewModel.audioType == 1000 ? "加入喜欢失败" : "收藏失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void onRemoveFavoriteFailed(long favoriteId) {
        Track track = (Track) playerManager.getCurrSound();
        if (track != null && track.getDataId() == favoriteId) {
            setLikeState(true);
        }


        ToastUtils.failToast(MainApplication.getInstance(), viewModel.audioType == 1000 ? "取消喜欢失败" : "取消收藏失败", Toast.LENGTH_SHORT);
    }

    @Override
    public void addDownloadTask(ContentItem contentItem) {
        // An item matches when getRealContentId() equals lessonId in the lesson scene, or bookId
        // otherwise.
        boolean match = false;
        if (contentItem != null) {
            //先确保是同一个音频文件
            match = (viewModel.audioType == 1000 ? contentItem.getRealContentId() == viewModel.lessonId : contentItem.getRealContentId() == viewModel.bookId);
        }
        if (match) {//只处理相同课程的UI切换
            // Statuses 0, 1, 2 and 6 show the priority value as a percentage; 4 shows the
            // downloaded icon and text; -1, 3 and 5 reset the label and report a local resource
            // problem; 1024 resets to a fresh download; any other status changes nothing.
            int status = contentItem.getStatus();
            switch (status) {
                case 0:
                case 1:
                case 2:
                case 6:
                    downloadHintText.setText(contentItem.getPriority() + "%");
                    setEmpty(false);
                    break;
                case 4:
                    downloadIcon.setImageResource(R.drawable.paly_download1);
                    setEmpty(false);
                    downloadHintText.setText("已下载");
                    break;
                case -1:
                case 3:
                case 5:
                    downloadHintText.setText("下载");
                    ToastUtils.messageToast(MainApplication.getInstance(), "本地资源异常", Toast.LENGTH_SHORT);
                    break;
                case 1024:
                    downloadIcon.setImageResource(R.drawable.paly_download);
                    downloadHintText.setText("下载");
                    setEmpty(true);
                    break;
                default:
                    break;
            }
        } else {
            // Any item that is not the current lesson or book resets the button to a fresh
            // download, which is also the outcome for a null item.
            downloadIcon.setImageResource(R.drawable.paly_download);
            downloadHintText.setText("下载");
            setEmpty(true);
        }
    }

    /**
     * Opens batch download for the current course and lesson in the audio media type.
     */
    private void openBatchDownload() {
        Intent intent = new Intent(getContext(), BatchDownloadActivity.class);
        intent.putExtra("courseId", viewModel.courseId);
        intent.putExtra("lessonId", viewModel.lessonId);
        intent.putExtra("type", MediaType.AUDIO.INSTANCE.getServerCode());
        startActivity(intent);
    }


    @Override
    public void onPlayStart() {
        // Seeking is enabled again as soon as playback starts, in case buffering or a reset
        // disabled it.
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

    /**
     * A switch updates ids and titles from the new track, resets the seek bar to 0 of 100 with
     * seeking off, and then refreshes controls from the player.
     */
    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        if(curModel != null) {
            updateTrackInfo((Track) curModel);
        }
        resetSeekBar();
        refreshPlayState();
    }

    @Override
    public void refresh() {
        resetSeekBar();
    }

    /**
     * 重置进度条为初始状态
     */
    private void resetSeekBar() {
        // The seek bar shows 0 of 100 with seeking blocked until the next progress or
        // buffering-stop callback sets the real values.
        seekBar.setMax(100);
        seekBar.setProgress(0);
        seekBar.setCanSeek(false);
    }

    @Override
    public void onBufferingStart() {
        // Seeking is blocked while buffering. The play icon becomes a spinner that cannot be
        // tapped until onBufferingStop restores it.
        disableSeek();

        if (playIcon != null && BaseActivity.isActive(getActivity()) && this.isAdded()) {
            Glide.with(this)
                    .load((Integer) R.drawable.ic_playview_buffering)
                    .into(playIcon);
            playIcon.setClickable(false);
            playIcon.startAnimation(getRotateAnimation());
        }

    }

    @Override
    public void onBufferingStop() {
        refreshProgressState();

        if (playIcon == null || !BaseActivity.isActive(getActivity()) || !this.isAdded()) {
            return;
        }

        int iconID;
        // The icon is chosen from the live playing state rather than the state when buffering
        // began.
        if (PlaybackHelper.isPlaying2()) {
            iconID = R.drawable.ic_playview_pause;
        } else {
            iconID = R.drawable.ic_playview_play;
        }
        Glide.with(this)
                .load(Integer.valueOf(iconID))
                .into(playIcon);
        playIcon.setClickable(true);
        getRotateAnimation().cancel();
    }

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {
        updateProgress(currPos, duration);
    }

    @Override
    public boolean onError(XmPlayerException e) {
        // The spinner is stopped and the icon follows the live playing state. Returning false
        // leaves the error to be handled elsewhere after it is reported.
        getRotateAnimation().cancel();

        if (BaseActivity.isActive(getActivity()) && this.isAdded()) {
            int resID = PlaybackHelper.isPlaying2() ? R.drawable.ic_playview_pause : R.drawable.ic_playview_play;
            Glide.with(this)
                    .load(Integer.valueOf(resID))
                    .into(playIcon);
        }

        ErrorUploadManager.getInstance().reportError("AudioPlayActivity", e.getMessage());
        return false;
    }


    /**
     * lastSeekPosition is in milliseconds and feeds the anti-cheat rule; stopSeekPosition records
     * where the last drag ended.
     */
    int lastSeekPosition, stopSeekPosition;

    /**
     * With antiCheat on and a drag in progress, any position more than one second past maxPlayLoc
     * is pulled back. Example: with maxPlayLoc 30 the limit is 31000 ms. A drag from 25000 to
     * 45000 snaps to 30000, but once the last position has reached 30000 it snaps back there and
     * sets seekBlocked.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // 防作弊：拖动不能超过已播放的最大位置
        if (antiCheat && (maxPlayLoc + 1) * 1000d < progress && isSeeking) {
            Log.d("AudioPlayActivity", "onProgressChanged");
            // Both snap branches return early, so lastSeekPosition and maxPlayLoc are not raised
            // by the rejected value.
            if (lastSeekPosition < maxPlayLoc * 1000) {
                this.seekBar.setProgress((int) (maxPlayLoc * 1000));
                updateIndicator((int) (maxPlayLoc * 1000));
            } else {
                seekBlocked = true;
                this.seekBar.setProgress(lastSeekPosition);
                updateIndicator(lastSeekPosition);
            }
            return;
        }
        // Normal playback progress passes through here too, so maxPlayLoc grows as audio plays.
        // For example, progress 42500 raises maxPlayLoc from 40 to 42.
        lastSeekPosition = progress;
        if (lastSeekPosition / 1000 > maxPlayLoc)
            maxPlayLoc = lastSeekPosition / 1000;
        elapsedTimeText.setText(TimeFormatUtils.formatShortDuration(progress / 1000));
        updateIndicator(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Log.d("AudioPlayActivity", "onStartTrackingTouch");
        // Starts from the larger of the last seen and the current position, plus 1. For example, a
        // last position of 20000 and progress 25000 give 25001.
        lastSeekPosition = lastSeekPosition > seekBar.getProgress() ? lastSeekPosition : seekBar.getProgress();
        lastSeekPosition = lastSeekPosition + 1;
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Map<String, String> sMap6 = new HashMap<>();
        sMap6.put("classPeriodId", String.valueOf(viewModel.lessonId));
        sMap6.put("courseId", String.valueOf(viewModel.courseId));
        sMap6.put("bookId", String.valueOf(viewModel.bookId));
        sMap6.put("currPage", "play");
        UbtTracker.trackClick(37180, sMap6);


        // A drag blocked by anti-cheat only shows a toast; otherwise the view model applies the
        // seek. Both flags are cleared afterwards so the next drag starts fresh.
        stopSeekPosition = seekBar.getProgress();
        if (seekBlocked) {
            Toast.makeText(getActivity(), "首次播放不能拖动", Toast.LENGTH_SHORT).show();
        } else {
            viewModel.onStopTrackingTouch(seekBar);
        }
        seekBlocked = false;
        isSeeking = false;


        Log.d("AudioPlayActivity", "onStopTrackingTouch");
    }

    private boolean seekBlocked = false;

    /**
     * Jumps 15 seconds back or forward from the player's position, clamped at 0. It jumps only
     * when the target is before the duration, so a forward jump past the end does nothing.
     */
    private void seekRelative(boolean backward) {


        Map<String, String> sMap7 = new HashMap<>();
        sMap7.put("classPeriodId", String.valueOf(viewModel.lessonId));
        sMap7.put("courseId", String.valueOf(viewModel.courseId));
        sMap7.put("bookId", String.valueOf(viewModel.bookId));
        sMap7.put("currPage", "play");
        sMap7.put("Item", backward ? "后退15秒" : "前进15秒");
        UbtTracker.trackClick(37181, sMap7);


        int duration = playerManager.getDuration();

        int curPosition = playerManager.getPlayCurrPositon();

        int distTime = -15000;
        if (backward) {
            distTime = -15000;
        } else {
            distTime = 15000;
        }
        int newPosition = curPosition + distTime;
        if (newPosition < 0) newPosition = 0;
        // maxPlayLoc is first raised to cover the last known seek position, in seconds.
        if (lastSeekPosition / 1000 > maxPlayLoc)
            maxPlayLoc = lastSeekPosition / 1000;

        // With antiCheat on and progress under 100, a forward jump is refused when it would reach
        // or pass maxPlayLoc. Example: maxPlayLoc 110 and position 100000 give 115000, which is
        // refused; from 90000 the target 105000 is allowed.
        if (antiCheat && (progressRatio < 100 && (newPosition > playerManager.getPlayCurrPositon()))) {
            if (newPosition / 1000 >= maxPlayLoc && playerManager.getPlayCurrPositon() / 1000 <= maxPlayLoc) {
                Toast.makeText(getActivity(), "首次播放不能快进", Toast.LENGTH_SHORT).show();
                return;
            }
            if (playerManager.getPlayCurrPositon() / 1000 > maxPlayLoc) {
                Toast.makeText(getActivity(), "首次播放不能快进", Toast.LENGTH_SHORT).show();
                return;
            }

        }
        // After a successful seek, study time and the current record are reported to the audio
        // service.
        if (newPosition < duration) {
            playerManager.seekTo(newPosition);
            MainAudioService.getInstance().reportStudyTimeAndcurModelRecord();
        }
    }

    @Override
    public boolean isAutoPlay() {
        return viewModel.autoPlay;
    }

    /**
     * Shows the no-content-permission status page in the sub-content area, replacing the loader if
     * it is there.
     */
    @Override
    public void loadMore() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_sub_content, BaseStatusFragment.newInstanceWithBack(R.layout.fragment_error_no_content_permisson, false));
        transaction.commit();
    }

    /**
     * Each page updates the total count and goes to the popup if it is open. An empty page stops
     * further paging, and refreshPlayState then re-evaluates the next button.
     */
    @Override
    public void appendPlaylist(List<Track> list, int position) {
        viewModel.totalCount = position;
        if (playListPopup != null) {
            playListPopup.onDataLoaded(list, position);
        }
        if (list == null || list.size() == 0) {
            noMoreSounds = true;
        }

        refreshPlayState();
    }

    /**
     * Lesson id for type 1000, book id for type 1001, and 0 for anything else; share tracking uses
     * this id.
     */
    @Override
    public long getResourceId() {
        if (viewModel.audioType == 1001) {
            return viewModel.bookId;
        } else if (viewModel.audioType == 1000) {
            return viewModel.lessonId;
        } else {
            return 0;
        }
    }

    @Override
    @Nullable
    public ShareDialogFragment.ShareType getResourceType() {
        if (viewModel.audioType == 1001) {
            return ShareDialogFragment.ShareType.ShareTypeFlow.INSTANCE;
        } else if (viewModel.audioType == 1000) {
            return ShareDialogFragment.ShareType.ShareTypeThird.INSTANCE;
        } else {
            return null;
        }
    }


    /**
     * Takes seconds and passes milliseconds to the timer view; for example, 90 becomes 90000.
     */
    private void setTimePlayMillis(long millis) {
        timeView.setTimePlay(millis * 1000L);
    }

    @Override
    public void onPositionUpdate(long position) {
        // Posted to the main looper so the timer view is touched on the UI thread whatever thread
        // reports the position.
        new Handler(Looper.getMainLooper())
                .post(() -> setTimePlayMillis(position));

    }

    @Override
    public void setWebMedia(@NotNull UMWeb haiBao) {
        shareWebObject = haiBao;
    }

    @Override
    @NotNull
    public UMWeb getWebMedia() {
        return shareWebObject;
    }

    private HaiBaoActivity.HaiBaoInfo haiBaoListener;
    UMWeb shareWebObject;

    @Override
    public void addDownloadTask(@NotNull HaiBaoActivity.HaiBaoInfo listener) {
        haiBaoListener = listener;
    }

    @Nullable
    @Override
    public HaiBaoActivity.HaiBaoInfo getShareInfo2() {
        return haiBaoListener;
    }

    /**
     * Used when no minute countdown is active. The timer shows PlayerController's total duration
     * in milliseconds minus the current track's last played position; a current index of -1 reads
     * the first track.
     */
    private void refreshTimingFromPlayer() {
        if (playerManager.getPlayList() != null && playerManager.getPlayList().size() != 0) {
            Track track = (Track) playerManager.getPlayList().get(playerManager.getCurrentIndex() == -1 ? 0 : playerManager.getCurrentIndex());
            if (track != null) {
                // Example: a total of 600 seconds and a last played position of 120000 ms show
                // 480000 ms.
                timeView.setTimePlay(PlayerController.getInstance().getTotalDuration() * 1000L - track.getLastPlayedMills());
            }
        }
    }

    public void onShareDialogDismissed() {

    }

    @Override
    public void hideError() {

    }

    public CharSequence getPageTitle() {
        return "声音";
    }

    private boolean isRequestingPlay = false;
    private boolean hasError = false;
    private String errorMessage = "";
    private double maxPlayLoc = 0;
    private boolean antiCheat = false;
    private boolean isSeeking = false;


    /**
     * Inflates the given layout with the given root and attach flag. The fragment and join point
     * arguments are not read.
     */
    static final View createFragment(AudioPlayFragment fragment, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot,
                                  org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }
}
