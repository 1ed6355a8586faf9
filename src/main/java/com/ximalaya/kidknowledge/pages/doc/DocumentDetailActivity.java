package com.ximalaya.kidknowledge.pages.doc;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.umeng.socialize.media.UMWeb;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.BaseLoaderActivity2;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.bean.usercommon.ResourceType;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.bean.usertrack.helper.TrackHelper;
import com.ximalaya.kidknowledge.pages.HaiBaoActivity;
import com.ximalaya.kidknowledge.pages.audioplay.viewmodel.AudioPlayViewModel;
import com.ximalaya.kidknowledge.pages.coursealbum.AppBarStateListener;
import com.ximalaya.kidknowledge.pages.share.ShareDialogFragment;
import com.ximalaya.kidknowledge.pages.usercomment.UserCommentManagementFragment;
import com.ximalaya.kidknowledge.pages.usercomment.reply.CommentInputLauncher;
import com.ximalaya.kidknowledge.views.DocumentAndCommentFragmentViewPager;
import com.ximalaya.kidknowledge.widgets.ToastUtils;
import com.ximalaya.kidknowledge.widgets.ToolBarWrap;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.jetbrains.annotations.NotNull;

/**
 * Shows one lesson's document with a header, inline HTML content and a pager holding the content
 * and a comment list. It also supplies data to the share dialog. Most of the UI is filled in by
 * showLessonDetail once the presenter returns the detail.
 */
public class DocumentDetailActivity extends BaseLoaderActivity2 implements View.OnClickListener, DocumentContract.View2, ShareDialogFragment.ResourceInfoProvider, ShareDialogFragment.ShareDialogListener, CommentInputLauncher.VisibilityListener, ToolBarWrap.ToolBarViewClickListener {

    @Override
    public void setPresenter(DocumentContract.Presenter presenter) {
        bindPresenter(presenter);
    }

