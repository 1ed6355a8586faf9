/*
 * Wraps a single content child and overlays three inflated pages, error, empty and loading,
 * showing at most one of them or the content at a time. Inflation from XML ends in
 * onFinishInflate, which takes the child, inflates the data-bound pages and applies the initial
 * status. setStatus hides everything, then shows the page for the given status and, for loading,
 * starts a rotation on the spinner. setUiConfig overrides texts and images on the empty and error
 * pages, and the error page's button forwards clicks to the registered OnReloadListener.
 */
package com.ximalaya.kidknowledge.widgets.loadinglayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.databinding.DataBindingUtil;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.databinding.FragmentLoadingBinding;
import com.ximalaya.kidknowledge.databinding.FragmentNetworkErrorBinding;
import com.ximalaya.kidknowledge.databinding.FragmentNoneClassContentBinding;

/**
 * 加载异常view
 */
public class LoadingLayout extends FrameLayout {
    /**
     * 已加载完毕
     * 数据展示status
     */
    public static final int STATUS_CONTENT = 0;
    /**
     * 无数据status
     */
    public static final int STATUS_EMPTY = 1;
    /**
     * 页面错误status
     */
    public static final int STATUS_ERROR = 2;
    /**
     * 页面加载中status
     */
    public static final int STATUS_LOADING = 3;

    /**
     * Called from the error page's action button; while null, clicks do nothing.
     */
    private OnReloadListener reloadListener;
    /**
     * default is `false`
     */
    private boolean defaultContent;
    /**
     * The single child declared in XML, or null when none was, in which case STATUS_CONTENT shows
     * nothing.
     */
    View contentView;

    Animation rotateAnimation;
    //xml转化工具
    LayoutInflater inflater;
    //错误页面
    private FragmentNetworkErrorBinding errorView;
    //无数据页面
    private FragmentNoneClassContentBinding emptyView;
    //加载中页面
    private FragmentLoadingBinding loadingView;
    //页面status
    private int status;

