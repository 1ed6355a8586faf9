/*
 * Binds a ListSlidesBean into a RecyclerView row that shows a ConvenientBanner image carousel.
 * Each ItemViewBinder hook forwards to a protected helper. Creation inflates
 * R.layout.layout_banner, and binding turns the banner image URLs into pages and routes clicks.
 * Attach and detach start and stop auto-scrolling. The inflate is not called directly: it goes
 * through LayoutInflaterAgent.aroundInflate with a BannerInflateAction closure, which ends in
 * inflateAroundBody. The static join point it uses is built in the class initializer, before any
 * row is created.
 */
package com.ximalaya.kidknowledge.pages.course.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.ListSlides.ListSideBean;
import com.ximalaya.kidknowledge.bean.ListSlides.ListSlidesBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.service.router.RouteUtils;

import me.drakeet.multitype.ItemViewBinder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 课程页面中的Banner的ItemViewBinder，
 * banner暂时具备以下功能
 * <p>1.图片展示
 * <p>2.自动轮播
 *
 * @see me.drakeet.multitype.ItemViewBinder
 * @see com.bigkoo.convenientbanner.ConvenientBanner
 * @see BannerViewHolder
 */
public class BannerViewBinder extends ItemViewBinder<ListSlidesBean, BannerViewBinder.BannerViewHolder> {

    @Override
    @NonNull
    protected BannerViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createBannerHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull BannerViewHolder holder, @NonNull ListSlidesBean slides) {
        bindBanners(holder, slides);
    }

    @Override
    protected void onViewAttachedToWindow(@NonNull BannerViewHolder holder) {
        startAutoScroll(holder);
    }

    @Override
    protected void onViewDetachedFromWindow(@NonNull BannerViewHolder holder) {
        stopAutoScroll(holder);
    }

    /**
     * 用于创建Banner的ViewHolder
     */
    @NonNull
    protected BannerViewHolder createBannerHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the item view itself; parent only
        // supplies layout params.
        View bannerView = inflateBannerView(inflater, R.layout.layout_banner, parent, false);
        return new BannerViewHolder(bannerView);
    }

    /**
     * 在需要自动滚动的时候调用该方法启动自动滚动
     */
    protected void startAutoScroll(@NonNull BannerViewHolder holder) {
        // Calls the base hook first, then starts turning; banner is null when the layout has no
        // R.id.convenientBanner, and the check skips it.
        super.onViewAttachedToWindow(holder);

        if (holder.banner == null) {
            return;
        }

        // Pages change every 3000 ms, that is every three seconds, until stopAutoScroll runs on
        // detach.
        holder.banner.startTurning(3000L);
    }

    /**
     * 在需要停止自动滚动的时候调用该方法停止自动滚动，在Banner划出界面时需要调用该方法，
     * 主要防止界面逃离却依然滚动的问题
     */
    protected void stopAutoScroll(@NonNull BannerViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder.banner == null) {
            return;
        }

        // Stopping on detach keeps an off-screen row from turning pages; the next attach starts it
        // again.
        holder.banner.stopTurning();
    }

    static class BannerViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder; it is null when the inflated layout has no
         * R.id.convenientBanner.
         */
        public ConvenientBanner banner;

        BannerViewHolder(@NonNull View itemView) {
            super(itemView);

            banner = itemView.findViewById(R.id.convenientBanner);
        }
    }

    /**
     * 将Banner的样式设置绑定至ViewHolder
     */
    protected void bindBanners(@NonNull BannerViewHolder holder, @NonNull final ListSlidesBean slides) {
        // Unlike the auto-scroll helpers, binding does not check banner for null. Each page gets a
        // fresh BannerImageHolder, and the page contents are the strings from slides.getBanners().
        holder.banner.setPages(new CBViewHolderCreator<BannerImageHolder>() {
            @Override
            public BannerImageHolder createHolder() {
                return new BannerImageHolder();
            }
        }, slides.getBanners())
                .setPageIndicator(new int[]{R.drawable.drawable_rectangle_grey, R.drawable.drawable_rectangle_white})//设置指示器位置（左、中、右）
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // position is the page index and is looked up in slides.data, so
                        // getBanners() and data must line up index for index; for example, tapping
                        // page 2 opens data.get(2).
                        openSlideLink(slides.data.get(position));
                        SimpleTrackHelper.Companion.getInstance().recordClickDiscoverRecommendBanner();
                    }
                });

        // Looping lets the carousel wrap from the last page back to the first, and each page
        // change animates over 1000 ms.
        holder.banner.setCanLoop(true);
        holder.banner.setScrollDuration(1000);
    }

    /**
     * Copies the slide's link type and URL into a route request, and RouteUtils picks the target
     * page from them.
     */
    private static void openSlideLink(@NonNull ListSideBean slide) {
        RouteUtils.RouteRequest request = new RouteUtils.RouteRequest();
        request.type = slide.openLinkType;
        request.url = slide.link;
        RouteUtils.navigate(request);
    }

    /**
     * 构建出Banner的ViewHolder，用来在每一次滑动的时候装载数据
     */
    public static class BannerImageHolder implements Holder<String> {
        /**
         * Set by createView and reused by UpdateUI, so createView must run first on each holder.
         */
        private AppCompatImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new AppCompatImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int pos, String content) {
            // content is the page's image URL. The color placeholder shows until the image loads,
            // and CENTER_CROP fills the view by cropping the edges.
            Glide.with(context)
                    .load(content)
                    .apply(RequestOptions.placeholderOf(R.color.color_E3E4E4))
                    .into(imageView);
        }
    }

    /**
     * Describes the inflate call. It is built once in the static block and shared by every
     * inflateBannerView call.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;
    static {
        initJoinPoints();
    }
    private static void initJoinPoints() {
        Factory factory = new Factory("BannerViewBinder.java", BannerViewBinder.class);
        // The signature describes LayoutInflater.inflate(int, ViewGroup, boolean) returning View,
        // in the same argument order that each join point carries.
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 37);
    }

    // Plain inflate call that the woven around advice proceeds to
    static final View inflateAroundBody(BannerViewBinder binder, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    private View inflateBannerView(LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot) {
        try {
            // resource and attachToRoot are boxed to fit the Object arrays; the closure's state
            // order must match the unpacking in BannerInflateAction.run.
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater, new Object[]{Conversions.intObject(resource), root, Conversions.booleanObject(attachToRoot)});
            // LayoutInflaterAgent decides how the inflate runs. Proceeding through the closure
            // calls inflateAroundBody, and its result is cast back to View.
            Object aroundObject = LayoutInflaterAgent.getInstance().aroundInflate(new BannerInflateAction(new Object[]{this, inflater, Conversions.intObject(resource), root, Conversions.booleanObject(attachToRoot), joinPoint}).linkClosureAndJoinPoint(4112));
            return (View) aroundObject;
        } catch (Throwable e) {
            // Any Throwable, checked or not, leaves through rethrow's unchecked cast, so callers
            // see the original exception type.
            throw rethrow(e);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
