/*
 * Placeholder page that only inflates the no-downloads layout, without attaching it to the
 * container, and adds no behavior of its own.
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

public class NoneDownloadFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_none_download, container, false);
        return view;
    }
}
