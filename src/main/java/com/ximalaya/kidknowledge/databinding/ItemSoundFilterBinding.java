/*
 * Defines the abstract binding for the item_sound_filter layout. It holds one bindable
 * SoundFilterBean and offers static factories that either inflate that layout or attach to a view
 * that already exists. Every factory ends in ViewDataBinding.inflateInternal or bind with
 * R.layout.item_sound_filter. The overloads without a component fetch DataBindingUtil's default
 * component and then delegate. A subclass must implement setSoundFilter, which is where rebinding
 * is scheduled.
 */
package com.ximalaya.kidknowledge.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.opensdk.model.SoundFilterBean;

abstract public class ItemSoundFilterBinding extends ViewDataBinding {
    @Bindable
    protected SoundFilterBean soundFilter;

    protected ItemSoundFilterBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    @Nullable
    public SoundFilterBean getSoundFilter() {
        return soundFilter;
    }

    /**
     * ItemSoundFilterBindingImpl stores the bean, marks it dirty and requests a rebind; a null
     * bean is accepted.
     */
    public abstract void setSoundFilter(@Nullable SoundFilterBean soundFilter);

    @NonNull
    public static ItemSoundFilterBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemSoundFilterBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup root, boolean attachToRoot,
                                                 @Nullable Object component) {
        // When attachToRoot is true the inflated tree is added to root; when it is false, root
        // only supplies layout parameters.
        return (ItemSoundFilterBinding) ViewDataBinding.<ItemSoundFilterBinding>inflateInternal(inflater, R.layout.item_sound_filter, root, attachToRoot, component);
    }

    @NonNull
    public static ItemSoundFilterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static ItemSoundFilterBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view itself.
        return (ItemSoundFilterBinding) ViewDataBinding.<ItemSoundFilterBinding>inflateInternal(inflater, R.layout.item_sound_filter, null, false, component);
    }

    public static ItemSoundFilterBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ItemSoundFilterBinding bind(@NonNull View view, @Nullable Object component) {
        // The view must be the root of an item_sound_filter layout.
        return (ItemSoundFilterBinding) bind(component, view, R.layout.item_sound_filter);
    }
}
