/*
 * Holds the cover image and three text views of a study-history book row, found by id once when
 * the holder is built so binding doesn't search the view tree again.
 */
package com.ximalaya.kidknowledge.pages.chat.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;

public class BookViewHolder extends RecyclerView.ViewHolder {

    public ImageView cover;
    public TextView progress;
    public TextView title;
    public TextView subTitle;

    /**
     * Package-private, so BookRecordViewBinder builds it directly;
     * BaseHolderAdapter.createViewHolder looks up only public constructors and could not create
     * it.
     */
    BookViewHolder(View itemView) {
        super(itemView);
        cover = itemView.findViewById(R.id.iv_cover);
        progress = itemView.findViewById(R.id.tv_study_progress);
        title = itemView.findViewById(R.id.tv_title);
        subTitle = itemView.findViewById(R.id.tv_sub_title);
    }
}
