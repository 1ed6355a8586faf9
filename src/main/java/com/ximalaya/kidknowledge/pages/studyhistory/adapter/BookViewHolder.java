/*
 * Holds the cover, progress, title and subtitle views of one book row, found once when the row
 * view is created so binding needs no further lookups.
 */
package com.ximalaya.kidknowledge.pages.studyhistory.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;

/**
 * 书籍条目的ViewHolder
 */
public class BookViewHolder extends RecyclerView.ViewHolder
{

    public ImageView cover;
    public TextView  progress;
    public TextView  title;
    public TextView  subTitle;

    /**
     * Package-private, so only code in this package, such as the book binder, can build one.
     */
    BookViewHolder(View view)
    {
        super(view);
        cover = view.findViewById(R.id.iv_cover);
        progress = view.findViewById(R.id.tv_study_progress);
        title = view.findViewById(R.id.tv_title);
        subTitle = view.findViewById(R.id.tv_sub_title);
    }
}