    /**
     * Layout inflation uses this two-argument constructor; it prepares the inflater and the
     * linear-speed rotation used while loading, and reads the boolean at index 0 that decides
     * whether content or the loading page shows first.
     */
    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingLayout);
        defaultContent = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LoadingLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The check runs before the overlay pages are added, so only children from XML count, not
        // the three added by bindViews.
        if (getChildCount() > 1)
            throw new IllegalStateException("LoadingLayout can host only one direct child");
        contentView = getChildAt(0);
        bindViews();
    }


    private void bindViews() {
        // Pages are inflated without attaching, then added in order error, empty, loading after
        // the content child, so they draw above it.
        errorView = DataBindingUtil.inflate(inflater, R.layout.fragment_network_error, this, false);
        emptyView = DataBindingUtil.inflate(inflater, R.layout.fragment_none_class_content, this, false);
        loadingView = DataBindingUtil.inflate(inflater, R.layout.fragment_loading, this, false);
        errorView.actionButton.setOnClickListener(this::onReloadClicked);
        addView(errorView.getRoot());
        addView(emptyView.getRoot());
        addView(loadingView.getRoot());
        // The initial status needs the bindings, so it can only be applied here, once they exist.
        setStatus(defaultContent ? STATUS_CONTENT : STATUS_LOADING);
    }


    private void onReloadClicked(View v) {
        if (reloadListener != null) {
            reloadListener.onReload(v);
        }
    }

    /**
     * hideAll first leaves at most one page visible; a value other than the four constants shows
     * nothing but is still stored and returned by getStatus.
     */
    public void setStatus(int status) {
        hideAll();
        this.status = status;
        switch (this.status) {
            case STATUS_EMPTY:
                emptyView.getRoot().setVisibility(VISIBLE);
                break;

            case STATUS_CONTENT:
                if (contentView != null)
                    contentView.setVisibility(VISIBLE);
                break;

            case STATUS_LOADING:
                loadingView.getRoot().setVisibility(VISIBLE);
                // Started on every call, so setting loading again restarts the spin; hideAll
                // clears it on the next change.
                loadingView.partLoadingView.startAnimation(rotateAnimation);
                break;

            case STATUS_ERROR:
                errorView.getRoot().setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * 重置页面
     */
    private void hideAll() {
        if (contentView != null)
            contentView.setVisibility(GONE);
        errorView.getRoot().setVisibility(GONE);
        emptyView.getRoot().setVisibility(GONE);
        loadingView.getRoot().setVisibility(GONE);
        // Clearing the animation stops the spinner whenever the status changes.
        if (loadingView.partLoadingView.getAnimation() != null) {
            loadingView.partLoadingView.clearAnimation();
        }
    }

    /**
     * Ignored before onFinishInflate, since the bindings are still null then.
     */
    public void setUiConfig(UiConfig uiConfig) {
        if (uiConfig == null)
            return;
        if (emptyView == null || errorView == null)
            return;
        // Null texts and zero resource ids keep the layout's defaults, while an empty title or
        // subtitle string is still applied.
        if (uiConfig.contentTitle != null) {
            emptyView.titleText.setText(uiConfig.contentTitle);
        }
        if (uiConfig.contentSubtitle != null) {
            emptyView.subtitleText.setText(uiConfig.contentSubtitle);
        }
        if (uiConfig.contentImageResId != 0) {
            emptyView.coverImage.setImageResource(uiConfig.contentImageResId);
        }
        if (uiConfig.errorTitle != null) {
            errorView.titleText.setText(uiConfig.errorTitle);
        }
        if (uiConfig.errorSubtitle != null) {
            errorView.subtitleText.setText(uiConfig.errorSubtitle);
        }
        if (uiConfig.errorImageResId != 0) {
            errorView.coverImage.setImageResource(uiConfig.errorImageResId);
        }
        // The button text differs: an empty string is skipped too, via TextUtils.isEmpty.
        if (!TextUtils.isEmpty(uiConfig.buttonText)) {
            errorView.actionButton.setText(uiConfig.buttonText);
        }
    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns this so it can be chained.
     */
    public LoadingLayout setOnReloadListener(OnReloadListener listener) {
        this.reloadListener = listener;
        return this;
    }

    /**
     * Fluent holder of overrides for the empty and error pages; each setter returns this for
     * chaining after create(), and unset fields stay null or 0 so setUiConfig skips them.
     */
    public static class UiConfig {

        private String contentTitle;
        private String contentSubtitle;
        @DrawableRes
        private int contentImageResId;
        private String errorTitle;
        private String errorSubtitle;
        @DrawableRes
        private int errorImageResId;
        private String buttonText;

        public static UiConfig create() {
            return new UiConfig();
        }

        public int getContentImageResId() {
            return contentImageResId;
        }

        public UiConfig setContentImageResId(int contentImageResId) {
            this.contentImageResId = contentImageResId;
            return this;
        }

        public String getContentTitle() {
            return contentTitle;
        }

        public UiConfig setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
            return this;
        }

        public String getContentSubtitle() {
            return contentSubtitle;
        }

        public UiConfig setContentSubtitle(String contentSubtitle) {
            this.contentSubtitle = contentSubtitle;
            return this;
        }

        public int getErrorImageResId() {
            return errorImageResId;
        }

        public UiConfig setErrorImageResId(int errorImageResId) {
            this.errorImageResId = errorImageResId;
            return this;
        }

        public String getErrorTitle() {
            return errorTitle;
        }

        public UiConfig setErrorTitle(String errorTitle) {
            this.errorTitle = errorTitle;
            return this;
        }

        public String getErrorSubtitle() {
            return errorSubtitle;
        }

        public UiConfig setErrorSubtitle(String errorSubtitle) {
            this.errorSubtitle = errorSubtitle;
            return this;
        }

        public String getButtonText() {
            return buttonText;
        }

        public UiConfig setButtonText(String buttonText) {
            this.buttonText = buttonText;
            return this;
        }
    }

    /**
     * 点击重新加载的接口
     */
    public interface OnReloadListener {
        /**
         * Receives the clicked action button view.
         */
        void onReload(View v);
    }
}
