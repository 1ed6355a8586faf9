/*
 * Base row holder that finds the selection check icon by the tv_select id; findViewById leaves
 * checkView null if the layout has no such view.
 */
package com.ximalaya.kidknowledge.pages.minedownload.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;

public class CheckViewHolder extends RecyclerView.ViewHolder {

    public ImageView checkView;

    public CheckViewHolder(View view) {
        super(view);
        checkView = view.findViewById(R.id.tv_select);
    }
}
