/*
 * Hosts the audio player screen as a ViewPager of tabs: a play page, an optional AI document page
 * and a comment page. initFromIntent, called from beforeView, fills an activity-scoped
 * AudioPlayPresenter2 from intent extras, or from the track XmPlayerManager is currently playing
 * when no valid audioType is passed. afterView then observes contentLiveData, and each new lesson
 * or book reaches applyLesson or applyBook. Those methods record the content's ids, add the
 * comment tab once, and insert or remove the AI tab at index 1 depending on authorization and AI
 * text. Share callbacks go to the play fragment at index 0, and tracking calls take their ids from
 * buildTrackParams.
 */
package com.ximalaya.kidknowledge.pages.audioplay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.tencent.mmkv.MMKV;
import com.umeng.socialize.media.UMWeb;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity;
import com.ximalaya.kidknowledge.bean.IContentBean;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.bean.usercommon.ResourceType;
import com.ximalaya.kidknowledge.databinding.ActivityAudioPlayBinding;
import com.ximalaya.kidknowledge.pages.HaiBaoActivity;
import com.ximalaya.kidknowledge.pages.ai.AiDocFragment;
import com.ximalaya.kidknowledge.pages.audioplay.dialog.AiDocTipDialog;
import com.ximalaya.kidknowledge.pages.share.ShareDialogFragment;
import com.ximalaya.kidknowledge.pages.usercomment.UserCommentManagementFragment;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker;
import com.ximalaya.kidknowledge.widgets.tablayout.MTabLayout;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.kidknowledge.router.annotations.Route;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Route(paths = AudioPlayActivity.ROUTE_PATH)
public class AudioPlayActivity extends BaseBindingActivity<ActivityAudioPlayBinding> implements ShareDialogFragment.ResourceInfoProvider, ShareDialogFragment.ShareDialogListener {

    public static final String ROUTE_PATH = "audio_detail";
    /**
     * Values of audioType: LESSON_TYPE and BOOK_TYPE decide which id drives comments, sharing,
     * tracking and anti-leech loading. FIVE_LESSON_TYPE is written to lessonType, not audioType,
     * when the current track is flagged as a five-lesson track.
     */
    public static final int LESSON_TYPE = 1000;
    public static final int BOOK_TYPE = 1001;
    public static final int FIVE_LESSON_TYPE = 2000;

    /**
     * Titles are matched to pages by index through PageTitleAdapter. The two-page layout uses
     * tabTitles, and the three-page layout, with the AI document at index 1, uses aiTabTitles, so
     * swapping arrays must always go with inserting or removing that page.
     */
    private final String[] tabTitles = new String[]{"播放", "评论"};
    private final String[] aiTabTitles = new String[]{"播放", "AI文稿", "评论"};
    private XmPlayerManager playerManager;
    private PageTitleAdapter pagerAdapter;
    /**
     * Ids of the content last applied by applyLesson/applyBook; they start at 0 and can differ
     * from the viewModel ids taken from the intent. buildTrackParams, addCommentTab and
     * saveCurrentPosition read these fields, while the public getters read the viewModel.
     */
    private long lessonId;
    private long courseId;
    private long bookId;
    /**
     * Assigned only in initFromIntent. afterView, the page listeners and the getters dereference
     * it without a null check; only onDestroy guards against null.
     */
    private AudioPlayPresenter2 viewModel;
    /**
     * 是否有多个AI讲解人
     */
    private boolean hasMultipleSpeakers;

