/*
 * Lets a page end a running pull-to-refresh on its hosting fragment. It supports the same two
 * hosts as PullToRefreshComponent and first reads the swipe layout's enabled flag. When refreshing
 * is enabled, it clears the refreshing state and reports success. When it is not enabled, it
 * reports that pull-to-refresh is not enabled. Hosts of any other type, and a missing host, get an
 * error.
 */
package com.ximalaya.kidknowledge.pages.common.provider.page;

import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.pages.hybridview.HybridFragment;
import com.ximalaya.kidknowledge.widgets.fragment.HybridViewFragment;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

public class StopPullToRefreshComponent extends PageCommand {


    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void onCommand(HybridPageContainer container, JSONObject json, final JsCommand.Callback2 callback, Component component, String methodName) {
        super.onCommand(container, json, callback, component, methodName);

        Fragment fragment = container.getAttachFragment();
        if(fragment instanceof HybridFragment) {
            HybridFragment hybridFragment = (HybridFragment) container.getAttachFragment();

            if (null != hybridFragment && hybridFragment.getSwipeToLoadLayout() != null) {
                // This check gives the page its own error when refreshing is off; for example,
                // after pullToRefresh with {"disable":true} this branch answers -1.
                if (hybridFragment.getSwipeToLoadLayout().isRefreshEnabled()) {

                    // Success is reported whether or not a refresh was actually in progress.
                    hybridFragment.getSwipeToLoadLayout().setRefreshing(false);
                    callback.deliver(NativeResponse.successResponse());
                } else {//如果下拉刷新功能没有开启
                    callback.deliver(NativeResponse.create(-1, "pullToRefresh function is not enable"));
                }
            }
        }else if (fragment instanceof HybridViewFragment){
            HybridViewFragment hybridViewFragment = (HybridViewFragment) container.getAttachFragment();
            if (null != hybridViewFragment && hybridViewFragment.getSwipeLayout() != null) {
                // The same enabled check applies here, but it reads the layout through
                // getSwipeLayout.
                if (hybridViewFragment.getSwipeLayout().isRefreshEnabled()) {

                    hybridViewFragment.getSwipeLayout().setRefreshing(false);
                    callback.deliver(NativeResponse.successResponse());
                } else {//如果下拉刷新功能没有开启
                    callback.deliver(NativeResponse.create(-1, "pullToRefresh function is not enable"));
                }
            }
        }else {
            // A null host fragment also lands here, because instanceof is false for null.
            callback.deliver(NativeResponse.create(-1, "pullToRefreshHybridView is null"));
        }

    }
}
