/*
 * Looks up every view of one downloaded-course row once, in the constructor, so the binder can
 * fill them on each bind without searching the tree again; it extends CheckViewHolder.
 */
package com.ximalaya.kidknowledge.pages.minedownload.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.R;

/**
 * 下载课程的ViewHolder
 */
public class CourseDownloadViewHolder extends CheckViewHolder {
    @NonNull
    public ImageView coverImage;
    @NonNull
    public TextView titleView;

    public ImageView selectView;
    public TextView mediaCountView;
    public TextView sizeView;
    public ImageView arrowView;
    public ImageView typeIcon;

    public CourseDownloadViewHolder(@NonNull View itemView) {
        super(itemView);
        coverImage = itemView.findViewById(R.id.iv_cover);
        // The title id comes from the video player SDK's R class rather than the app's, but the
        // lookup still searches this row's view tree.
        titleView = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
        selectView = itemView.findViewById(R.id.tv_select);
        mediaCountView = itemView.findViewById(R.id.tv_media_count);
        sizeView = itemView.findViewById(R.id.tv_size);
        arrowView = itemView.findViewById(R.id.tv_ic_arrow);
        typeIcon = itemView.findViewById(R.id.tv_ic_type);
    }
}