    public AudioPlayActivity() {
        // Taken with the application instance; used here only to read the current sound and
        // playlist size when the intent has no usable audioType.
        playerManager = XmPlayerManager.getInstance(MainApplication.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The enter animation is set before super.onCreate; finish sets the matching exit
        // animation.
        overridePendingTransition(R.anim.audio_show, 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Map<String, Object> params;
        // Copied into an Object map because buildTrackParams returns String values; before any
        // content is applied all ids are 0, so only currPage is sent.
        params = new HashMap<>(buildTrackParams());
        params.put("currPage", "play");
        UbtTracker.trackPageView(37171, "play", params);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UbtTracker.trackPageExit(37172, buildTrackParams());
    }

    @Override
    public int getLayout() {
        return R.layout.activity_audio_play;
    }

    @Override
    public void beforeView(Bundle savedInstanceState) {
        // initFromIntent is where viewModel gets created, and the later view hooks all rely on it.
        if (!initFromIntent(getIntent())) {
        }
    }

    @Override
    public void initViews() {
        // Starts with only the play page and two titles. The comment page is appended by
        // addCommentTab when the first content arrives, and the AI page is inserted at index 1
        // later, so page indices change at runtime.
        pagerAdapter = new PageTitleAdapter(getSupportFragmentManager());
        mBinding.viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setTitles(tabTitles).addFragment(AudioPlayFragment.createFragment());
        mBinding.tabLayout.setupWithViewPager(mBinding.viewPager);

        // showAiGuide makes this overlay visible for 800 ms; registering a listener makes it
        // clickable for that time.
        mBinding.contentView.setOnClickListener(AudioPlayActivity::onFloatClick);
    }

    // 引导层消费点击，不做处理
    private static void onFloatClick(View v) {
    }

    @Override
    public void afterView() {
        super.afterView();
        // The cover image acts as the back control, and the play icon opens sharing through the
        // play fragment.
        mBinding.coverImage.setOnClickListener(this::onBackClick);
        mBinding.playIcon.setOnClickListener(this::onPlayClick);
        mBinding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // True only when the viewModel holds a sound filter list with more than one entry,
                // e.g. two AI speakers; a null LiveData, a null value or a single speaker gives
                // false.
                boolean hasMore2Sound = viewModel.soundFiltersLiveData != null && viewModel.soundFiltersLiveData.getValue() != null
                        && viewModel.soundFiltersLiveData.getValue().size() > 1;
                // Reads getCurrentItem rather than position, and index 1 is the AI page only when
                // three pages exist; the guide shows only while the select_sound_guide flag is
                // still false.
                if (mBinding.viewPager.getCurrentItem() == 1
                        && !MMKV.defaultMMKV().getBoolean("select_sound_guide", false)   //还没显示过
                        && hasMore2Sound
                ) {
                    showAiGuide();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 0 is ViewPager's idle state, so playingLiveData becomes true only after a
                // swipe settles on index 1, not during the drag.
                if (state == 0 && mBinding.viewPager.getCurrentItem() == 1 ) {
                    viewModel.playingLiveData.setValue(true);
                }
            }
        });

        mBinding.tabLayout.addOnTabSelectedListener(new MTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(MTabLayout.TabItem tab) {//选中
                Map<String, Object> params = new HashMap<>(buildTrackParams());
                // More than two tabs means the AI layout is active, so the position indexes
                // aiTabTitles; e.g. position 1 logs AI文稿 with three tabs but 评论 with two.
                if (mBinding.tabLayout.getTabCount() > 2) {
                    params.put("Item", aiTabTitles[tab.getPosition()]);
                } else {

                    params.put("Item", tabTitles[tab.getPosition()]);
                }
                params.put("currPage", "play");
                UbtTracker.trackClick(37184, params);
            }

            @Override
            public void onTabUnselected(MTabLayout.TabItem tab) {//取消选中
            }

            @Override
            public void onTabReselected(MTabLayout.TabItem tab) {//再次选中
            }
        });
        observeViewModel();
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void onPlayClick(View v) {
        // Index 0 holds the page added in initViews, because pages are only inserted at 1 or
        // appended; a null result fails instanceof, making the click a no-op.
        Fragment fragment = pagerAdapter.getFragmentAt(0);
        if (fragment instanceof AudioPlayFragment) {
            ((AudioPlayFragment) fragment).onShareClick();
        }
    }

    private void observeViewModel() {
        // Values are cast to IContentBean, and onContentChanged then picks a branch by audio type
        // and concrete class.
        viewModel.contentLiveData.observe(this, content -> {

            onContentChanged((IContentBean) content);
        });
    }

