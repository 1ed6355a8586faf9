package com.ximalaya.kidknowledge.pages.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ah;
import androidx.annotation.ai;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.R;

/**
 * Static page with no state, shown when there are no downloads.
 */
public class NoneDownloadFragment extends Fragment {
    @ai
    @Override
    public View onCreateView(@ah LayoutInflater inflater, @ai ViewGroup container, @ai Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_none_download, container, false);
        return view;
    }
}
