/*
 * Hosts the home screen as a pager of channels with a tab strip and a tinted header background
 * that changes with scrolling. beforeView creates the view model and maps module type keys to
 * view-holder classes in the shared registry. initViews then sets up the loading layout,
 * subscribes to the view model and starts the first load. Channel lists, the selected tab and the
 * loading status flow from the view model into renderChannels, setCurrentTab and setLoadingStatus.
 * The MainFragmentView methods restyle the header: applyChannelStyle paints its gradient and
 * image, updateHeaderStyle slides it by a scroll offset, and setHeaderHeight resizes it.
 */
package com.ximalaya.kidknowledge.pages.main.fragment;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseBindingFragment;
import com.ximalaya.kidknowledge.databinding.ImageLoaderUtils;
import com.ximalaya.kidknowledge.databinding.FragmentMainBinding;
import com.ximalaya.kidknowledge.pages.main.bean.MainChannelBean;
import com.ximalaya.kidknowledge.pages.main.viewholder.banner.BannerViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.banner.Banner2ViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.bookshelf.BookShelfViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.BookRadioViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.ViewHolderRegistry;
import com.ximalaya.kidknowledge.pages.main.viewholder.SearchViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.SingleBannerViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.StudyRankViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.TaskReminderViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.category.CategoryViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.category.Category2ViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.course.CourseViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.fivelesson.FiveLessonViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.fivelesson.FiveLesson2ViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.fivelesson.hot.FiveLessonHotViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.knowledgebase.KnowledgeBaseViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.label.LabelViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.live.LiveViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.module.singlecourse.ModuleSingleCourseViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.organization.OrganizationViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.project.ProjectViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.rank.RankViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.studyguide.StudyGuideViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.studyrecord.StudyRecordViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.topic.TopicViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.topic.Topic2ViewHolder;
import com.ximalaya.kidknowledge.pages.main.viewholder.twoLevelCategory.TwoLevelCategoryViewHolder;
import com.ximalaya.kidknowledge.utils.DrawableUtils;
import com.ximalaya.kidknowledge.utils.ChartUtils;
import com.ximalaya.kidknowledge.utils.ViewUtils;
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainFragment extends BaseBindingFragment<FragmentMainBinding> implements MainFragmentView {

    /**
     * View model shared with the data binding. It is created in beforeView, so it is null before
     * that runs, and every later method relies on it.
     */
    MainViewModel viewModel;
    private MainPagerAdapter pagerAdapter;

    /**
     * Header height in pixels, starting from 200 dp converted at construction. setHeaderHeight
     * replaces it, and updateHeaderStyle uses it as the full slide distance of the header
     * background.
     */
    int headerHeight = ChartUtils.dpToPx(200.0F);

    public static Fragment newInstance() {
        Fragment fragment = new MainFragment();
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_main;
    }

    @Override
    public void beforeView(Bundle savedInstanceState) {
        // Scoped to this fragment, so the same view model instance survives configuration changes
        // while the fragment lives.
        viewModel = ViewModelProviders.of(this).get(MainViewModel.class);
        mBinding.setViewModel(viewModel);

        // Each module type key found in channel data is mapped to the class name of the view
        // holder that renders it. They are registered here, ahead of initViews starting the load,
        // so the mapping exists before any channel content arrives.
        ViewHolderRegistry.getInstance().register("banner", BannerViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("banner2", Banner2ViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("single_banner", SingleBannerViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("category", CategoryViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("category2", Category2ViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("task_reminder", TaskReminderViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("study_record", StudyRecordViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("course", CourseViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("book_shelf", BookShelfViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("topic", TopicViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("topic2", Topic2ViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("study_rank", StudyRankViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("study_guide", StudyGuideViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("book_radio", BookRadioViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("five_lesson", FiveLessonViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("five_lesson_hot", FiveLessonHotViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("organization", OrganizationViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("live", LiveViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("project", ProjectViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("label", LabelViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("rank", RankViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("search", SearchViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("knowledge_base", KnowledgeBaseViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("five_lesson2", FiveLesson2ViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("two_level_category", TwoLevelCategoryViewHolder.class.getName());
        ViewHolderRegistry.getInstance().register("module_single_course", ModuleSingleCourseViewHolder.class.getName());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Nothing is tracked when the channel list is missing or shorter than the current pager
        // index, for example before the first load finishes.
        int currentItem = mBinding.viewPager.getCurrentItem();
        if (viewModel.channels.b() == null || viewModel.channels.b().size() <= currentItem) {
            return;
        }
        MainChannelBean channelBean = viewModel.channels.b().get(currentItem);
        if (channelBean == null) {
            return;
        }
        // Both branches send the same three parameters: page "channel", the channel's page id and
        // its mapped source type. They differ only in the tracker call and the event number.
        if (hidden) {
            Map<String, String> params = new HashMap<>();
            params.put("currPage", "channel");
            params.put("channelId", channelBean.getPageId());
            params.put("sourceType", ViewUtils.getSourceType(channelBean.getPageSource()));

            UbtTracker.trackShow(51398, params);

        } else {
            Map<String, String> params = new HashMap<>();
            params.put("currPage", "channel");
            params.put("channelId", channelBean.getPageId());
            params.put("sourceType", ViewUtils.getSourceType(channelBean.getPageSource()));

            UbtTracker.trackHide(51397, "channel", params);

        }
    }

    @Override
    public void initViews() {
        // From Lollipop on, the title bar is padded by the status bar height so its content starts
        // below the status bar. Without a context the padding is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.getContext() != null) {
            int statusBarHeight = ChartUtils.getStatusBarHeight(this.getContext());
            mBinding.titleBar.setPadding(0, statusBarHeight, 0, 0);
        }
        // Configures the empty-state image, title and subtitle that the loading layout shows.
        mBinding.loadingLayout.setUiConfig(LoadingLayout.UiConfig.builder()
                .setImage(R.drawable.easy_create_course_no_course)
                .setTitle("没有任何内容")
                .setSubtitle("请联系企业管理员"));

        observeViewModel();

        // The first load and each retry both set the loading status to 3 before calling load(), so
        // the layout returns to that state on every attempt.
        viewModel.loadingStatus.b(3);
        viewModel.load();

        mBinding.loadingLayout.setOnRetryClickListener(v -> {
            viewModel.loadingStatus.b(3);
            viewModel.load();
        });
    }

    /**
     * Each of the three view-model values is given a callback that forwards to one render method.
     */
    private void observeViewModel() {
        viewModel.channels.a(this, channels -> {
            renderChannels(channels);
        });

        viewModel.currentTab.a(this, currentTab -> {
            setCurrentTab(currentTab);
        });

        viewModel.loadingStatus.a(this, loadingStatus -> {
            setLoadingStatus(loadingStatus);
        });
    }

    /**
     * An empty or missing list hides the tab strip and returns before touching the pager, leaving
     * any existing adapter in place.
     */
    private void renderChannels(List<MainChannelBean> channels) {
        if (channels == null || channels.size() == 0) {
            mBinding.tabContainer.setVisibility(View.GONE);
            return;
        }

        // The adapter is built once, from the first non-empty list. Later lists re-attach this
        // same adapter instance rather than creating a new one.
        if (pagerAdapter == null) {
            pagerAdapter = new MainPagerAdapter(getChildFragmentManager(), channels);
        }

        mBinding.viewPager.setAdapter(pagerAdapter);
        // Binds the tab strip to the pager so tab titles and selection follow the adapter's pages.
        mBinding.tabLayout.setupWithViewPager(mBinding.viewPager);

        // With one channel there is nothing to switch between, so the whole tab container is
        // hidden.
        boolean single = channels.size() == 1;
        mBinding.tabContainer.setVisibility(single ? View.GONE : View.VISIBLE);

        if (channels.size() > 1) {
            // More than four tabs counts as scrollable. For example, 5 channels show the fade mask
            // and the more icon and reserve a 40 dp right margin beside the icon. With 2 to 4
            // channels both are hidden and the margin is 0.
            boolean tabsScrollable = channels.size() > 4;

            mBinding.tabMask.setVisibility(tabsScrollable ? View.VISIBLE : View.GONE);
            mBinding.ivMore.setVisibility(tabsScrollable ? View.VISIBLE : View.GONE);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mBinding.tabLayout.getLayoutParams();
            layoutParams.rightMargin = tabsScrollable ? ChartUtils.dpToPx(40.0F) : 0;
            mBinding.tabLayout.setLayoutParams(layoutParams);
        }
    }


    /**
     * The comparison unboxes currentTab, so a null value throws. An index equal to the current
     * page returns early instead of re-selecting it, and any other index jumps there without
     * smooth scrolling.
     */
    private void setCurrentTab(Integer currentTab) {
        if (mBinding.viewPager.getCurrentItem() == currentTab) {
            return;
        }

        mBinding.viewPager.setCurrentItem(currentTab, false);
    }

    private void setLoadingStatus(Integer loadingStatus) {
        mBinding.loadingLayout.setStatus(loadingStatus);
    }

    /**
     * Colors the header background with a top-to-bottom gradient built from one base color and
     * optional per-stop alphas, and loads or clears the header image. A null style leaves the
     * header untouched.
     */
    @Override
    public void applyChannelStyle(@ColorInt int channelColor, MainChannelBean.ChannelStyle channelStyle) {
        if (channelStyle == null) {
            return;
        }

        // The base color is channelColor unless the style gives a non-empty background color with
        // auto picking turned off, in which case that color wins. If parsing it fails, the stack
        // trace is printed and channelColor is kept.
        int color = channelColor;
        if (channelStyle.getBackgroundView() != null && !channelStyle.getBackgroundView().isSupportAutoPicker() && !TextUtils.isEmpty(channelStyle.getBackgroundView().getBackgroundColor())) {
            try {
                color = ChartUtils.parseColor(channelStyle.getBackgroundView().getBackgroundColor());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The image is the view's content while the gradient is its background, so with no image
        // the content is cleared and only the gradient shows.
        if (channelStyle.getBackgroundView() != null && !TextUtils.isEmpty(channelStyle.getBackgroundView().getBackgroundImage())) {
            ImageLoaderUtils.loadImage(mBinding.ivHeaderBackground, channelStyle.getBackgroundView().getBackgroundImage(), null, null, 0.0F);
        } else {
            mBinding.ivHeaderBackground.setImageDrawable(null);
        }

        // A color judged invalid, or exactly 0 (fully transparent black), falls back to #999999.
        if (ChartUtils.isInvalidColor(color) || color == 0) {
            color = ChartUtils.parseColor("#999999");
        }

        int[] colors;
        // Without alphas the gradient has a single stop of the base color. Otherwise each alpha
        // fraction becomes one stop: alphas {1.0, 0.5, 0} give alpha bytes 255, 127 (from 127.5,
        // truncated) and 0. Fractions outside 0 to 1 produce values that setAlphaComponent rejects
        // with an exception.
        if (channelStyle.getBackgroundView() == null || channelStyle.getBackgroundView().getAlphas() == null) {
            colors = new int[]{
                    color
            };
        } else {
            colors = new int[channelStyle.getBackgroundView().getAlphas().length];
            for (int i = 0; i < channelStyle.getBackgroundView().getAlphas().length; i++) {
                colors[i] = ColorUtils.setAlphaComponent(color, (int) (255 * channelStyle.getBackgroundView().getAlphas()[i]));
            }
        }

        mBinding.ivHeaderBackground.setBackground(DrawableUtils.createGradientDrawable(0, colors, GradientDrawable.Orientation.TOP_BOTTOM));
    }

    /**
     * Makes the header background transparent and then applies the at-rest style, the same as a
     * zero offset with no channel style.
     */
    @Override
    public void resetHeader() {

        mBinding.ivHeaderBackground.setBackgroundResource(R.color.transparent);

        updateHeaderStyle(0, null);
    }

    /**
     * Returns the page id of the channel at the current pager index. It returns an empty string
     * when the list is missing, too short, or holds null at that index.
     */
    @Override
    public String getCurrentPageId() {
        if (viewModel.channels == null || viewModel.channels.b() == null || viewModel.channels.b().size() <= mBinding.viewPager.getCurrentItem()) {
            return "";
        }
        int currentItem = mBinding.viewPager.getCurrentItem();
        MainChannelBean channelBean = viewModel.channels.b().get(currentItem);

        if (channelBean == null) {
            return "";
        }
        return channelBean.getPageId();
    }

    /**
     * Styles the header for a scroll offset. An offset of 0 gives the at-rest look with white bars
     * and default colors. Any other value shows the background image behind transparent bars and
     * applies the channel's colors.
     */
    @Override
    public void updateHeaderStyle(int translateY, MainChannelBean.ChannelStyle channelStyle) {

        // Drawables below are fetched through the context, so nothing is styled while the fragment
        // has none.
        if (this.getContext() == null) {
            return;
        }

        int[] location = new int[2];
        mBinding.tabLayout.getLocationOnScreen(location);
        if (translateY == 0) {

            // At rest the header background is hidden and moved up by a full header height, for
            // example to -600 px for a 600 px header.
            mBinding.ivHeaderBackground.setVisibility(View.INVISIBLE);
            mBinding.ivHeaderBackground.setTranslationY(translateY - headerHeight);

            mBinding.tabContainer.setBackgroundResource(R.color.white);
            mBinding.titleBar.setBackgroundResource(R.color.white);
            mBinding.tabLayout.setTabTextColors(ChartUtils.parseColor("#888F9B"), ChartUtils.parseColor("#191f25"));
            mBinding.ivMore.setImageDrawable(tintDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_main_more),
                    ColorStateList.valueOf(ChartUtils.parseColor("#333333"))));
            mBinding.tabLayout.setSelectedTabIndicatorColor(ChartUtils.parseColor("#008fff"));
            mBinding.tabMask.setVisibility(View.VISIBLE);
        } else {
            mBinding.ivHeaderBackground.setVisibility(View.VISIBLE);
            // The background slides down with the offset and stops at its home position. With a
            // 600 px header, offset 150 gives -450, and offset 900 is capped to 600, giving 0.
            mBinding.ivHeaderBackground.setTranslationY(Math.min(translateY, headerHeight) - headerHeight);

            mBinding.tabContainer.setBackgroundResource(R.color.transparent);
            mBinding.titleBar.setBackgroundResource(R.color.transparent);
            mBinding.tabMask.setVisibility(View.INVISIBLE);

            // Tab text colors come from the style only when both the normal and the selected font
            // colors are present. Otherwise #FFFFFF and #191f25 are used.
            if (channelStyle == null || channelStyle.getTitle() == null || channelStyle.getTitleSelected() == null || TextUtils.isEmpty(channelStyle.getTitle().getFontColor()) || TextUtils.isEmpty(channelStyle.getTitleSelected().getFontColor())) {
                mBinding.tabLayout.setTabTextColors(ChartUtils.parseColor("#FFFFFF"), ChartUtils.parseColor("#191f25"));
            } else
                mBinding.tabLayout.setTabTextColors(ChartUtils.parseColor(channelStyle.getTitle().getFontColor()), ChartUtils.parseColor(channelStyle.getTitleSelected().getFontColor()));

            // The indicator and the more icon likewise fall back to #008fff and #333333 when the
            // style lacks a color.
            if (channelStyle == null || channelStyle.getTabIndicator() == null || TextUtils.isEmpty(channelStyle.getTabIndicator().getColor())) {
                mBinding.tabLayout.setSelectedTabIndicatorColor(ChartUtils.parseColor("#008fff"));
            } else
                mBinding.tabLayout.setSelectedTabIndicatorColor(ChartUtils.parseColor(channelStyle.getTabIndicator().getColor()));

            if (channelStyle == null || channelStyle.getMenu() == null || TextUtils.isEmpty(channelStyle.getMenu().getColor())) {
                mBinding.ivMore.setImageDrawable(tintDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_main_more),
                        ColorStateList.valueOf(ChartUtils.parseColor("#333333"))));
            } else
                mBinding.ivMore.setImageDrawable(tintDrawable(ContextCompat.getDrawable(this.getContext(), R.drawable.ic_main_more),
                        ColorStateList.valueOf(ChartUtils.parseColor(channelStyle.getMenu().getColor()))));
        }
    }

    /**
     * Layout params of the header background, fetched on the first height change and then changed
     * in place on each later one.
     */
    FrameLayout.LayoutParams headerLayoutParams;

    @Override
    public void setHeaderHeight(int height) {
        // Also updates the slide distance used by updateHeaderStyle, so the header's hidden offset
        // follows its new size.
        headerHeight = height;
        if (headerLayoutParams == null) {
            headerLayoutParams = (FrameLayout.LayoutParams) mBinding.ivHeaderBackground.getLayoutParams();
        }
        headerLayoutParams.height = height;
        mBinding.ivHeaderBackground.setLayoutParams(headerLayoutParams);
    }

    /**
     * Returns a wrapped drawable that carries the tint. Callers must use the returned object,
     * because the tint is set on the wrapper rather than on the argument.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);

        DrawableCompat.setTintList(wrappedDrawable, colors);

        return wrappedDrawable;
    }

    /**
     * Screen y of the tab strip's bottom edge: the top from getLocationOnScreen plus the measured
     * height. For example, top 120 and height 96 give 216. Before the strip is measured, its
     * height counts as 0.
     */
    @Override
    public int getTabsBottomY() {
        int[] location = new int[2];
        mBinding.tabLayout.getLocationOnScreen(location);
        return location[1] + mBinding.tabLayout.getMeasuredHeight();
    }
}