    private void onContentChanged(IContentBean content) {
        // Returns early, before any tab change or tracking, when BaseActivity.isActive reports the
        // activity inactive.
        if (!BaseActivity.isActive(this)) return;
        // Runs only when audioType is LESSON_TYPE and the value really is a LessonDetailDataBean;
        // if neither branch matches, the tracking at the end still fires.
        if (getAudioType() == AudioPlayActivity.LESSON_TYPE && content instanceof LessonDetailDataBean) {
            LessonDetailDataBean lesson = (LessonDetailDataBean) content;
            // A re-emission of the already applied lesson returns here, skipping the tab work and
            // all tracking below. Since lessonId starts at 0, the first lesson always passes
            // unless its id is 0.
            if (lessonId == lesson.lessonId) {
                return;
            }
            // If the AI document page is on screen when the lesson changes, its page-exit event
            // goes out with the old speaker flag, before applyLesson overwrites
            // hasMultipleSpeakers.
            if (pagerAdapter.getCount() > 2) {
                Fragment fragment = pagerAdapter.getFragmentAt(1);
                if (fragment instanceof AiDocFragment && fragment.isResumed()) {
                    Map<String, Object> params = new HashMap<>(buildTrackParams());
                    params.put("hasChangeSpeaker", hasMultipleSpeakers ? "true" : "false");
                    UbtTracker.trackPageExit(39329, params);
                }
            }
            applyLesson(lesson);
        }
        if (getAudioType() == AudioPlayActivity.BOOK_TYPE && content instanceof BookBean) {
            BookBean book = (BookBean) content;
            if (bookId == book.bookId) {
                return;
            }
            // Same exit tracking as the lesson branch, sent before applyBook replaces the speaker
            // flag and ids.
            if (pagerAdapter.getCount() > 2) {
                Fragment fragment = pagerAdapter.getFragmentAt(1);
                if (fragment instanceof AiDocFragment && fragment.isResumed()) {
                    Map<String, Object> params = new HashMap<>(buildTrackParams());
                    params.put("hasChangeSpeaker", hasMultipleSpeakers ? "true" : "false");
                    UbtTracker.trackPageExit(39329, params);
                }
            }

            applyBook(book);
        }

        //如果是ai文档打点
        if (pagerAdapter.getCount() > 2) {
            Fragment fragment = pagerAdapter.getFragmentAt(1);
            if (fragment instanceof AiDocFragment && fragment.isResumed()) {
                Map<String, Object> params = new HashMap<>(buildTrackParams());
                params.put("currPage", "aiDraft");
                params.put("hasChangeSpeaker", hasMultipleSpeakers ? "true" : "false");
                UbtTracker.trackPageView(39328, "aiDraft", params);
            }
        }
        // 打点相关逻辑
        Map<String, Object> params = new HashMap<>(buildTrackParams());
        //是否含有ai稿
        params.put("hasAiText", hasAiTab ? "true" : "false");

        // applyLesson/applyBook just set soundFiltersLiveData with setValue, which is synchronous,
        // so this reads the new speakers: two give hasChangeSpeaker true, one or none give false.
        // If no branch ran, the previous value is read.
        boolean hasMore2Sound = viewModel.soundFiltersLiveData != null && viewModel.soundFiltersLiveData.getValue() != null
                && viewModel.soundFiltersLiveData.getValue().size() > 1;
        params.put("hasChangeSpeaker", hasMore2Sound ? "true" : "false");

        UbtTracker.trackEvent(39374, params);

    }

    /**
     * Whether the AI page is currently inserted. It is checked together with the page count, so
     * the page is added only to the two-page layout and removed only from the three-page one.
     */
    private boolean hasAiTab = false;
    /**
     * Created lazily by whichever of applyBook or applyLesson first shows the tip dialog, then
     * reused; both targets write the same ai_doc_guide key.
     */
    AiDocTipDialog.OnConfirmListener aiDocTipCallback;

