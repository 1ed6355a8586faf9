/*
 * Loading placeholder that grows to fill its container: after inflating the layout, it waits for a
 * global layout pass in which the container has a non-zero height. It then sets that height as the
 * view's minimum and removes the listener, so the sizing happens once. A pass with zero height
 * leaves the listener in place for the next layout.
 */
package com.ximalaya.kidknowledge.pages.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.R;

/**
 * 部分加载 特制
 */
public class PartLoadingFragment extends Fragment {

    private Button loadingButton;

    private View.OnClickListener clickListener;


    public static Fragment newInstance(){
        PartLoadingFragment fragment = new PartLoadingFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.layout_default_part_loading, container, false);
        // The container's height is not known until layout, so the sizing is delayed to a
        // global-layout callback.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // 容器高度不为0时说明已完成布局，此时让加载视图撑满容器
                if (container != null && container.getHeight() != 0) {
                    view.setMinimumHeight(container.getHeight());
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        return view;
    }
}