    private AppBarLayout appBar;
    private DocumentAndCommentFragmentViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_detail);
        appBar = findViewById(R.id.appbar);
        viewPager = findViewById(R.id.documentAndCommentFragmentViewPager);
        ToolBarWrap toolBarWrap = getCustomToolBar();
        titleView = findViewById(R.id.tv_title);
        subTitleView = findViewById(R.id.tv_sub_title);
        lecturerView = findViewById(R.id.tv_lecturer);
        profileImage = findViewById(R.id.iv_profile);

        contentWebView = findViewById(R.id.web_content);
        frameTop = findViewById(R.id.frame_t);
        descLayout = findViewById(R.id.iv_desc);
        docImage = findViewById(R.id.image_doc);
        lookImage = findViewById(R.id.imageView_look);
        docLine = findViewById(R.id.doc_line);
        docLines = findViewById(R.id.doc_lines);

        praiseButton = findViewById(R.id.appCompatImageViewPraise);


        shareButton = findViewById(R.id.appCompatImageViewShare);

        shareButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        lookImage.setOnClickListener(this);
        docImage.setOnClickListener(this);


        // The "data" extra must hold a LessonBean, because lesson.title and lesson.lessonId are
        // read below with no null check.
        LessonBean lesson = getIntent().<LessonBean>getParcelableExtra("data");


        // Only the int 1 counts as coming from a project; a missing extra defaults to 0.
        fromProject = getIntent().getIntExtra("fromProject", 0) == 1;


        toolBarWrap.showActionBar();
        toolBarWrap.setViewClickListener(this);
        toolBarWrap.setTitle(lesson.title);
        titleView.setText(lesson.title);
        fromRouter = getIntent().getBooleanExtra("KEY_IS_FROM_ROUTER", false);
        // Starts the presenter with this view and a model bound to the lesson id. Results come
        // back through showLessonDetail, showDocument and setLoading.
        new DocumentPresenter(this, new DocumentDetailPresenter(lesson.lessonId)).start();

        // Hiding this button inside a project means the course-album branch in onClick cannot be
        // reached from it.
        if (fromProject) {
            lookImage.setVisibility(View.GONE);
        }

        // Comment loading is on only while the app bar is fully expanded; a collapsed or partly
        // collapsed bar turns it off.
        appBar.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, int offset, State state) {
                UserCommentManagementFragment fragment = getCommentFragment();
                if (state == State.EXPANDED) {
                    if (fragment != null) fragment.setLoadingState(true);
                } else {
                    if (fragment != null) fragment.setLoadingState(false);
                }
            }
        });

    }

    /**
     * The comment list is expected at pager index 1. A missing pager or a different fragment there
     * yields null, so callers must null-check.
     */
    private UserCommentManagementFragment getCommentFragment() {
        if (viewPager != null) {
            Fragment fragment = viewPager.getFragmentAt(1);
            if (fragment instanceof UserCommentManagementFragment) {
                return (UserCommentManagementFragment) fragment;
            }
        }
        return null;
    }


    @Override
    public void setInputVisible(boolean visible) {
        // Showing the comment input expands the app bar with animation, and hiding it collapses
        // the bar.
        appBar.setExpanded(visible, true);
    }

    /**
     * Requires lessonDetail to be set. Null or empty content is replaced by the placeholder "暂无文稿"
     * before it is published to the shared view model. The pager is then rebound to this course
     * and reset to its first page.
     */
    private void loadLessonContent(long courseId, int bizType, boolean showComment) {
        AudioPlayViewModel viewModel = getViewModel();
        if (!TextUtils.isEmpty(lessonDetail.content)) {
            String contentHtml = TextFormatUtils.buildPreviewHtml(lessonDetail.content);
            viewModel.getTitleData().setValue(contentHtml);
        } else {
            String contentHtml = TextFormatUtils.buildPreviewHtml("暂无文稿");
            viewModel.getTitleData().setValue(contentHtml);
        }

        if (viewPager != null) {
            viewPager.setBizType(bizType);
            viewPager.setShowComment(showComment);
            viewPager.setUpDelegate(getSupportFragmentManager(), ResourceType.Course.INSTANCE, courseId);
            viewPager.getViewPager().setCurrentItem(0);
        }
    }



    private AudioPlayViewModel getViewModel() {
        // Scoped to this activity, so every call returns the same instance.
        return ViewModelProviders.of(this).get(AudioPlayViewModel.class);
    }


    private TextView titleView;
    private TextView subTitleView;
    private TextView lecturerView;
    private ImageView profileImage;


    private WebView contentWebView;
    private FrameLayout frameTop;
    private LinearLayout descLayout;
    private ImageView docImage;
    private ImageView lookImage;
    private View docLine;
    private View docLines;


    private ImageView praiseButton;
    private ImageView shareButton;
    private DocumentContract.Presenter presenter;
    private LessonDetailDataBean lessonDetail;
    private boolean fromRouter = false;
    private boolean fromProject = false;
    private boolean canShare = true;
    private boolean liked;

    @Override
    public void onClick(View v) {
        JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
        PluginAgent.getInstance().onClickAdvice(joinPoint);
        switch (v.getId()) {
            case R.id.appCompatImageViewPraise:
                // Liking is blocked by the same flag as sharing, and that flag is recomputed for
                // each loaded detail.
                if (canShare) {
                    if (liked) {
                        setPraised(false);
                    } else {
                        setPraised(true);
                    }
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.tips_statu));
                }
                break;

            case R.id.appCompatImageViewShare:
                if (canShare) {
                    shareLesson();
                } else {

                    ToastUtils.showToast(this, getResources().getString(R.string.tips_statu));
                }
                break;

            case R.id.image_doc:
                // The document URL arrives later in showDocument.
                if (lessonDetail != null) {
                    presenter.loadContent(lessonDetail.lessonId);
                }
                break;
            case R.id.imageView_look:
                // When opened from a route, the course album is started before this activity
                // finishes; otherwise (or before the detail has arrived) the activity only finishes.
                if (fromRouter && lessonDetail != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
                    intent.putExtra("courseId", lessonDetail.courseId);
                    startActivity(intent);
                }
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * The local state and icon change before the presenter's request has any outcome.
     */
    private void setPraised(boolean isPraised) {
        if (lessonDetail == null) return;
        liked = isPraised;
        presenter.toggleFavorite(lessonDetail.courseId, isPraised);
        if (isPraised) {
            praiseButton.setImageResource(R.drawable.appreciate_s);
        } else {
            praiseButton.setImageResource(R.drawable.appreciate);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        if (isLoading) {
            // The dialog is built lazily and reused while it is shown. Hiding dismisses it and
            // drops the reference, so the next show builds a new one.
            if (loadingDialog == null) {
                loadingDialog = new Dialog(this, R.style.dialog_loading);
                ProgressBar progressBar = new ProgressBar(this);

                progressBar.setBackgroundColor(Color.TRANSPARENT);

                // The spinner side is a tenth of the screen width, e.g. 108 px on a 1080 px wide
                // screen.
                int size = DensityUtils.getScreenWidth(this) / 10;
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
                loadingDialog.setContentView(progressBar, params);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            Dialog dialog = loadingDialog;
            JoinPoint joinPoint = Factory.makeJP(showFragmentJoinPoint, this, dialog);
            try {
                dialog.show();
            } finally {
                // Runs in finally, so the tracking hook fires even when show() throws.
                PluginAgent.getInstance().onDialogShowAdvice(joinPoint);
            }
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }

        }
    }

    @Override
    public void showLessonDetail(LessonDetailDataBean lessonDetail) {

        // A null detail leaves the previous state and views untouched.
        if (lessonDetail == null) return;

        this.lessonDetail = lessonDetail;

        if (null != lessonDetail) {
            presenter.syncLessonRecord(lessonDetail);
            presenter.reportObject(lessonDetail.lessonId, 2);
        }

        canShare = true;
        // Sharing is turned off only for owner type 1 when the course is not on shelf (shelf
        // status other than 1) or its corp status is not 1.
        if (lessonDetail.course.sourceOwnerType == 1) {
            if (lessonDetail.course.shelfStatus != 1 || lessonDetail.course.corpCourseStatus != 1) {
                canShare = false;
            }
        }

        liked = lessonDetail.course.liked;
        if (liked) {
            praiseButton.setImageResource(R.drawable.appreciate_s);
        } else {
            praiseButton.setImageResource(R.drawable.appreciate);
        }
        // Media type 4 hides the document header, description and single divider, and shows the
        // other divider. Every other type picks a PDF or text icon from docPattern.
        if (lessonDetail.lessonMediaType == 4) {
            frameTop.setVisibility(View.GONE);
            descLayout.setVisibility(View.GONE);
            docLine.setVisibility(View.GONE);
            docLines.setVisibility(View.VISIBLE);
        } else {
            if (lessonDetail.docPattern.equals("PDF")) {
                docImage.setImageDrawable(getResources().getDrawable(R.drawable.pdf));
            } else {
                docImage.setImageDrawable(getResources().getDrawable(R.drawable.txt));
            }
        }

        // 讲师头像
        if (isActive(this)) {
            // Glide rejects requests for a destroyed activity, which is why the load is guarded by
            // isActive(this).
            Glide.with(this).load(lessonDetail.course.lecturerAvatar).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ic_lecturer_default_profile)).into(profileImage);
        }

        // The intro is appended after " | " only when it is non-null and non-empty, giving "Name |
        // Intro" or just "Name".
        lecturerView.setText(lessonDetail.course.lecturer +
                (lessonDetail.course.lecturerIntro == null || lessonDetail.course.lecturerIntro.isEmpty() ? "" : " | " + lessonDetail.course.lecturerIntro));
        subTitleView.setText("所属课程: " + lessonDetail.course.title);

        // Every "<img" gets an inline style that caps its width at 100% of the WebView. This is a
        // case-sensitive text replace, so "<IMG" is left alone.
        String data = lessonDetail.content == null ? "" : lessonDetail.content.replace("<img", "<img style=\"display:" + "        ;max-width:100%;\"");
        // With a null base URL, relative links resolve against about:blank.
        contentWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);


        // The && binds tighter than ||. Comments show for every owner type except 1; type 1 needs
        // corp status 1 and a shelf status other than 0.
        boolean showComment = (lessonDetail.course.sourceOwnerType != 1 || lessonDetail.course.corpCourseStatus == 1 && lessonDetail.course.shelfStatus != 0);
        loadLessonContent(lessonDetail.courseId, lessonDetail.course.bizType, showComment);
    }

    @Override
    public void showDocument(String url) {
        // For media type 3, opening the document also syncs the record and reports the view, as
        // showLessonDetail does.
        if (lessonDetail.lessonMediaType == 3) {
            presenter.syncLessonRecord(lessonDetail);
            presenter.reportObject(lessonDetail.lessonId, 2);
        }
        // The viewer reads "url", "type" (docPattern, matched against "PDF" and "TXT") and "data",
        // which it uses as the title.
        startActivity(new Intent(this, DocumentWebViewActivity.class)
                .putExtra("url", url)
                .putExtra("type", lessonDetail.docPattern)
                .putExtra("data", lessonDetail.title));
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        if (isRefreshing) {
            showLoading();
        } else {
            hideLoading();
        }
    }


    private Dialog loadingDialog;

    public void bindPresenter(DocumentContract.Presenter presenter) {
        this.presenter = presenter;
    }

    private void shareLesson() {
        if (lessonDetail == null) return;
        // This rule differs from canShare: here shelf status 0 blocks sharing for every owner
        // type.
        if (lessonDetail.course.shelfStatus == 0 ||
                (lessonDetail.course.corpCourseStatus != 1 && lessonDetail.course.sourceOwnerType == 1)) {
            Toast.makeText(this, "暂不支持分享", Toast.LENGTH_SHORT).show();
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            // getResourceType always returns the third-party type, so isFlow is false here.
            boolean isFlow = getResourceType() == ShareDialogFragment.ShareType.ShareTypeFlow.INSTANCE;
            ShareDialogFragment dialogFragment = ShareDialogFragment.Companion.newInstance(isFlow);
            String tag = ShareDialogFragment.class.getSimpleName();

            JoinPoint joinPoint = Factory.makeJP(showDialogJoinPoint, this, dialogFragment, fragmentManager, tag);
            try {
                dialogFragment.show(fragmentManager, tag);
            } finally {
                PluginAgent.getInstance().onDialogFragmentShowAdvice(joinPoint);
            }
        }
    }

    private static JoinPoint.StaticPart onClickJoinPoint;
    private static JoinPoint.StaticPart showDialogJoinPoint;
    private static JoinPoint.StaticPart showFragmentJoinPoint;

    static {
        initJoinPoints();
    }

    /**
     * These signatures must match onClick, ShareDialogFragment.show and Dialog.show, because the
     * tracking agent receives them with each join point.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("DocumentDetailActivity.java", DocumentDetailActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick",
                "com.ximalaya.kidknowledge.pages.doc.DocumentDetailActivity", "android.view.View", "v", "", "void"), 174);
        showDialogJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "show",
                "com.ximalaya.kidknowledge.pages.share.ShareDialogFragment",
                "androidx.fragment.app.FragmentManager:java.lang.String", "manager:tag",
                "", "void"), 229);
        showFragmentJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "show",
                "android.app.Dialog", "", "", "", "void"), 246);
    }

    @Override
    public long getResourceId() {
        // Valid only after showLessonDetail has stored a detail; before that this throws
        // NullPointerException.
        return lessonDetail.lessonId;
    }

    UMWeb shareMedia;
    @Override
    public void setWebMedia(@NotNull UMWeb shareMedia) {
        this.shareMedia = shareMedia;
    }

    @Override
    public UMWeb getWebMedia() {
        return shareMedia;
    }

    @Nullable
    @Override
    public ShareDialogFragment.ShareType getResourceType() {
        return ShareDialogFragment.ShareType.ShareTypeThird.INSTANCE ;
    }

    private HaiBaoActivity.HaiBaoInfo haiBao;
    @Override
    public void addDownloadTask(@NotNull HaiBaoActivity.HaiBaoInfo haiBao) {
        this.haiBao = haiBao ;
    }

    @Nullable
    @Override
    public HaiBaoActivity.HaiBaoInfo getShareInfo2() {
        return haiBao ;
    }

    @Override
    public void onShareDialogCreated() {
        // Recorded as a course share from the lesson-play source, with both flags false.
        SimpleTrackHelper.Companion.getInstance().recordShare(TrackHelper.ResourceType.Course.INSTANCE,getResourceId(),TrackHelper.RecordShareFrom.FromLessonPlay,false,false);

    }

    @Override
    public void onToolBarViewClick(View view) {
        finish();
    }
}
