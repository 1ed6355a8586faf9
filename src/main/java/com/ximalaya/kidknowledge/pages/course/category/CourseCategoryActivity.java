/*
 * Screen that lists course categories and the courses of the chosen one, driven by
 * CourseCategoryViewModel. A static starter puts the course type, a title and optional tag ids
 * into the Intent. beforeView copies them into the view model, then initViews builds two
 * RecyclerViews and starts the category load. The view model's LiveData values then drive the two
 * LoadingLayouts, both adapters, the sub-category header and the load-more footer. Clicks on
 * sub-category chips and on the category empty view report a join point to PluginAgent before they
 * call the view model.
 */
package com.ximalaya.kidknowledge.pages.course.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity;
import com.ximalaya.kidknowledge.app.base.ResultCallback;
import com.ximalaya.kidknowledge.databinding.ActivityCourseCategoryBinding;
import com.ximalaya.kidknowledge.pages.course.category.adapter.CategoryAdapter;
import com.ximalaya.kidknowledge.pages.course.category.adapter.CategoryCourseAdapter;
import com.ximalaya.kidknowledge.pages.course.category.adapter.ChildCategoryAdapter;
import com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean;
import com.ximalaya.kidknowledge.pages.rank.bean.RankItemBean;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.widgets.FlowLayout;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CourseCategoryActivity extends BaseBindingActivity<ActivityCourseCategoryBinding> {
    /**
     * Created in beforeView; every later callback uses it.
     */
    CourseCategoryViewModel viewModel;

    /**
     * Codes carried in the courseType extra; startWithCourseType gives any value not listed here
     * the generic title.
     */
    public static final int TYPE_FREE_LISTEN = 1;
    public static final int TYPE_BOUTIQUE = 2;
    public static final int TYPE_ALL_BOOKS = 5;
    public static final int TYPE_INTERNAL = 10;
    public static final int TYPE_ALL_CATEGORIES = 11;

    /**
     * These describe the two lambda click handlers reported to PluginAgent, and they are built
     * once in the static block.
     */
    private static JoinPoint.StaticPart categoryClickJoinPoint = null;
    private static JoinPoint.StaticPart emptyViewClickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("CourseCategoryActivity.java", CourseCategoryActivity.class);
        categoryClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$flowUi$7",
                "com.ximalaya.kidknowledge.pages.course.category.CourseCategoryActivity",
                "com.ximalaya.kidknowledge.pages.course.category.binder.ChildCategoryViewBinder$ChildHistoryViewHolder:com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean:android.view.View",
                "holder:item:v", "", "void"), 249);
        emptyViewClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$afterView$0",
                "com.ximalaya.kidknowledge.pages.course.category.CourseCategoryActivity", "android.view.View", "v", "",
                "void"), 184);
    }

    /**
     * Source-only marker on startWithCourseType's parameter; it has no members and is not kept
     * after compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CourseTypeDef {

    }

    /**
     * Read from the Intent in beforeView and shown in the toolbar by initViews; it is null if the
     * extra was not set.
     */
    private String title;

    public static void startWithTitle(Context context, String title, int type) {
        Intent intent = new Intent(context, CourseCategoryActivity.class);
        intent.putExtra("courseType", type);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * Same as startWithTitle, but also passes tagIds, which beforeView hands to the view model to
     * parse.
     */
    public static void startWithTag(Context context, String title, int type, String arguments) {
        Intent intent = new Intent(context, CourseCategoryActivity.class);
        intent.putExtra("courseType", type);
        intent.putExtra("title", title);
        intent.putExtra("tagIds", arguments);
        context.startActivity(intent);
    }

    public static void startWithCourseType(Context context, @CourseCategoryActivity.CourseTypeDef int courseType) {
        Intent intent = new Intent(context, CourseCategoryActivity.class);
        intent.putExtra("courseType", courseType);
        // Picks the title from the type; for example, TYPE_BOUTIQUE (2) gets 精品课 and an unlisted
        // type such as 3 gets 课程.
        switch (courseType) {
            case CourseCategoryActivity.TYPE_INTERNAL:
                intent.putExtra("title", "内部课程");
                break;
            case CourseCategoryActivity.TYPE_FREE_LISTEN:
                intent.putExtra("title", "免费听");
                break;
            case CourseCategoryActivity.TYPE_BOUTIQUE:
                intent.putExtra("title", "精品课");
                break;
            case CourseCategoryActivity.TYPE_ALL_BOOKS:
                intent.putExtra("title", "全部书籍");
                break;
            case TYPE_ALL_CATEGORIES:
                intent.putExtra("title", "全部分类");
                break;
            default:
                intent.putExtra("title", "课程");
                break;
        }
        context.startActivity(intent);
    }

    @Override
    public void beforeView(Bundle bundle) {
        // ViewModelProviders returns the same view model for this activity across configuration
        // changes, and the binding gets it for data binding.
        viewModel = ViewModelProviders.of(this).get(CourseCategoryViewModel.class);
        mBinding.setCategory(viewModel);

        Intent intent = getIntent();
        // A missing courseType defaults to TYPE_FREE_LISTEN. tagIds is null unless startWithTag
        // was used, and parseArguments runs only after arguments is set.
        viewModel.courseType = intent.getIntExtra("courseType", TYPE_FREE_LISTEN);
        title = intent.getStringExtra("title");
        viewModel.arguments = intent.getStringExtra("tagIds");
        viewModel.parseArguments();
    }

    RefreshAdapter categoryAdapter;
    RefreshAdapter rankAdapter;

    @Override
    public void initViews() {
        setupToolbar(title);

        // Grows the action text's touch area by 10 dp.
        AppUtils.expandClickArea(mBinding.actionText, DensityUtils.dpToPx(this, 10));

        // Pull-to-refresh is off; only load-more at the bottom is used, and its listener is set in
        // afterView.
        mBinding.refreshLayout.setEnableRefresh(false);
        mBinding.refreshLayout.setEnableLoadMore(true);

        // Category list, drawn by CategoryAdapter, which gets the view model so it can report
        // selections.
        categoryAdapter = new RefreshAdapter();
        categoryAdapter.register(CategoryBean.class, new CategoryAdapter(viewModel));
        mBinding.rvCategoryList.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvCategoryList.setAdapter(categoryAdapter);

        // Course list with RankItemBean rows, separated by CategoryDividerDecoration using 12 dp
        // and 16 dp sizes and the background_ededed color.
        rankAdapter = new RefreshAdapter();
        rankAdapter.register(RankItemBean.class, new CategoryCourseAdapter(viewModel));
        mBinding.rvListCourse.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvListCourse.addItemDecoration(new CategoryDividerDecoration(DensityUtils.dpToPx(this, 12), DensityUtils.dpToPx(this, 16), ContextCompat.getColor(this, R.color.background_ededed)));
        mBinding.rvListCourse.setAdapter(rankAdapter);

        // courseLoading follows categoryState and loading follows courseState; both show the same
        // empty text and image.
        mBinding.courseLoading.setUiConfig(new LoadingLayout.UiConfig()
                .setContentTitle("暂无课程")
                .setContentSubtitle("请等待管理员配置")
                .setContentImageResId(R.drawable.icon_class_none_recommend)
        );
        mBinding.loading.setUiConfig(new LoadingLayout.UiConfig()
                .setContentTitle("暂无课程")
                .setContentSubtitle("请等待管理员配置")
                .setContentImageResId(R.drawable.icon_class_none_recommend)
        );

        // The load starts before the observers are attached. LiveData still delivers the latest
        // value to an observer added later, so a quick result is not lost.
        viewModel.loadCategories();

        observeViewModel();

    }

    @Override
    public void afterView() {
        super.afterView();

        // Reload on the category empty view reloads categories. Reload on the course view calls
        // loadCourses(true), while load-more calls loadCourses(false).
        mBinding.courseLoading.setOnReloadListener(this::onEmptyViewClick);
        mBinding.loading.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                viewModel.loadCourses(true);
            }
        });
        // The cast selects the OnLoadMoreListener overload for the method reference.
        mBinding.refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) this::onRefresh);

    }

    private void onEmptyViewClick(View v) {
        // Reports the click with this as both this and target and v as the argument, and only then
        // reloads.
        JoinPoint joinPoint = Factory.makeJP(emptyViewClickJoinPoint, this, this, v);
        PluginAgent.aspectOf().onLambdaClick(joinPoint);
        viewModel.loadCategories();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        viewModel.loadCourses(false);
    }

    private void observeViewModel() {
        // Each observer is tied to this activity's lifecycle, so updates stop once it is
        // destroyed.
        viewModel.categoryState.observe(this, this::onCategoryStatusChanged);
        viewModel.courseState.observe(this, this::onRankStatusChanged);
        viewModel.noMoreData.observe(this, this::onLoadMoreEnabled);
        viewModel.loadingDialog.observe(this, this::executeCommand);
        viewModel.subCategoryState.observe(this, this::onHeaderDataChanged);
    }

    private void onCategoryStatusChanged(Integer status) {
        mBinding.courseLoading.setStatus(status);

        // Status 0 is the loaded state, where the adapter gets the view model's list and redraws;
        // other statuses only change what courseLoading shows.
        if (status == 0) {
            categoryAdapter.setItems(viewModel.categories);
            categoryAdapter.notifyDataSetChanged();
        }
    }

    private void onRankStatusChanged(Integer status) {
        mBinding.loading.setStatus(status);
        if (status == 0) {
            rankAdapter.setItems(viewModel.courses);
            rankAdapter.notifyDataSetChanged();
            // On status 0 this is called after the new rows are shown.
            mBinding.refreshLayout.finishLoadMore();
        } else {
            // A failed load also ends the footer's loading, so more can be asked for again.
            mBinding.refreshLayout.finishLoadMore(false);
        }
    }

    private void onLoadMoreEnabled(Boolean enabled) {
        // The Boolean is passed straight through, so true marks the footer as having no more data.
        mBinding.refreshLayout.setNoMoreData(enabled);
    }

    private void executeCommand(ResultCallback command) {
        // Runs the command the view model posted, with this activity as its argument.
        command.execute(this);
    }

    private void onHeaderDataChanged(Integer status) {
        List<CategoryBean> result;
        // Any status other than 0 clears the header by passing null.
        if (status == 0) {
            result = viewModel.subCategories;
        } else {
            result = null;
        }

        showCategories(result);
    }

    private void showCategories(List<CategoryBean> categories) {
        // Old chips are removed first, so each update rebuilds the header from scratch; a null or
        // empty list hides it.
        mBinding.layoutFlow.removeAllViews();
        if (categories != null && categories.size() > 0) {
            // One adapter builds every chip. The views are created with a null parent and added
            // straight to the FlowLayout, not through a RecyclerView.
            ChildCategoryAdapter adapter = new ChildCategoryAdapter();
            for (CategoryBean child : categories) {
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each chip gets an 8 dp top margin and a 10 dp right margin, which space the rows
                // and neighbours in the FlowLayout.
                params.topMargin = DensityUtils.dpToPx(this, 8);
                params.rightMargin = DensityUtils.dpToPx(this, 10);
                ChildCategoryAdapter.ChildCategoryElement holder = adapter.createChildViewHolder(LayoutInflater.from(this), null);
                adapter.bindChildCategory(holder, child);
                // The lambda captures this chip's holder and item, so each chip reports its own
                // category.
                holder.itemView.setOnClickListener(v -> this.onCategoryClicked(holder, child, v));
                mBinding.layoutFlow.addView(holder.itemView, params);
            }
            mBinding.layoutFlow.setVisibility(View.VISIBLE);
        } else {
            mBinding.layoutFlow.setVisibility(View.GONE);
        }
    }

    private void onCategoryClicked(ChildCategoryAdapter.ChildCategoryElement holder, CategoryBean item, View v) {
        // The click is reported before the null check, so it is recorded even when there is no
        // view model.
        JoinPoint joinPoint = Factory.makeJP(categoryClickJoinPoint, this, this, new Object[]{holder, item, v});
        PluginAgent.aspectOf().onLambdaClick(joinPoint);
        if (viewModel == null) {
            return;
        }

        viewModel.onSubCategoryClick(holder.itemView, item);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_course_category;
    }
}
