/*
 * Shows one course's lessons and chapters as a paged list in a tab, and routes taps on the list
 * and on its header controls to playback, document, web or download pages. The view hooks run in a
 * set order: onAttach records the host as the course source, onCreateView reads the arguments and
 * creates the presenter and player manager, and onViewCreated builds the views before calling
 * presenter.start. The presenter answers through showLessonList, appendLessonList and
 * showLessonDetail, and these fill the one lessons list that the adapter draws. The fragment also
 * listens to the shared audio player, so rows redraw when playback starts, pauses, stops or
 * switches sound.
 */
package com.ximalaya.kidknowledge.pages.coursealbum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseTabFragment;
import com.ximalaya.kidknowledge.bean.Chapter.ChapterBean;
import com.ximalaya.kidknowledge.bean.MediaType;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.easycreatecourse.CreateCourseRecorder;
import com.ximalaya.kidknowledge.bean.lessson.H5LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.pages.NetWorkErrorFragment;
import com.ximalaya.kidknowledge.pages.common.HybridActivity;
import com.ximalaya.kidknowledge.pages.common.PartLoadingFragment;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.pages.coursealbum.adapter.CourseCategoryItemViewBinder;
import com.ximalaya.kidknowledge.pages.coursealbum.adapter.H5LessonItemBinder;
import com.ximalaya.kidknowledge.pages.coursealbum.adapter.LessonStatItemBinder;
import com.ximalaya.kidknowledge.pages.coursealbum.multidownload.MultiDownloadActivity;
import com.ximalaya.kidknowledge.pages.doc.DocumentDetailActivity;
import com.ximalaya.kidknowledge.pages.easycreatecourse.EasyCreateCourseActivity;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.utils.StageCache;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper;
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshMoreListener;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshRecycleView;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * 列表分类页面
 */
public class ListLessonCategoryFragment extends BaseTabFragment implements View.OnClickListener, ListLessonCategoryContract.LessonListView, NetWorkErrorFragment.ErrorActionListener, RefreshMoreListener, IXmPlayerStatusListener {
    public final String TAG = ListLessonCategoryFragment.class.getSimpleName();
    /**
     * Created in onCreateView; bindPresenter can replace it only with another
     * ListLessonCategoryPresenter.
     */
    private ListLessonCategoryPresenter presenter;
    /**
     * Read from the "courseId" argument, with -1 when the argument is absent; it is sent in every
     * tracking map and used to look up downloaded lessons.
     */
    private long courseId;
    /**
     * Read from the "type" argument. It decides which header controls initViews shows, what the
     * lesson binder reports as its media type, and whether a tap opens the course-level page.
     */
    private int mediaTypeCode = -1;
    /**
     * Flipped by the order button; getSortOrder reports it as 1 or 0, and showLesson passes it to
     * the video player as the "type" extra.
     */
    private boolean ascending = true;
    private RefreshAdapter adapter;
    /**
     * The same list object is handed to the adapter in initViews, so code that changes it must
     * call notifyDataSetChanged afterwards. It can hold lesson, H5 lesson and chapter items, and
     * clicks index into it by adapter position.
     */
    private List lessons;
    private RefreshRecycleView recyclerView;
    private View orderLayout;
    private View downloadLayout;
    private TextView countView;
    private TextView orderNameView;
    private TextView signNameView;
    private View placeholderView;
    private ImageView orderIcon;
    private FrameLayout signLayout;
    /**
     * Set only when the host context implements CourseProvider; otherwise it stays null and
     * getCourse returns null.
     */
    private CourseProvider hostCallback;


    private View toTopView;