    private void applyBook(BookBean book) {
        // Ids are set before addCommentTab because it reads bookId and courseId to build the
        // comment page; zeroing the lesson ids makes buildTrackParams emit only bookId.
        bookId = book.bookId;
        courseId = 0;
        lessonId = 0;
        addCommentTab();

        // Feeds the hasChangeSpeaker tracking flag; a null list or a single speaker counts as
        // false.
        hasMultipleSpeakers = book.getAiSpeakers() != null && book.getAiSpeakers().size() > 1;

        // The AI page is shown only when auth info exists, VipTools accepts it, and the book has
        // AI text; any other combination takes the removal branch.
        if (book.getAuthInfo() != null && VipTools.isAuthorized(book.getAuthInfo()) && book.isHasAIText()) {
            // Requires exactly the play and comment pages, so the AI page lands at index 1 and
            // pushes comments to 2. Titles are swapped first so getPageTitle matches the new
            // order, then the tabs are rebuilt from the pager.
            if (!hasAiTab && pagerAdapter.getCount() == 2) {
                // 需要添加ai文档分页
                hasAiTab = true;
                pagerAdapter.setTitles(aiTabTitles);
                pagerAdapter.insertFragment(1, AiDocFragment.newInstance());
                mBinding.tabLayout.removeAllTabs();
                mBinding.tabLayout.setupWithViewPager(mBinding.viewPager);
                updateAiTabIcon();
            }

            // Books use type code 2 and lessons 1, the same codes saveCurrentPosition passes.
            viewModel.loadAntiLeechUrl(book.bookId, 2);

            // The dialog is offered on every applied book until the confirm listener stores
            // ai_doc_guide as true.
            if (!MMKV.defaultMMKV().getBoolean("ai_doc_guide", false)) {
                // 只提示一次
                if (aiDocTipCallback == null) {
                    aiDocTipCallback = AudioPlayActivity::markBookGuideShown;
                }
                AiDocTipDialog.newInstance().setConfirmListener(aiDocTipCallback).showIfAvailable(this);
            }

        } else {
            // Removing the AI page restores the two-title layout and moves comments back to index
            // 1.
            if (hasAiTab && pagerAdapter.getCount() == 3) {
                hasAiTab = false;
                pagerAdapter.setTitles(tabTitles);
                pagerAdapter.removeFragment(1);
                mBinding.tabLayout.removeAllTabs();
                mBinding.tabLayout.setupWithViewPager(mBinding.viewPager);
                updateAiTabIcon();
            }
        }
        // Set in every case, including books without AI text, so an earlier item's speakers don't
        // linger; the value may be null.
        viewModel.soundFiltersLiveData.setValue(book.getAiSpeakers());
    }

    /**
     * Storing this flag stops the AI document tip from being offered for later content.
     */
    private static void markBookGuideShown() {
        MMKV.defaultMMKV().putBoolean("ai_doc_guide", true);
    }

    private void applyLesson(LessonDetailDataBean lesson) {

        // bookId is zeroed so tracking omits it, and courseId is set before addCommentTab, which
        // uses it as the comment target.
        lessonId = lesson.lessonId;
        courseId = lesson.courseId;
        bookId = 0;
        addCommentTab();

        hasMultipleSpeakers = lesson.getAiSpeakers() != null && lesson.getAiSpeakers().size() > 1;

        // Same AI page rules as applyBook; the differences are the lesson id and type code 1 for
        // loadAntiLeechUrl.
        if (lesson.getAuthInfo() != null && VipTools.isAuthorized(lesson.getAuthInfo()) && lesson.isHasAIText()) {
            if (!hasAiTab && pagerAdapter.getCount() == 2) {
                // 需要添加ai文档分页
                hasAiTab = true;
                pagerAdapter.setTitles(aiTabTitles);
                pagerAdapter.insertFragment(1, AiDocFragment.newInstance());
                mBinding.tabLayout.removeAllTabs();
                mBinding.tabLayout.setupWithViewPager(mBinding.viewPager);
                updateAiTabIcon();
            }
            viewModel.loadAntiLeechUrl(lesson.lessonId, 1);

            if (!MMKV.defaultMMKV().getBoolean("ai_doc_guide", false)) {
                // 只提示一次
                if (aiDocTipCallback == null) {
                    aiDocTipCallback = AudioPlayActivity::markLessonGuideShown;
                }
                AiDocTipDialog.newInstance().setConfirmListener(aiDocTipCallback).showIfAvailable(this);
            }

        } else {
            if (hasAiTab && pagerAdapter.getCount() == 3) {
                hasAiTab = false;
                pagerAdapter.setTitles(tabTitles);
                pagerAdapter.removeFragment(1);
                mBinding.tabLayout.removeAllTabs();
                mBinding.tabLayout.setupWithViewPager(mBinding.viewPager);
                updateAiTabIcon();
            }
        }
        viewModel.soundFiltersLiveData.setValue(lesson.getAiSpeakers());
    }

