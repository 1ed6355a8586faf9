/*
 * Shows an error page inflated from a layout the caller chooses, and routes its retry and back
 * buttons to optional listeners. newInstance stores the layout id in the arguments Bundle, and
 * onCreateView reads it back, inflates the layout and wires both buttons. The listener fields are
 * read at click time, so the setters can be called before or after the view exists. With no back
 * listener set, the back button falls back to the host activity's own back handling.
 */
package com.ximalaya.kidknowledge.pages.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.R;

public class BaseErrorFragment extends Fragment {

    private View.OnClickListener retryListener;
    private View.OnClickListener backListener;

    public void setRetryListener(View.OnClickListener listener) {
        this.retryListener = listener;
    }
    public void setBackListener(View.OnClickListener listener) {
        this.backListener = listener;
    }
    /**
     * The layout must contain both error_try_again_button and error_back, because onCreateView
     * attaches listeners to each without checking them first.
     */
    public static BaseErrorFragment newInstance(@LayoutRes int layerId) {
        Bundle args = new Bundle();
        args.putInt("fragment_layout_id", layerId);
        BaseErrorFragment fragment = new BaseErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Only an instance built through newInstance carries arguments; any other instance
        // produces no view.
        if (arguments == null) {
            return null;
        }
        int layoutId = arguments.getInt("fragment_layout_id");
        View view = inflater.inflate(layoutId, container, false);
        if (view != null) {
            view.findViewById(R.id.error_try_again_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (retryListener != null) {
                        retryListener.onClick(v);
                    }
                }
            });

            view.findViewById(R.id.error_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backListener != null) {
                        backListener.onClick(v);
                    } else {
                        getActivity().onBackPressed();
                    }
                }
            });
        }
        return view;
    }
}
