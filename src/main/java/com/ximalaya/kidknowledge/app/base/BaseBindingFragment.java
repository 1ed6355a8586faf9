/*
 * Base fragment that inflates a data-binding layout in onCreateView, runs beforeView, initViews
 * and afterView against it, and returns the binding root as the fragment's view. It keeps the
 * attached activity, cast to BaseActivity, for subclasses, and makes the created view clickable.
 */
package com.ximalaya.kidknowledge.app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseFragment;

public abstract class BaseBindingFragment<T extends ViewDataBinding> extends BaseFragment {

    protected T mBinding;

    protected BaseActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to an activity that is
        // not a BaseActivity.
        mActivity = (BaseActivity)context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only once per fragment instance, so a later onCreateView reuses the existing
        // binding root and runs the three hooks on it again.
        if (mBinding == null) {
            // attachToRoot is false because the framework adds the returned view to the container
            // itself.
            mBinding = DataBindingUtil.inflate(inflater, getLayout(), container, false);
        }
        beforeView(savedInstanceState);
        initViews();
        afterView();
        return mBinding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes taps, so they do not pass through to views lying underneath
        // this fragment.
        view.setClickable(true);

    }

    /**
     * 在布局视图初始化前的操作
     */
    public abstract void beforeView(@Nullable Bundle savedInstanceState);

    /**
     * 布局视图初始化和监听
     */
    public abstract void initViews();

    /**
     * 在布局视图加载后执行部分操作
     */
    public void afterView() {

    }

    public abstract int getLayout();

    public CharSequence getTitle() {
        return "";
    }

    /**
     * 获取fragment当前关联的activity
     */
    protected BaseActivity getHoldingActivity() {
        return mActivity;
    }


}