    /**
     * Sum of vertical scroll deltas since the last list load; it drives the back-to-top button and
     * is reset to 0 by showLessonList.
     */
    private int scrollOffset;
    private XmPlayerManager playerManager;
    private LessonStatItemBinder playStateHelper;
    private LinearLayoutManager layoutManager;
    private int totalCount;
    /**
     * Number of items loaded so far. loadMore uses it as the next page offset, and showLesson
     * sends it as "totalCount" when the player is opened from a row tap.
     */
    private int lessonCount;
    /**
     * True when playback starts from the start/continue header and false after a row tap;
     * showLesson uses it to choose which extras to send.
     */
    private boolean fromContinue = false;
    private NestedScrollView contentScrollView;
    /**
     * Stays null until onViewCreated, so the show and hide helpers check for null before using it.
     */
    @Nullable
    private NetWorkErrorFragment.DisplayHelper errorViewHelper;

    @NonNull
    private H5LessonItemBinder h5LessonBinder = new H5LessonItemBinder() {
        @Override
        public int getMediaType() {
            return MediaType.H5.INSTANCE.getServerCode();
        }

        @Override
        public boolean isPlaying() {
            return false;
        }

        @Override
        public boolean isPurchased() {
            return true;
        }
    };

    @Override
    public void setPresenter(ListLessonCategoryContract.ListLessonPresenterContract presenter) {
        bindPresenter(presenter);
    }

    @Nullable
    public ListLessonCategoryPresenter getPresenter() {
        return presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getArguments must be non-null here. The layout is inflated through LayoutInflaterAgent,
        // which gets a closure holding the same inflate arguments and the static inflate join
        // point, so the agent can wrap the plain inflate call.
        try {
            courseId = getArguments().getLong("courseId", -1);
            mediaTypeCode = getArguments().getInt("type", -1);
            presenter = new ListLessonCategoryPresenter(this);
            playerManager = XmPlayerManager.getInstance(getActivity());
            return (View) LayoutInflaterAgent.getInstance().aroundInflate(new ListLessonCategoryFragmentInvoker(new Object[]{this, inflater, Conversions.intObject(R.layout.fragment_course_album_tab_audio), container, Conversions.booleanObject(false), Factory.makeJP(inflateJoinPoint, this, inflater, new Object[]{Conversions.intObject(R.layout.fragment_course_album_tab_audio), container, Conversions.booleanObject(false)})}).linkClosureAndJoinPoint(4112));
        } catch (Throwable throwable) {
            // sneakyThrow rethrows the caught throwable unchanged; the throw keyword only lets the
            // compiler see that the method ends here.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run before presenter.start, because presenter callbacks write into the
        // adapter, the list and the footer of the recycler view.
        initViews(view);
        errorViewHelper = new NetWorkErrorFragment.DisplayHelper(R.id.content_top, getChildFragmentManager(), true, true);
        presenter.start();
        // Registered here and removed in onDetach, so player callbacks arrive only while the views
        // exist.
        playerManager.addPlayerStatusListener(this);
        // Seeds the playing lesson id from whatever the player holds now, so the right row is
        // marked before the first onSoundSwitch arrives.
        PlayableModel playableModel = playerManager.getCurrSound(false);
        if (playableModel != null) {
            playStateHelper.setPlayingLessonId(playableModel.getDataId());
        }

        //处理播放进度
        CourseBean.Last data = (CourseBean.Last) getArguments().getSerializable("data");
        if (data != null) {
            countView.setText("继续学习");
            signLayout.setVisibility(View.VISIBLE);
            signNameView.setText(data.title);

        } else {
            countView.setText("开始学习");
            signLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CourseProvider) {
            hostCallback = (CourseProvider) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        playerManager.removePlayerStatusListener(this);
    }

    private void initViews(View view) {

        adapter = new RefreshAdapter();
        // Binder for ordinary lesson rows. Its playing state comes from the global player, and it
        // counts as purchased only when the host course has an auth code that VipTools accepts.
        playStateHelper = new LessonStatItemBinder() {
            @Override
            public boolean isPlaying() {
                return playerManager != null && playerManager.isPlaying();
            }

            @Override
            public boolean isPurchased() {
                CourseBean course = hostCallback.provideCourse();
                if (course != null) {
                    return VipTools.isAuthCodeOk(course.getAuthInfo().authCode);
                }
                return false;
            }

            @Override
            public int getMediaType() {
                return mediaTypeCode;
            }
        };
        // One listener is shared by both lesson binders, so every lesson tap reaches
        // onLessonItemClick with an adapter position that indexes lessons directly.
        OnItemClickListener listener = (view1, position) -> ListLessonCategoryFragment.this.onLessonItemClick(view1, position);
        h5LessonBinder.setListener(listener);
        playStateHelper.setListener(listener);
        // Each item class is mapped to its own binder, so the adapter picks the row type from the
        // runtime class of each list element.
        adapter.register(H5LessonBean.class, h5LessonBinder);
        adapter.register(LessonBean.class, playStateHelper);
        adapter.register(ChapterBean.class, new CourseCategoryItemViewBinder());
        lessons = new ArrayList();
        adapter.setItems(lessons);
        recyclerView = view.findViewById(R.id.recycler_view);
        countView = view.findViewById(R.id.tv_count);
        signLayout = view.findViewById(R.id.study_sign_layout);
        contentScrollView = view.findViewById(R.id.frame_content);
        signNameView = view.findViewById(R.id.sign_name);
        downloadLayout = view.findViewById(R.id.layout_download);
        orderLayout = view.findViewById(R.id.layout_order);
        orderNameView = view.findViewById(R.id.tv_order_name);
        orderIcon = view.findViewById(R.id.iv_order);
        toTopView = view.findViewById(R.id.to_top);
        toTopView.setOnClickListener(this);

        // The recycler view calls back into this fragment for loadMore, and reads its footer state
        // and data from the adapter.
        recyclerView.setIRefreshMoreData(this);
        recyclerView.setIUpdateFooter(adapter);
        recyclerView.setIGetData(adapter);
        countView.setOnClickListener(this);
        signNameView.setOnClickListener(this);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        downloadLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        // scrollOffset keeps a running sum, so scrolling down 120 then 80 and up 150 leaves 50.
        // The button shows only while that sum is above SIZE_90_DP and is set to INVISIBLE
        // otherwise.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                scrollOffset += dy;
                if (scrollOffset > AppConstants.SIZE_90_DP) {
                    toTopView.setVisibility(View.VISIBLE);
                } else {
                    toTopView.setVisibility(View.INVISIBLE);
                }
            }
        });