    /**
     * Same effect as markBookGuideShown.
     */
    private static void markLessonGuideShown() {
        MMKV.defaultMMKV().putBoolean("ai_doc_guide", true);
    }

    public void addCommentTab() {
        // Once play and comments exist the count is at least 2, so later calls return here; the
        // first call must come while only the play page exists, so comments land at index 1.
        if (pagerAdapter.getCount() >= 2) { // 只加一次，有评论了就不加了
            return;
        }
        ResourceType resourceType = null;
        // The resource kind follows viewModel.audioType; an unknown type shows a toast and falls
        // back to Course, so a comment page is still created.
        if (viewModel.audioType == AudioPlayActivity.BOOK_TYPE) {
            resourceType = ResourceType.Book.INSTANCE;
        } else if (viewModel.audioType == AudioPlayActivity.LESSON_TYPE) {
            resourceType = ResourceType.Course.INSTANCE;
        } else {
            Toast.makeText(this, "不支持的评论源类型", Toast.LENGTH_SHORT).show();
            resourceType = ResourceType.Course.INSTANCE;
        }
        // Books comment by bookId and everything else by courseId, read from the activity fields
        // set just before; for a lesson the target is its course, not the lesson.
        Fragment commentFragment = UserCommentManagementFragment.Companion.newInstance(viewModel.audioType == AudioPlayActivity.BOOK_TYPE ? bookId : courseId, resourceType);
        pagerAdapter.addFragment(commentFragment);
    }

    /**
     * 动态更新AI tab图标
     */
    private void updateAiTabIcon() {
        // Index 1 is where the AI page is inserted. The method stops quietly when there is no
        // second tab, tab item, title view or title text.
        if (mBinding.tabLayout.getTabCount() < 2) {
            return;
        }
        MTabLayout.TabItem item = mBinding.tabLayout.getTabAt(1);
        if (item == null) return;
        TextView aiTabView = item.getTitleView();
        if (aiTabView == null) return;
        String aiTabTitle = item.getText() == null ? "" : item.getText().toString();
        if (TextUtils.isEmpty(aiTabTitle)) {
            return;
        }
        if ("".contentEquals(aiTabTitle)) {
            aiTabView.setCompoundDrawablePadding(DensityUtils.dp2px(this, 6.0F));
            aiTabView.setCompoundDrawablesWithIntrinsicBounds(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.ic_ai), null, null, null);
        } else {
            aiTabView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }


    private boolean initFromIntent(Intent intent) {
        boolean result = true;
        // A static default of 1001 is set on every entry and switched to 1002 or 1003 below only
        // when from matches, so an earlier screen's mode doesn't carry over.
        AudioPlayPresenter.dataMode = 1001;
        AudioPlayPresenter presenter = new AudioPlayPresenter();
        // Activity-scoped ViewModel, so it survives configuration changes and holds the ids, type
        // and LiveData used below.
        viewModel = ViewModelProviders.of(this).get(AudioPlayPresenter2.class);
        // -1 means no audioType extra; any value other than LESSON_TYPE or BOOK_TYPE takes the
        // current-track fallback.
        int type = intent.getIntExtra("audioType", -1);
        viewModel.lessonType = intent.getIntExtra("lessonType", -1);
        viewModel.fromProject = intent.getIntExtra("fromProject", 0) == 1;
        int from = intent.getIntExtra("from", -1);

        if (type == AudioPlayActivity.LESSON_TYPE || type == AudioPlayActivity.BOOK_TYPE) {
            if (type == AudioPlayActivity.LESSON_TYPE) {
                presenter.lessonType = intent.getIntExtra("type", 0);
                // Missing id extras default to -1 and are stored as they are.
                viewModel.courseId = intent.getLongExtra("courseId", -1);
                viewModel.lessonId = intent.getLongExtra("lessonId", -1);
                viewModel.totalCount = intent.getIntExtra("totalCount", -1);
                presenter.setCourseId(viewModel.courseId);
                presenter.setCurrentId(viewModel.lessonId);
                presenter.setTotalCount(viewModel.totalCount);
            } else if (type == AudioPlayActivity.BOOK_TYPE) {
                viewModel.bookId = intent.getLongExtra("bookId", -1);
                viewModel.totalCount = intent.getIntExtra("totalCount", -1);
                presenter.setTotalCount(viewModel.totalCount);
                presenter.setItemId(viewModel.bookId);
            }

            viewModel.audioType = type;
            viewModel.title = intent.getStringExtra("title");

        } else {
            // In the fallback, the screen describes whatever XmPlayerManager is playing. With no
            // current sound the method returns false and sets no ids.
            Track sound = (Track) playerManager.getCurrSound();
            if (sound == null) {
                result = false;
            } else {
                // These checks run in order, so a five-lesson track whose play source is 1002 ends
                // with lessonType 1002.
                if (sound.isFiveLession() == 1) {
                    viewModel.lessonType = AudioPlayActivity.FIVE_LESSON_TYPE;
                }
                if (sound.getPlaySource() == 1002) {
                    viewModel.lessonType = 1002;
                    from = 1002;
                }
                if (sound.getPlaySource() == 1007) {
                    viewModel.fromProject = true;
                }
                // Only the kind lesson becomes LESSON_TYPE; every other kind is treated as a book,
                // with the track's data id as bookId. E.g. a lesson track with course 5 and data
                // id 12 yields courseId 5 and lessonId 12.
                if ("lesson".equals(sound.getKind())) {
                    viewModel.audioType = AudioPlayActivity.LESSON_TYPE;
                    viewModel.courseId = sound.getCourseId();
                    viewModel.lessonId = sound.getDataId();
                    presenter.setCourseId(viewModel.courseId);
                    presenter.setCurrentId(viewModel.lessonId);
                    if (sound.getAlbum() != null) {
                        viewModel.title = sound.getAlbum().getAlbumTitle();
                    }
                } else {
                    viewModel.audioType = AudioPlayActivity.BOOK_TYPE;
                    viewModel.bookId = sound.getDataId();
                    presenter.setItemId(viewModel.bookId);
                }

                // Titles from the intent or album are kept; only an empty one is replaced by the
                // track title.
                if (TextUtils.isEmpty(viewModel.title)) {
                    viewModel.title = sound.getTrackTitle();
                }

                // Here totalCount is the whole playlist size, whereas the intent path reads a
                // totalCount extra that defaults to -1.
                viewModel.totalCount = playerManager.getPlayListSize();
                presenter.setTotalCount(viewModel.totalCount);

                if (sound.getPlaySource() == 1002) {
                    from = 1002;
                }
            }
        }
        if (result) {
            // E.g. play source 1002 sets from to 1002, so dataMode ends as 1002; from 1003 can
            // only come from the intent.
            if (from == 1002) {
                AudioPlayPresenter.dataMode = 1002;
            } else if (from == 1003) {
                AudioPlayPresenter.dataMode = 1003;
            }
            // Set only on success; true when the route carried KEY_IS_FROM_ROUTER.
            viewModel.autoPlay = intent.getBooleanExtra("KEY_IS_FROM_ROUTER", false);
        }
        return result;
    }

    /**
     * The getters return the ids from the intent or current track held in viewModel, not the
     * fields updated as content loads.
     */
    public long getLessonId() {
        return viewModel.lessonId;
    }

    public long getCourseId() {
        return viewModel.courseId;
    }

    public long getBookId() {
        return viewModel.bookId;
    }

