/*
 * Shows a single item in detail: the item arrives as a parcelable extra, is stored on a view
 * model, and that view model's live data drives the screen. initViews wires a toolbar share
 * button, a refresh and load-more layout, and a list adapter that shares the same view model, then
 * registers observers and starts the first refresh. Every data-status change rebinds the header
 * from the item's content list, where each child's resource and sub-resource type pick the bean
 * its content string becomes and the view that shows it. Back press hands the current item back to
 * the caller as the result.
 */
package com.ximalaya.kidknowledge.pages.circle.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.ActivityAction;
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity;
import com.ximalaya.kidknowledge.databinding.ActivityKnowledgeCircleDetailBinding;
import com.ximalaya.kidknowledge.pages.circle.PlayerSurfaceListener;
import com.ximalaya.kidknowledge.pages.circle.bean.KnowledgeCircleChildBean;
import com.ximalaya.kidknowledge.pages.circle.bean.KnowledgeCircleItemBean;
import com.ximalaya.kidknowledge.pages.circle.bean.LinkBean;
import com.ximalaya.kidknowledge.pages.circle.bean.MultigraphBean;
import com.ximalaya.kidknowledge.pages.circle.bean.QuoteBean;
import com.ximalaya.kidknowledge.pages.circle.bean.ShortVideoBean;
import com.ximalaya.kidknowledge.pages.circle.bean.TextBean;
import com.ximalaya.kidknowledge.pages.circle.view.MultigraphItemBuilder;
import com.ximalaya.kidknowledge.pages.circle.view.ShortVideoItemBuilder;
import com.ximalaya.kidknowledge.pages.common.HybridActivity;
import com.ximalaya.kidknowledge.router.ShareRouter;
import com.ximalaya.kidknowledge.utils.ViewUtils;
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker;
import com.ximalaya.ting.android.xmlog.c;
import com.ximalaya.ting.android.xmtrace.p;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The PlayerSurfaceListener callback is implemented with an empty body at the end of the class.
 */
