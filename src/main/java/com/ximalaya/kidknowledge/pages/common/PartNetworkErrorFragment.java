/*
 * Inflates a network-error layout meant to fill a list area and passes taps on its retry button to
 * a listener the host sets.
 */
package com.ximalaya.kidknowledge.pages.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.R;

/**
 * 部分网络错误 特制：列表区域内的网络错误页，点击重试交给设置的监听
 */
public class PartNetworkErrorFragment extends Fragment {

    /**
     * Not saved with the fragment, so a fragment the system recreates has no listener until the
     * host sets one again.
     */
    private View.OnClickListener clickListener;

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_default_part_network_error, container, false);
        // The listener is read at tap time, so it can be set before or after the view exists; with
        // none set, a tap does nothing.
        view.findViewById(R.id.error_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
        return view;
    }
}