    public int getAudioType() {
        return viewModel.audioType;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.audio_hide);
    }

    public void showAiGuide() {
        // Shows the overlay for 800 ms, with the hide posted on the main looper.
        mBinding.contentView.setVisibility(View.VISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(this::hideAiGuide, 800);
    }

    private void hideAiGuide() {
        mBinding.contentView.setVisibility(View.GONE);
    }


    @Override
    public long getResourceId() {
        // Books share their bookId and lessons their lessonId; any other audio type yields 0.
        if (viewModel.audioType == BOOK_TYPE) {
            return viewModel.bookId;
        } else if (viewModel.audioType == LESSON_TYPE) {
            return viewModel.lessonId;
        } else {
            return 0;
        }
    }

    @Nullable
    @Override
    public ShareDialogFragment.ShareType getResourceType() {
        // Maps books to the Flow share type and lessons to Third; other types return null.
        if (viewModel.audioType == BOOK_TYPE) {

            return ShareDialogFragment.ShareType.ShareTypeFlow.INSTANCE;
        } else if (viewModel.audioType == LESSON_TYPE) {

            return ShareDialogFragment.ShareType.ShareTypeThird.INSTANCE;
        } else {
            return null;
        }
    }

    @Override
    public void setWebMedia(@NotNull UMWeb web) {
        // Every share callback forwards to the page at index 0; if that isn't an
        // AudioPlayFragment, the call is dropped or null is returned.
        Fragment fragment = pagerAdapter.getFragmentAt(0);
        if (fragment instanceof AudioPlayFragment) {
            ((AudioPlayFragment) fragment).setWebMedia(web);
        }
    }

    @Nullable
    @Override
    public UMWeb getWebMedia() {
        Fragment fragment = pagerAdapter.getFragmentAt(0);
        if (fragment instanceof AudioPlayFragment) {
            return ((AudioPlayFragment) fragment).getWebMedia();
        } else return null;
    }

    @Override
    public void addDownloadTask(@NotNull HaiBaoActivity.HaiBaoInfo map) {
        Fragment fragment = pagerAdapter.getFragmentAt(0);
        if (fragment instanceof AudioPlayFragment) {
            ((AudioPlayFragment) fragment).addDownloadTask(map);
        }
    }

    @Nullable
    @Override
    public HaiBaoActivity.HaiBaoInfo getShareInfo2() {
        Fragment fragment = pagerAdapter.getFragmentAt(0);
        if (fragment instanceof AudioPlayFragment) {
            return ((AudioPlayFragment) fragment).getShareInfo2();
        } else return null;
    }

    @Override
    public void onShareDialogCreated() {
        Fragment fragment = pagerAdapter.getFragmentAt(0);
        if (fragment instanceof AudioPlayFragment) {
            ((AudioPlayFragment) fragment).onShareDialogCreated();
        }
    }

    public void saveCurrentPosition() {
        // Reloads the anti-leech URL for the applied content, using code 2 for books and 1 for
        // lessons; other audio types do nothing.
        if (getAudioType() == BOOK_TYPE) {
            viewModel.loadAntiLeechUrl(bookId, 2);
        } else if (getAudioType() == LESSON_TYPE) {
            viewModel.loadAntiLeechUrl(lessonId, 1);
        }
    }

    public Map<String, String> buildTrackParams() {
        Map<String, String> params = new HashMap<>();
        // courseId gates both lesson keys. E.g. lesson 12 of course 5 gives classPeriodId=12 and
        // courseId=5, book 7 gives only bookId=7, and before content loads the map is empty.
        if (courseId != 0) {
            params.put("classPeriodId", String.valueOf(lessonId));
            params.put("courseId", String.valueOf(courseId));
        }
        if (bookId != 0) {
            params.put("bookId", String.valueOf(bookId));
        }
        return params;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // viewModel is only created in initFromIntent, so this guards against a destroy that comes
        // before it exists.
        if (viewModel == null) return;
        viewModel.contentLiveData.removeObservers(this);
    }

    /**
     * Reflects the last applied content; false before any content.
     */
    public boolean hasMultipleSpeakers() {
        return hasMultipleSpeakers;
    }
}