        // H5 courses hide only the download control. WEIKE courses hide both download and order.
        // Audio and video show both, and any other media type keeps both controls as the layout
        // defines them. INVISIBLE keeps their space in the header.
        MediaType mediaType = MediaType.Companion.getByServerCode(mediaTypeCode);
        if (mediaType == MediaType.H5.INSTANCE) {
            downloadLayout.setVisibility(View.INVISIBLE);
        } else if (mediaType == MediaType.WEIKE.INSTANCE) {
            downloadLayout.setVisibility(View.INVISIBLE);
            orderLayout.setVisibility(View.INVISIBLE);
        } else if (MediaType.AUDIO.INSTANCE == mediaType || MediaType.VIDEO.INSTANCE == mediaType) {
            downloadLayout.setVisibility(View.VISIBLE);
            orderLayout.setVisibility(View.VISIBLE);
        }

    }


    /**
     * The tap is always tracked first, with an empty classPeriodId for rows that are not lessons,
     * such as chapters. For WEIKE courses every row opens the same course-level page. Otherwise a
     * lesson row asks PermissionHelper for its detail and continues in showLessonDetail, and a
     * failed request does nothing.
     */
    private void onLessonItemClick(View view, int position) {
        Object item = lessons.get(position);
        String classPeriodId = "";
        if (item instanceof LessonBean) {
            classPeriodId = String.valueOf(((LessonBean) (item)).lessonId);
        }
        Map<String, String> map = new HashMap();
        map.put("currentCourseId", String.valueOf(courseId));
        map.put("classPeriodId", classPeriodId);
        map.put("isPlay", XmPlayerManager.getInstance(getContext()).isPlaying() ? "true" : "false");
        map.put("currPage", "album");
        UbtTracker.track(37166, map);
        // Cleared so that a video opened from this tap gets the "totalCount" extra rather than the
        // continue extras.
        fromContinue = false;
        if (MediaType.WEIKE.INSTANCE.getServerCode() == mediaTypeCode) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                presenter.recordObjectAction(courseId, 2);
                startActivity(EasyCreateCourseActivity.Companion.createDetailIntent(activity, courseId, null));
            }
        } else {
            SimpleTrackHelper.Companion.getInstance().recordCourseDetailClick();
            // Chapter rows stop here, after the detail-click record but before any lesson request.
            if (!(lessons.get(position) instanceof LessonBean)) return;
            PermissionHelper.requestLessonDetail(((LessonBean) lessons.get(position)).lessonId, new PermissionHelper.LessonDetailCallback() {
                @Override
                public void onCallBack(LessonDetailBean bean) {
                    showLessonDetail(bean);
                }

                @Override
                public void onError() {
                }
            });
        }
    }

    private void handleLessonClick(Object item) {
        if (item instanceof LessonBean) {
            LessonBean lesson = (LessonBean) item;
            if (lesson.lessonMediaType == 3 || lesson.lessonMediaType == 4) {
                startActivity(new Intent(getContext(), DocumentDetailActivity.class).putExtra("data", lesson));
            } else if (lesson.lessonMediaType == 5) {
                presenter.syncLessonRecord(lesson.courseId, lesson.lessonId);
                presenter.recordObjectAction(lesson.lessonId, 2);
                openH5Lesson((H5LessonBean) lesson);
            } else {
                presenter.openCourseDetail(lesson.lessonId);
            }
        }
    }

    /**
     * Records a sample-lesson click only when the course and its auth info are present and the
     * auth code is rejected, that is for a user without access.
     */
    private void recordSampleLessonClick2(LessonBean lessonBean) {
        CourseBean courseBean = getCourse();
        if (courseBean != null && courseBean.getAuthInfo() != null) {
            if (!VipTools.isAuthCodeOk(courseBean.getAuthInfo().authCode)) {
                SimpleTrackHelper.Companion.getInstance().recordSampleLessonClick(String.valueOf(courseBean.courseId), "course_detail");
            }
        }
    }

    /**
     * Skips chapter and other non-lesson items and returns the first lesson, or null when there is
     * none.
     */
    private LessonBean getFirstLesson() {
        if (lessons != null && lessons.size() > 0)
            for (Object item : lessons) {
                if (item instanceof LessonBean) return (LessonBean) item;
            }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Click advice is reported before the switch, so even clicks that return early are
        // recorded.
        PluginAgent.getInstance().onClickAdvice(Factory.makeJP(clickJoinPoint, this, this, v));
        switch (v.getId()) {
            case R.id.layout_order:
                // The order must flip before refresh, because the presenter reads the new order
                // through getSortOrder. The tracking label then reflects the order after the
                // change.
                ascending = !ascending;
                updateOrderView();
                presenter.refresh();
                Map<String, String> orderUmsTrack = new HashMap();
                orderUmsTrack.put("currentCourseId", String.valueOf(courseId));
                orderUmsTrack.put("Item", ascending ? "正序" : "倒序");
                orderUmsTrack.put("currPage", "album");
                UbtTracker.track(37169, orderUmsTrack);
                break;

            case R.id.layout_download:
                FragmentActivity activity = getActivity();
                // Works only inside CourseAlbumActivity, whose static canOperate flag and refresh
                // method decide whether downloading can go ahead.
                if (activity == null || !(activity instanceof CourseAlbumActivity)) {
                    return;
                }
                if (!CourseAlbumActivity.canOperate) {
                    ToastUtils.showToast(getActivity(), getResources().getString(R.string.tips_statu));
                } else {
                    Map<String, String> downloadUmsTrack = new HashMap();
                    downloadUmsTrack.put("currentCourseId", String.valueOf(courseId));
                    downloadUmsTrack.put("currPage", "album");
                    UbtTracker.track(37168, downloadUmsTrack);
                    CourseBean course = ((CourseAlbumActivity) activity).refresh();
                    if (course != null) {
                        if (!VipTools.checkAuthForCourse(activity, course)) {
                            return;
                        }
                        // Both paths launch MultiDownloadActivity with request code 1000; without
                        // storage permission the launch is deferred to onStoragePermissionResult.
                        if (CreateCourseRecorder.Companion.checkExternalStoragePermission(getContext())) {
                            MultiDownloadActivity.Launcher.launchForResult(this, course, 1000);
                        } else {
                            CreateCourseRecorder.Companion.showRequestMediaPermissionActivity(getActivity(), this::onStoragePermissionResult);
                        }
                    }
                }
                break;

            // Both header views act as the start/continue button. With no last play the first
            // loaded lesson opens, and with one the last played lesson opens. Both are tracked
            // under the same event with different Item labels.
            case R.id.sign_name:
            case R.id.tv_count:
                fromContinue = true;
                FragmentActivity activity2 = getActivity();
                if (activity2 instanceof CourseAlbumActivity) {
                    CourseBean course = ((CourseAlbumActivity) activity2).getCourse();
                    // WEIKE courses skip lesson selection and open the course-level page, the same
                    // as a row tap.
                    if (course.mediaType == MediaType.WEIKE.INSTANCE.getServerCode()) {
                        presenter.recordObjectAction(courseId, 2);
                        startActivity(EasyCreateCourseActivity.Companion.createDetailIntent(getActivity(), courseId, null));
                    } else {
                        if (course.getLastPlay() == null) {
                            LessonBean firstLesson = getFirstLesson();
                            if (firstLesson == null) {
                                return;
                            }
                            Map<String, String> studyUmsTrack = new HashMap();
                            studyUmsTrack.put("currentCourseId", String.valueOf(courseId));
                            studyUmsTrack.put("Item", "开始学习");
                            studyUmsTrack.put("classPeriodId", String.valueOf(firstLesson.lessonId));
                            studyUmsTrack.put("isPlay", XmPlayerManager.getInstance(getContext()).isPlaying() ? "true" : "false");
                            studyUmsTrack.put("currPage", "album");
                            UbtTracker.track(37165, studyUmsTrack);
                            presenter.openCourseDetail(firstLesson.lessonId);
                        } else {
                            Map<String, String> studyUmsTrack = new HashMap();
                            studyUmsTrack.put("currentCourseId", String.valueOf(courseId));
                            studyUmsTrack.put("Item", "继续学习");
                            studyUmsTrack.put("classPeriodId", String.valueOf(course.getLastPlay().lessonId));
                            studyUmsTrack.put("isPlay", XmPlayerManager.getInstance(getContext()).isPlaying() ? "true" : "false");
                            studyUmsTrack.put("currPage", "album");
                            UbtTracker.track(37165, studyUmsTrack);
                            presenter.openCourseDetail(course.getLastPlay().lessonId);
                        }
                    }
                }
                break;
            case R.id.to_top:
                recyclerView.scrollToPosition(0);
                break;
        }
    }

    /**
     * Callback for the permission request. A denial shows a long toast when a context is still
     * attached; a grant launches the download page with a freshly refreshed course.
     */
    private kotlin.Unit onStoragePermissionResult(Boolean granted) {
        if (!granted) {
            if (getContext() != null) {
                Toast.makeText(getContext(), "请在设置中开启外部存储设备权限", Toast.LENGTH_LONG).show();
            }
        } else if (getActivity() instanceof CourseAlbumActivity) {
            MultiDownloadActivity.Launcher.launchForResult(this, ((CourseAlbumActivity) getActivity()).refresh(), 1000);
        }
        return null;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches both download launches. On success the download states are
        // read again and all rows redraw.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && adapter != null) {
            playStateHelper.setDownloadStatuses(getDownloadedLessonIds());
            adapter.notifyDataSetChanged();
        }
    }

    private void updateOrderView() {
        if (ascending) {
            orderIcon.setImageResource(R.drawable.icon_order_asc);
            orderNameView.setText("正序");
        } else {
            orderIcon.setImageResource(R.drawable.icon_order_desc);
            orderNameView.setText("倒序");
        }
    }

    /**
     * Does nothing until at least one item is loaded; otherwise the presenter plays the given
     * lesson and a start-or-resume click is recorded.
     */
    public void startStudy(LessonBean lesson) {
        if (lessons != null && lessons.size() > 0) {
            presenter.playLesson(lesson);
            SimpleTrackHelper.Companion.getInstance().recordClickStartOrResumeStudy();
        }
    }

    public void setSignName(String signName) {
        if (signName != null) {
            signNameView.setText(signName);
        }
    }

    /**
     * Scans the presenter's lesson list, not the displayed one, and opens the first H5 lesson it
     * finds; it opens at most one.
     */
    public void openFirstH5Lesson() {
        if (getPresenter() != null && getPresenter().getLessons() != null) {
            for (LessonBean lesson : getPresenter().getLessons()) {
                if (lesson instanceof H5LessonBean) {
                    openH5Lesson((H5LessonBean) lesson);
                    return;
                }
            }
        }
    }

    private void openH5Lesson(@NonNull LessonBean lesson) {
        // A null lesson throws NullPointerException here. A missing activity makes the call do
        // nothing.
        Objects.requireNonNull(lesson);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            HybridActivity.start(activity, lesson.h5Link);
        }
    }

    /**
     * If the lesson is already in the loaded list, the presenter plays it. Otherwise video lessons
     * open the player directly, and other lessons need the course's last play index so that the
     * presenter can load the page around that rank. A null lesson lets the presenter choose, and
     * an empty list does nothing.
     */
    public void playLesson(LessonBean lesson) {
        if (lessons != null && lessons.size() > 0) {
            if (lesson != null) {
                for (Object item : lessons) {
                    if (item instanceof LessonBean && lesson.lessonId == ((LessonBean) item).lessonId) {
                        presenter.playLesson(lesson);
                        return;
                    }
                }
                if (lesson.hasVideo) {
                    showLesson(lesson);
                } else {
                    if (getCourse() == null || getCourse().lastPlay == null) {
                        return;
                    }
                    int rank = getCourse().lastPlay.index;
                    presenter.loadPageAround(rank, lesson);
                }
            } else {
                presenter.playLesson(null);
            }
        }
    }

    public void bindPresenter(ListLessonCategoryContract.ListLessonPresenterContract presenter) {
        if (presenter instanceof ListLessonCategoryPresenter) {
            this.presenter = (ListLessonCategoryPresenter) presenter;
        }
    }

    @Override
    public long getCourseId() {
        return courseId;
    }


    @NonNull
    protected Fragment createLoadingFragment() {
        return PartLoadingFragment.newInstance();
    }

    @Override
    public void showLoading() {
        // A new loading fragment is created on each call and handed to the base tab's top slot.
        showTopFragment(PartLoadingFragment.newInstance());
    }

    @Override
    public void showError(int moduleCode, int errorCode, String msg, @Nullable View.OnClickListener listener) {
        // Module codes 21 and 10 show this fragment's own network error view with its retry
        // action; every other code goes to the base handling.
        if (moduleCode == 21 || moduleCode == 10) {
            showNetworkErrorView();
        } else {
            super.showError(moduleCode, errorCode, msg, listener);
        }
    }

    @Override
    public void onActionClicked(@NotNull NetWorkErrorFragment fragment) {
        // Retry hides the error view and then starts the presenter again from the beginning.
        hideNetworkErrorView();
        presenter.start();
    }

    private void showNetworkErrorView() {
        if (errorViewHelper == null) {
            return;
        }
        errorViewHelper.replace();
    }

    private void hideNetworkErrorView() {
        if (errorViewHelper == null) {
            return;
        }
        errorViewHelper.add();
    }

    @Override
    public void showLessonList(ListLessonFeedDataBean list) {
        // A null or empty page changes nothing, so the content frame and any status page shown in
        // it stay visible. A non-empty page replaces the whole list. With totalCount 45 and 20
        // items loaded, footer 1010 is added; with 12 of 12 loaded, footer 1021 is added.
        if (list != null && list.dataList != null && list.dataList.size() != 0) {
            contentScrollView.setVisibility(View.GONE);
            this.scrollOffset = 0;
            totalCount = list.totalCount;
            lessonCount = list.dataList.size();
            lessons.clear();
            lessons.addAll(list.dataList);
            if (list.totalCount > lessonCount) {
                recyclerView.addFooter(1010);
            } else {
                recyclerView.addFooter(1021);
            }
            adapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
            // Download states are refreshed after each full load so that new rows show their
            // badges.
            playStateHelper.setDownloadStatuses(getDownloadedLessonIds());
        }
    }

    public androidx.collection.LongSparseArray<Integer> getDownloadedLessonIds() {
        // Returns null, not an empty container, when nothing is downloaded for this course. Each
        // entry maps the item's getRealContentId value to its getStatus value.
        List<ContentItem> lessons = presenter.getDownloadedLessons(courseId);
        androidx.collection.LongSparseArray<Integer> lessonIds = null;
        if (lessons != null && lessons.size() != 0) {
            lessonIds = new androidx.collection.LongSparseArray<>();
            for (ContentItem item : lessons) {
                // If two items share a real content id, the later put overwrites the earlier
                // status.
                lessonIds.put(item.getRealContentId(), item.getStatus());
            }
        }
        return lessonIds;
    }

    /**
     * A non-empty page is inserted before the current last element, and lessonCount becomes the
     * new size minus one. For example, 21 entries plus a page of 20 gives 41 entries, and the next
     * loadMore asks from offset 40. A null page shows the loading footer and an empty page shows
     * the error footer.
     */
    @Override
    public void appendLessonList(ListLessonFeedDataBean list) {
        if (list != null && list.dataList != null && list.dataList.size() != 0) {
            this.lessons.addAll(lessons.size() - 1, list.dataList);
            lessonCount = lessons.size() - 1;
            recyclerView.showEndFooter();
        } else if (list == null) {
            recyclerView.showLoadingFooter();
        } else {
            recyclerView.showErrorFooter();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getSortOrder() {
        // 1 means ascending and 0 means descending; the presenter reads this when it loads pages.
        return ascending ? 1 : 0;
    }

    @Override
    public void showCourse(CourseBean courseBean) {
        if (courseBean != null) {
            int updateCount = courseBean.updateCount;
        }
    }

    @Override
    public void showLessonDetail(LessonDetailBean data) {
        // Returns early once the fragment has no activity, because every branch below starts a
        // page or shows a dialog.
        if (getActivity() == null) {
            return;
        }

        // Access is checked per lesson. Document and manuscript lessons open the document page
        // with a new bean that carries only id, title and media type. H5 lessons sync their record
        // and open the link, and any other type goes through playLesson. A rejected code hands the
        // lesson's auth info and the course to VipTools.
        if (VipTools.isAuthCodeOk(data.data.getAuthInfo().authCode)) {
            if (data.data.lessonMediaType == MediaType.LessonDocument.INSTANCE.getServerCode() || data.data.lessonMediaType == MediaType.LessonManuscript.INSTANCE.getServerCode()) {
                LessonBean lessonBean = new LessonBean();
                lessonBean.lessonId = data.data.lessonId;
                lessonBean.title = data.data.title;
                lessonBean.lessonMediaType = data.data.lessonMediaType;
                startActivity(new Intent(getActivity(), DocumentDetailActivity.class).putExtra("data", lessonBean));
            } else if (data.data.lessonMediaType == MediaType.LessonH5.INSTANCE.getServerCode()) {
                presenter.syncLessonRecord(data.data.courseId, data.data.lessonId);
                presenter.recordObjectAction(data.data.lessonId, 2);
                openH5Lesson(data.data);
            } else {
                playLesson(data.data);
                recordSampleLessonClick2(data.data);
            }
        } else {
            VipTools.checkAuthWithCourse(getActivity(), data.data.authInfo, getCourse());
        }
    }

    @Nullable
    @Override
    public CourseBean getCourse() {
        // Null when the host does not implement CourseProvider or has no course yet.
        return hostCallback != null ? hostCallback.provideCourse() : null;
    }

    @Override
    public int getMediaType() {
        return mediaTypeCode;
    }

    @Override
    public void showLesson(LessonBean lessonBean) {
        // Opens the video player through an implicit view intent on a custom URI, so a matching
        // activity must be registered for it.
        Uri playerUri = Uri.parse("bily://videoplayer");
        Intent intent = new Intent(Intent.ACTION_VIEW, playerUri);
        intent.putExtra("lessonId", lessonBean.lessonId);
        intent.putExtra("courseId", lessonBean.courseId);
        // A row tap sends the loaded count. A start/continue tap instead sends a "from" marker and
        // the lesson's rank as the offset.
        if (!fromContinue) {
            intent.putExtra("totalCount", lessonCount);
        } else {
            intent.putExtra("from", 1006);
            intent.putExtra("offset", lessonBean.rank);
        }
        intent.putExtra("type", ascending);
        startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch in this fragment, including launchIntent, passes through here and is
        // dropped once the fragment is detached.
        if (isDetached()) {
            return;
        }
        super.startActivity(intent);
    }

    @Override
    public void launchIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Redraws on each start, since the player may have changed state while the fragment was
        // stopped.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the whole StageCache singleton when this fragment is destroyed.
        StageCache.getInstance().clear();
    }

    @Override
    public void onRefresh() {

    }

    //-------------------------------播放器接口回调开始---------------------------------------------
    @Override
    public void onPlayStart() {
        // Guards against player callbacks that arrive before initViews has created the adapter.
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayPause() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlayStop() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onError(XmPlayerException e) {
        return false;
    }

    @Override
    public void onSoundPlayComplete() {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel playableModel, PlayableModel playableModel1) {
        // Only the new sound matters; a null new sound leaves the previous playing id and display
        // as they are.
        if (playableModel1 != null) {
            playStateHelper.setPlayingLessonId(playableModel1.getDataId());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

    }
    //-------------------------------播放器接口回调结束---------------------------------------------

    @Override
    public int getContentFrameLayout() {
        // Asking for the content frame also makes it visible. showLessonList hides it again once
        // lessons arrive. The status pages go into the scroll view's one child, as a scroll view holds only one.
        contentScrollView.setVisibility(View.VISIBLE);
        return R.id.frame_content_holder;
    }

    @Override
    public void loadMore() {
        // Requests the next page of 20 starting at the count already loaded.
        presenter.loadPage(lessonCount, 20);
    }

    /**
     * Built once in the static initializer below; inflateJoinPoint is used by onCreateView and
     * clickJoinPoint by onClick.
     */
    private static JoinPoint.StaticPart inflateJoinPoint;
    private static JoinPoint.StaticPart clickJoinPoint;

    private static void initJoinPoints() {
        Factory factory = new Factory("ListLessonCategoryFragment.java", ListLessonCategoryFragment.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 139);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.coursealbum.ListLessonCategoryFragment", "android.view.View", "view", "", "void"), 365);
    }

    static {
        // Runs at class load, so both join point parts exist before any instance method can use
        // them.
        initJoinPoints();
    }

    /**
     * Performs the plain inflate with the given arguments; fragment and joinPoint are accepted but
     * not read.
     */
    static final View inflateItemLayout(ListLessonCategoryFragment fragment, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    // 原样抛出受检异常，无需声明 throws
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so no check happens and the original throwable
        // leaves unchanged; callers see an unchecked type because T is inferred as
        // RuntimeException.
        throw (T) thrown;
    }
}
