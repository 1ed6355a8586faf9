/*
 * Empty-state page that MineFavorActivity.showEmpty puts in its content frame; it only inflates
 * the no-likes layout, without attaching it to the container.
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
 * 我的喜欢为空页面
 */
public class NoneFavorFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_none_favor, container, false);
        return view;
    }
}
