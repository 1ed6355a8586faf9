/*
 * Turns pull-to-refresh on or off for the fragment hosting the page and, while it is on, makes
 * each pull gesture answer the page's callback. It handles two host types, HybridFragment and
 * HybridViewFragment, each with its own swipe-layout accessor; any other host gets an error. The
 * "disable" flag defaults to true, so only an explicit false enables refreshing. Ending a running
 * refresh is left to stopPullToRefresh.
 */
package com.ximalaya.kidknowledge.pages.common.provider.page;

import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.pages.hybridview.HybridFragment;
import com.ximalaya.kidknowledge.widgets.fragment.HybridViewFragment;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.OnRefreshListener;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONObject;

public class PullToRefreshComponent extends PageCommand {

    private static final String waveWhite = "wave-white";
    private static final String waveGray = "wave-gray";


    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void onCommand(final HybridPageContainer container, JSONObject data, final JsCommand.Callback2 callback, Component component, String methodName) {
        super.onCommand(container, data, callback, component, methodName);
        // optBoolean also accepts the strings "true"/"false", and any other value falls back to
        // true; for example, {"disable":"no"} disables refreshing.
        boolean disable = data.optBoolean("disable", true);

        Fragment fragment = container.getAttachFragment();
        // instanceof is false for null, so a container with no fragment falls through to the error
        // branch.
        if(fragment instanceof HybridFragment) {
            HybridFragment hybridFragment = (HybridFragment) container.getAttachFragment();

            // The fragment and its swipe layout must both exist before the flag is applied.
            if (hybridFragment != null && hybridFragment.getSwipeToLoadLayout() != null) {
                if (!disable) {  //开启下拉刷新
                    hybridFragment.setPullRefreshEnabled(true);
                    // The new listener takes the place of any earlier one, so pulls answer the
                    // callback of the latest enabling call; enabling sends no immediate reply,
                    // only one per pull.
                    hybridFragment.getSwipeToLoadLayout().setOnRefreshListener(new OnRefreshListener() {
                        @Override
                        public void refresh() {
                            callback.deliver(NativeResponse.successResponse());
                        }
                    });
                } else { //取消下拉刷新
                    // Disabling sets both the fragment flag and the layout's own flag, then
                    // answers at once.
                    hybridFragment.setPullRefreshEnabled(false);
                    hybridFragment.getSwipeToLoadLayout().setRefreshEnabled(false);
                    callback.deliver(NativeResponse.successResponse());
                }
            }
        }else if (fragment instanceof HybridViewFragment){
            HybridViewFragment hybridViewFragment = (HybridViewFragment) container.getAttachFragment();
            if (hybridViewFragment != null && hybridViewFragment.getSwipeLayout() != null) {
                if (!disable) {  //开启下拉刷新
                    // This host has its own setter for enabling refresh at the top of the page.
                    hybridViewFragment.setRefreshEnabledAtTop(true);
                    hybridViewFragment.getSwipeLayout().setOnRefreshListener(new OnRefreshListener() {
                        @Override
                        public void refresh() {
                            callback.deliver(NativeResponse.successResponse());
                        }
                    });
                } else { //取消下拉刷新
                    // On this host only the layout is switched off; no fragment-level flag is
                    // changed.
                    hybridViewFragment.getSwipeLayout().setRefreshEnabled(false);
                    callback.deliver(NativeResponse.successResponse());
                }
            }
        }else {
            callback.deliver(NativeResponse.create(-1, "PullToRefreshHybridView is null"));
        }
    }


    private void clearState(HybridPageContainer container) {
    }

    @Override
    public void onDetach(HybridPageContainer container) {
        clearState(container);
        super.onDetach(container);
    }

    @Override
    public void onAttach(HybridPageContainer container) {
        clearState(container);
        super.onAttach(container);
    }
}
