/*
 * Holds a downloaded-book row, looking up its cover, title, duration, size and progress views
 * once, on top of the check icon found by CheckViewHolder.
 */
package com.ximalaya.kidknowledge.pages.minedownload.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.R;

public class BookViewHolder extends CheckViewHolder {

    @NonNull
    public ImageView coverView;
    @NonNull
    public TextView titleView;
    public TextView durationView;
    public TextView sizeView;
    public TextView progressView;

    public BookViewHolder(@NonNull View itemView) {
        super(itemView);
        coverView = itemView.findViewById(R.id.iv_cover);
        // The title id is taken from the xmplaysdk video R class, so the book layout must use that
        // id for the title.
        titleView = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
        durationView = itemView.findViewById(R.id.tv_duration);
        sizeView = itemView.findViewById(R.id.tv_size);
        progressView = itemView.findViewById(R.id.tv_progress);
    }
}