public class KnowledgeCircleDetailActivity
        extends BaseBindingActivity<ActivityKnowledgeCircleDetailBinding>
        implements PlayerSurfaceListener {

    /**
     * Passed to startActivityForResult by startForResult, so the calling fragment can match it
     * when onBackPressed returns the item.
     */
    public static final int REQUEST_CODE = 35;

    /**
     * Starts the screen without expecting a result; the item travels under the same extra key that
     * beforeView reads and onBackPressed writes back.
     */
    public static void start(Context context, KnowledgeCircleItemBean bean) {
        Intent intent = new Intent(context, KnowledgeCircleDetailActivity.class);
        intent.putExtra("knowledgeCircleItem", bean);
        context.startActivity(intent);
    }

    /**
     * Fragment variant: since onBackPressed sets RESULT_OK with the item under the same key, the
     * fragment's result arrives with REQUEST_CODE and the possibly updated item.
     */
    public static void startForResult(Fragment fragment, KnowledgeCircleItemBean bean) {
        Intent intent = new Intent(fragment.getContext(), KnowledgeCircleDetailActivity.class);
        intent.putExtra("knowledgeCircleItem", bean);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Shared with the adapter and the data binding; it holds the item, its page code and page id,
     * and the live data observed in observeViewModel.
     */
    KnowledgeCircleDetailViewModel viewModel;
    KnowledgeCircleDetailAdapter adapter;

    /**
     * Looked up only when a toolbar exists, so it stays null otherwise; onShareClicked also passes
     * it to ShareRouter.share.
     */
    ImageView shareView;
    /**
     * Set in beforeView and subtracted when the first zero status arrives, giving the page-end
     * cost.
     */
    private long startTime = 0;
    /**
     * Keeps the page-end metric to one send per activity instance, even though status changes
     * repeat on every refresh and load.
     */
    boolean pageEndReported = false;
    @Override
    public void beforeView(Bundle savedInstanceState) {
        // The trace starts here with a pageStart metrics map of zero cost handed to c.a; the
        // matching pageEnd map is built in onDataStatusChanged from this startTime.
        startTime = System.currentTimeMillis();
        Map<String, Object> metrics = new HashMap<>();
        metrics.put("traceName", "知识圈详情");
        metrics.put("nodeName", "pageStart");
        metrics.put("traceCostTime", "0");
        metrics.put("nodeCostTime", "0");
        metrics.put("isManual", false);
        c.a(c.a.a("apm", "strace").a(metrics));

        // The view model is scoped to this activity through ViewModelProviders and bound into the
        // layout before any item is stored on it.
        viewModel = ViewModelProviders.of(this).get(KnowledgeCircleDetailViewModel.class);
        mBinding.setViewModel(viewModel);

        Intent intent = getIntent();
        // Without the extra, or with a null parcelable, bean stays unset and pageCode and pageId
        // keep the view model's defaults; onShareClicked then returns early and the header is not
        // bound.
        if (intent.hasExtra("knowledgeCircleItem")) {
            KnowledgeCircleItemBean bean = intent.getParcelableExtra("knowledgeCircleItem");
            viewModel.bean = bean;
            if(viewModel.bean != null) {
                viewModel.pageCode = bean.getPageCode();
                viewModel.pageId = bean.getPageId();
            }
        }
    }

    @Override
    public void initViews() {
        setupToolbar("详情");
        // The share icon is made visible, its touch area widened by 20 through ViewUtils, and its
        // clicks routed to onShareClicked.
        if(getToolbar() != null) {
            shareView = getToolbar().findViewById(R.id.iv_share);
            shareView.setVisibility(View.VISIBLE);
            ViewUtils.expandClickArea(shareView, 20);
            shareView.setOnClickListener(v -> onShareClicked(v));
        }

        mBinding.refreshLayout.c(false);
        mBinding.refreshLayout.b(true);

        // The adapter gets the same view model so list rows and header read one shared state.
        adapter = new KnowledgeCircleDetailAdapter(this, viewModel);
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mBinding.recyclerView.setAdapter(adapter);

        observeViewModel();

        // Status 3 stays shown until the first data status arrives, where onDataStatusChanged sets
        // it to 0.
        mBinding.statusView.setStatus(3);
        // The first load is started directly; after that, pull-to-refresh calls refresh again and
        // load-more calls loadPage(false).
        viewModel.refresh();
        mBinding.refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                viewModel.loadPage(false);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                viewModel.refresh();
            }
        });
    }

    /**
     * Built once in the static initializer; the signature strings describe a private lambda taking
     * a View and returning void, so each share click can be reported as a JoinPoint of that
     * method.
     */
    private static JoinPoint.StaticPart SHARE_CLICK_JOIN_POINT = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("KnowledgeCircleDetailActivity.java", KnowledgeCircleDetailActivity.class);
        SHARE_CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1002", "lambda$initViews$0", "com.ximalaya.kidknowledge.pages.circle.detail.KnowledgeCircleDetailActivity", "android.view.View", "v", "", "void"), 117);
    }

    /**
     * Builds a JoinPoint from the static part, this activity and the clicked view and passes it to
     * p.d().b before anything else; sharing then happens only when an item was received, with the
     * page id and the constant 21 passed to ShareRouter.share.
     */
    private void onShareClicked(View v) {
        JoinPoint joinPoint = Factory.makeJP(SHARE_CLICK_JOIN_POINT, this, this, v);
        p.d().b(joinPoint);

        if (viewModel.bean == null)
            return;

        ShareRouter.share(shareView, viewModel.pageId, 21, true);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_knowledge_circle_detail;
    }

    @Override
    protected void onStart() {
        // Show and hide are tracked as a pair with the same currPage and page id, under ids 51433
        // and 51434; viewModel already exists here because beforeView created it.
        super.onStart();
        Map<String, String> data = new HashMap<>();
        data.put("currPage", "feedinfoDetail");
        data.put("litePageId", viewModel.pageId);
        UbtTracker.trackPageShow(51433, "feedinfoDetail", data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Map<String, String> data = new HashMap<>();
        data.put("currPage", "feedinfoDetail");
        data.put("litePageId", viewModel.pageId);
        UbtTracker.trackPageHide(51434, data);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void observeViewModel() {
        // Observers are tied to this activity's lifecycle; each action the view model emits is run
        // against this activity through runTask.
        viewModel.dataStatus.observe(this, status -> onDataStatusChanged(status));
        viewModel.actions.observe(this, action -> runTask(action));
        viewModel.loadingState.observe(this, loading -> onLoadingStateChanged(loading));
    }

    /**
     * Runs for every status value: only status 0 triggers the one-time page-end metric, while the
     * status view, header binding and adapter refresh happen for any value. Example: with
     * startTime 1000 and the first status 0 at 1800, traceCostTime and nodeCostTime are both 800,
     * and later refreshes send nothing.
     */
    private void onDataStatusChanged(Integer status) {
        if (!pageEndReported) {
            if (status == 0) {
                long costTime = System.currentTimeMillis() - startTime;
                Map<String, Object> metrics = new HashMap<>();
                metrics.put("traceName", "知识圈详情");
                metrics.put("nodeName", "pageEnd");
                metrics.put("traceCostTime", costTime);
                metrics.put("nodeCostTime", costTime);
                metrics.put("isManual", false);
                c.a(c.a.a("apm", "strace").a(metrics));
                pageEndReported = true;
            }
        }
        // The status view is set to 0 whatever status value was received.
        mBinding.statusView.setStatus(0);
        // Header and content views are rebuilt from viewModel.bean as it stands at this moment.
        if(viewModel.bean != null) {
            mBinding.setItem(viewModel.bean);
            bindContents(viewModel.bean);
        }
        mBinding.refreshLayout.c();
        mBinding.refreshLayout.d();
        // A full notify is used because the change may come from a refresh as well as from an
        // appended page.
        adapter.notifyDataSetChanged();
    }

    /**
     * Each emitted ActivityAction is executed with this activity as its argument.
     */
    private void runTask(ActivityAction action) {
        action.execute(this);
    }

    private void onLoadingStateChanged(Boolean loading) {
        mBinding.refreshLayout.t(loading);
    }

    /**
     * Hides the intro, media and quote views, then walks the content list in order, so a later
     * child of the same kind overwrites an earlier one; the media container is cleared before each
     * add and keeps only the last video or image set placed. Example: children of type 0 with
     * sub-types 3 and 10 show the intro text and one video view.
     */
    private void bindContents(KnowledgeCircleItemBean detail) {
        List<KnowledgeCircleChildBean> contents = detail.getPageContents();
        // A null or empty list returns before anything is hidden or rebound, leaving the previous
        // header views unchanged.
        if(contents == null || contents.size() == 0) {
            return;
        }
        mBinding.introView.setVisibility(View.GONE);
        mBinding.mediaContainer.setVisibility(View.GONE);
        mBinding.quoteLayout.setVisibility(View.GONE);

        for (int i = 0; i < contents.size(); i++) {
            KnowledgeCircleChildBean bean = contents.get(i);
            String contentsJson = bean.getContentData();
            // Children with empty content strings are skipped.
            if(TextUtils.isEmpty(contentsJson))
                continue;
            // Resource type 1 handles sub-types 1 and 2 as a QuoteBean and copies the sub-type
            // onto it; other sub-types under type 1 are ignored.
            if (bean.getResourceType() == 1) {
                QuoteBean quoteBean = null;
                if(bean.getSubResourceType() == 1 || bean.getSubResourceType() == 2) {
                    try {
                        // Any exception from com.a.a.e.a is printed and leaves the bean null,
                        // which skips this child.
                        quoteBean = com.a.a.e.a(contentsJson, QuoteBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(quoteBean != null) {
                        quoteBean.setType(bean.getSubResourceType());
                        mBinding.setQuote(quoteBean);
                        mBinding.quoteLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else if(bean.getResourceType() == 0) {
                // Under resource type 0, sub-type 3 maps to TextBean, 10 to ShortVideoBean, 11 to
                // MultigraphBean and 12 to LinkBean; other values are ignored.
                if(bean.getSubResourceType() == 3) {
                    TextBean textBean = null;
                    try {
                        textBean = com.a.a.e.a(contentsJson, TextBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(textBean != null) {
                        mBinding.introView.setVisibility(View.VISIBLE);
                        mBinding.introView.setText(textBean.getIntro());
                    }
                } else if(bean.getSubResourceType() == 10) {
                    ShortVideoBean videoBean = null;
                    try {
                        videoBean = com.a.a.e.a(contentsJson, ShortVideoBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(videoBean != null) {
                        mBinding.mediaContainer.setVisibility(View.VISIBLE);
                        mBinding.mediaContainer.removeAllViews();
                        // The video bean is tagged with the item's page id and the detail-page
                        // flag before the builder creates its view.
                        mBinding.mediaContainer.addView(
                                ShortVideoItemBuilder.create(this, this, mBinding.mediaContainer,
                                        videoBean.setPageId(detail.getPageId())
                                                .setCurrentIsDetailPage(true))
                                        .build());
                    }
                } else if(bean.getSubResourceType() == 11) {
                    MultigraphBean multigraphBean = null;
                    try {
                        multigraphBean = com.a.a.e.a(contentsJson, MultigraphBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(multigraphBean != null) {
                        // A null or empty image list skips this child before the container is
                        // touched, so a video placed earlier stays.
                        if(multigraphBean.getImageUrlList() == null || multigraphBean.getImageUrlList().size() == 0)
                            continue;
                        mBinding.mediaContainer.setVisibility(View.VISIBLE);
                        mBinding.mediaContainer.removeAllViews();
                        mBinding.mediaContainer.addView(
                                MultigraphItemBuilder.create(this, mBinding.mediaContainer,
                                        multigraphBean.setPageId(detail.getPageId()).setDetailPage(true))
                                        .build());
                    }
                } else if(bean.getSubResourceType() == 12) {
                    LinkBean linkBean = null;
                    try {
                        linkBean = com.a.a.e.a(contentsJson, LinkBean.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(linkBean != null) {
                        mBinding.linkLayout.setVisibility(View.VISIBLE);
                        ViewUtils.expandClickArea(mBinding.linkLayout, 20);
                        // The decoded bean is copied into a final local so the click lambda can
                        // capture it.
                        LinkBean finalLinkBean = linkBean;
                        mBinding.linkLayout.setOnClickListener(v -> this.onLinkClicked(finalLinkBean, v));
                    }
                }
            }
        }
        mBinding.c();
    }

    /**
     * Built the same way as the share join point, here for the link-click lambda that takes a
     * LinkBean and a View.
     */
    private static JoinPoint.StaticPart LINK_CLICK_JOIN_POINT = null;

    static {
        initLinkJoinPoints();
    }

    private static void initLinkJoinPoints() {
        Factory factory = new Factory("KnowledgeCircleDetailActivity.java", KnowledgeCircleDetailActivity.class);
        LINK_CLICK_JOIN_POINT = factory.makeSJP("method-execution", factory.makeMethodSig("1002", "lambda$bindingHeaderUi$4", "com.ximalaya.kidknowledge.pages.circle.detail.KnowledgeCircleDetailActivity", "com.ximalaya.kidknowledge.pages.circle.bean.LinkBean:android.view.View", "finalLinkBean:v", "", "void"), 323);
    }

    private void onLinkClicked(LinkBean linkBean, View v) {
        JoinPoint joinPoint = Factory.makeJP(LINK_CLICK_JOIN_POINT, this, this, linkBean, v);
        p.d().b(joinPoint);

        String link = linkBean.getH5Link();
        if(!link.contains("http")) {
            link = "https://" + link;
        }
        HybridActivity.start(this, link);
    }

    /**
     * Replaces default back handling: it returns RESULT_OK with the current item under the launch
     * key, then finishes, so a caller using startForResult receives any changes the view model
     * made to the item.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("knowledgeCircleItem", viewModel.bean);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onSurfaceViewAttached(SurfaceView playerSurfaceView) {

    }
}
