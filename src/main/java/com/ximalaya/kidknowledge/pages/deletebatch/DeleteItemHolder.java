/*
 * Holds the title, duration and size views of an item_delete row for DeleteLessonAdapter.
 */
package com.ximalaya.kidknowledge.pages.deletebatch;

import android.view.View;
import android.widget.TextView;

import com.ximalaya.kidknowledge.pages.minedownload.adapter.CheckViewHolder;
import com.ximalaya.ting.android.xmplaysdk.video.R;

public class DeleteItemHolder extends CheckViewHolder {
    public TextView titleView, durationView, sizeView;

    public DeleteItemHolder(View itemView) {
        super(itemView);
        // tv_title resolves through the imported video SDK R class, while the other two ids use
        // the app's R.
        titleView = itemView.findViewById(R.id.tv_title);
        durationView = itemView.findViewById(com.ximalaya.kidknowledge.R.id.tv_duration);
        sizeView = itemView.findViewById(com.ximalaya.kidknowledge.R.id.tv_size);
    }
}
