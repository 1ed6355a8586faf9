/*
 * Base activity that sets a data-binding layout as the content view in onCreate and then runs the
 * subclass hooks in a fixed order: beforeView, initViews, afterView. Subclasses give the layout id
 * through getLayout and reach views through mBinding.
 */
package com.ximalaya.kidknowledge.app.base;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class BaseBindingActivity<T extends ViewDataBinding> extends BaseToolbarActivity {


    public T mBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is set before beforeView runs, so all three hooks can already use
        // mBinding.
        if (mBinding == null) {
            mBinding = DataBindingUtil.setContentView(this, getLayout());
        }
        beforeView(savedInstanceState);
        initViews();
        afterView();
    }

    /**
     * 在布局视图初始化前的操作
     */
    public abstract void beforeView(Bundle savedInstanceState);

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

}
