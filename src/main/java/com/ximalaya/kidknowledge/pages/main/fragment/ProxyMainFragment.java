/*
 * Hosts a single MainFragment child under the tag "mainFragment" and can render the whole page in
 * grayscale. It also passes its own hidden-state changes down to that child, so the child's
 * visibility tracking still fires.
 */
package com.ximalaya.kidknowledge.pages.main.fragment;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.tencent.mmkv.MMKV;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BaseBindingFragment;
import com.ximalaya.kidknowledge.databinding.FragmentProxyMainBinding;

public class ProxyMainFragment extends BaseBindingFragment<FragmentProxyMainBinding> {
    public static ProxyMainFragment newInstance() {
        ProxyMainFragment fragment = new ProxyMainFragment();
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_proxy_main;
    }

    @Override
    public void beforeView(Bundle savedInstanceState) {

        // The child is created only on a fresh start. When saved state exists, the child fragment
        // manager restores the earlier child instead.
        if (savedInstanceState == null) {
            getChildFragmentManager().a().b(R.id.fl_content, MainFragment.newInstance(), "mainFragment").i();
        }
    }

    @Override
    public void initViews() {
        // Grayscale applies only when the stored pageGrayingMode is 3, which defaults to 0 when
        // unset. A zero-saturation filter on a hardware layer grays the root and everything inside
        // it, and the null check limits this to once per instance.
        if (MMKV.defaultMMKV().getInt("pageGrayingMode", 0) == 3) {
            if (grayPaint == null) {
                // Render the whole page in grayscale
                grayPaint = new Paint();
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                grayPaint.setColorFilter(new ColorMatrixColorFilter(cm));
                mBinding.getRoot().setLayerType(View.LAYER_TYPE_HARDWARE, grayPaint);
            }
        }
    }

    Paint grayPaint;

    /**
     * Uses the same container and tag as beforeView, which onHiddenChanged depends on to find the
     * child.
     */
    public void showMainFragment() {
        getChildFragmentManager().a().b(R.id.fl_content, MainFragment.newInstance(), "mainFragment").i();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A child's own onHiddenChanged does not run when its parent is hidden, so the event is
        // forwarded by tag. Nothing happens if no MainFragment is under that tag.
        Fragment f = getChildFragmentManager().findFragmentByTag("mainFragment");
        if (f instanceof MainFragment) {
            f.onHiddenChanged(hidden);
        }
    }
}
