/*
 * Binding class for the audio-play layout. It exposes the content area, cover image, play icon,
 * tab layout and view pager as non-null fields, and offers static inflate and bind factories that
 * resolve to R.layout.activity_audio_play.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.tablayout.MTabLayout;

public abstract class ActivityAudioPlayBinding extends ViewDataBinding {
  @NonNull
  public final View contentView;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final MTabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  /**
   * Concrete bindings pass the already-found views in this order. The superclass receives the
   * binding component, root and local field count.
   */
  protected ActivityAudioPlayBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View contentView, ImageView coverImage, ImageView playIcon, MTabLayout tabLayout,
      ViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentView = contentView;
    this.coverImage = coverImage;
    this.playIcon = playIcon;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  /**
   * Inflates with the default binding component. Passing attachToRoot true adds the view tree to
   * root.
   */
  @NonNull
  public static ActivityAudioPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAudioPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Each inflate and bind variant ends here or in bind, always with
    // R.layout.activity_audio_play, so the returned type matches this layout.
    return ViewDataBinding.<ActivityAudioPlayBinding>inflateInternal(inflater, R.layout.activity_audio_play, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityAudioPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, using the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityAudioPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityAudioPlayBinding>inflateInternal(inflater, R.layout.activity_audio_play, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout, using the default component.
   */
  public static ActivityAudioPlayBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityAudioPlayBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityAudioPlayBinding)bind(component, view, R.layout.activity_audio_play);
  }
}
