/*
 * Gives typed access to the thirteen views of fragment_ai_doc: a cover image, an LrcViewNew, a
 * ForbidableSeekBar with elapsed-time and duration text, play and sound-filter frames, an
 * indicator container, a BidParentEventLinearLayout and a LoadingLayout. It also holds one
 * bindable variable, imageUrl. getImageUrl reads the field directly, while writes go through the
 * abstract setImageUrl so the subclass can flag a rebind as well as store the value. Instances
 * come from the static inflate methods or from bind, with the component-less overloads passing
 * DataBindingUtil's default component to the deprecated ones.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.views.lrcview.LrcViewNew;
import com.ximalaya.kidknowledge.widgets.BidParentEventLinearLayout;
import com.ximalaya.kidknowledge.widgets.ForbidableSeekBar;
import com.ximalaya.kidknowledge.widgets.loadinglayout.LoadingLayout;

public abstract class FragmentAiDocBinding extends ViewDataBinding {

    @Bindable
    protected String imageUrl;
    @NonNull
    public final ImageView ivCover;
    @NonNull
    public final FrameLayout flPlay;
    @NonNull
    public final FrameLayout flSoundFilter;
    @NonNull
    public final ImageView ivPlay;
    @NonNull
    public final LinearLayout layoutIndicator;
    @NonNull
    public final FrameLayout layoutIndicatorContainer;
    @NonNull
    public final BidParentEventLinearLayout llBottom;
    @NonNull
    public final LoadingLayout loadingLayout;
    @NonNull
    public final LrcViewNew lrcView;
    @NonNull
    public final ForbidableSeekBar seekBar;
    @NonNull
    public final TextView tvDuration;
    @NonNull
    public final TextView tvElapsedTime;
    @NonNull
    public final TextView tvSoundFilter;
    /**
     * Thirteen views are passed in this fixed order and stored as-is. The subclass decides which
     * resolved slot fills each parameter.
     */
    protected FragmentAiDocBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView ivCover, FrameLayout flPlay, FrameLayout flSoundFilter, ImageView ivPlay, LinearLayout layoutIndicator
            , FrameLayout layoutIndicatorContainer, BidParentEventLinearLayout llBottom, LoadingLayout loadingLayout
            , LrcViewNew lrcView, ForbidableSeekBar seekBar, TextView tvDuration, TextView tvElapsedTime
            , TextView tvSoundFilter) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ivCover = ivCover;
        this.flPlay = flPlay;
        this.flSoundFilter = flSoundFilter;
        this.ivPlay = ivPlay;
        this.layoutIndicator = layoutIndicator;
        this.layoutIndicatorContainer = layoutIndicatorContainer;
        this.llBottom = llBottom;
        this.loadingLayout = loadingLayout;
        this.lrcView = lrcView;
        this.seekBar = seekBar;
        this.tvDuration = tvDuration;
        this.tvElapsedTime = tvElapsedTime;
        this.tvSoundFilter = tvSoundFilter;
    }
    /**
     * Left abstract so the concrete binding can mark the value dirty and request a rebind when it
     * stores it.
     */
    public abstract void setImageUrl(@Nullable String imageUrl);
    @Nullable
    public String getImageUrl() {
        return this.imageUrl;
    }

    @NonNull
    public static FragmentAiDocBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAiDocBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // With attachToRoot false, root only supplies layout params. Either way the binding for
        // R.layout.fragment_ai_doc is returned.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ai_doc, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static FragmentAiDocBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static FragmentAiDocBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Inflates with a null parent and no attach.
        return ViewDataBinding.inflateInternal(inflater, R.layout.fragment_ai_doc, null, false, bindingComponent);
    }

    public static FragmentAiDocBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentAiDocBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        // Binds an existing view under the fragment_ai_doc id. The cast assumes that layout.
        return (FragmentAiDocBinding)bind(bindingComponent, view, R.layout.fragment_ai_doc);
    }

}
