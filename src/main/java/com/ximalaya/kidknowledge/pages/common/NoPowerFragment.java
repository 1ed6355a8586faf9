/*
 * Error page that inflates its own layout, adds top padding equal to the status-bar height when
 * the "full_screen" argument is true, and sends its back button to the host activity's
 * onBackPressed. setTitle works before or after the view exists: an early title is stored and
 * applied in onCreateView, while a later one updates the text view directly.
 */
package com.ximalaya.kidknowledge.pages.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.utils.StatusBarUtils;

public class NoPowerFragment extends Fragment {


    private TextView titleView;

    private RelativeLayout titleLayout;

    /**
     * Title saved before the view exists, so onCreateView can apply it.
     */
    String title = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_error_power, container, false);
        titleLayout = view.findViewById(R.id.layout_title);
        if (getArguments() != null && getArguments().getBoolean("full_screen", false)) {
            view.setPadding(0, StatusBarUtils.getStatusBarHeight(view.getContext()), 0, 0);
        }
        titleView = view.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
        // Only a title set before creation hides layout_title; a title set later through setTitle
        // does not hide it.
        if (title != null) {
            titleView.setText(title);
            titleLayout.setVisibility(View.GONE);
        }
        view.findViewById(R.id.tv_ic_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        return view;
    }


    public void setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * The flag is passed as an argument so the padding choice is still there when the fragment is
     * recreated.
     */
    public static NoPowerFragment newInstance(boolean full_screen) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("full_screen", full_screen);
        NoPowerFragment fragment = new NoPowerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
