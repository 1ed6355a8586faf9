/*
 * Holds a row's cover, type icon, title, subtitle and bottom text views, each looked up by id once
 * when the holder is built.
 */
package com.ximalaya.kidknowledge.pages.chat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;

public class CoverTypeViewHolder extends RecyclerView.ViewHolder {

    public ImageView cover;
    public TextView title;
    public TextView subTitle;
    public TextView bottom;
    public ImageView typeIcon;

    /**
     * The public single-View constructor is the one BaseHolderAdapter.createViewHolder finds by
     * reflection, so this class can be registered through setViewType.
     */
    public CoverTypeViewHolder(@NonNull View itemView) {
        super(itemView);

        cover = itemView.findViewById(R.id.iv_cover);
        title = itemView.findViewById(R.id.tv_title);
        subTitle = itemView.findViewById(R.id.tv_sub_title);
        bottom = itemView.findViewById(R.id.tv_bottom);
        typeIcon = itemView.findViewById(R.id.iv_type);
    }
}
