/*
 * Holds the views of one course row, looked up once in the constructor for the course binder to
 * fill: cover, type icon, title, subtitle and a bottom text line.
 */
package com.ximalaya.kidknowledge.pages.studyhistory.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;

/**
 * 课程条目的ViewHolder
 */
public class CourseViewHolder extends RecyclerView.ViewHolder
{

    public ImageView cover;
    public ImageView typeIcon;
    public TextView  title;
    public TextView  subTitle;
    /**
     * The course binder writes the study progress text here.
     */
    public TextView  bottom;

    public CourseViewHolder(@NonNull View itemView) {
        super(itemView);
        cover = itemView.findViewById(R.id.iv_cover);
        title = itemView.findViewById(R.id.tv_title);
        subTitle = itemView.findViewById(R.id.tv_sub_title);
        bottom = itemView.findViewById(R.id.tv_bottom);
        typeIcon = itemView.findViewById(R.id.iv_type);
    }
}
