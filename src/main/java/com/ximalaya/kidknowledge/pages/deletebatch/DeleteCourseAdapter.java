/*
 * Binds CourseRecord rows of the course delete list into CourseDownloadViewHolder, the holder that
 * createHolder makes for item_mine_download_course.
 */
package com.ximalaya.kidknowledge.pages.deletebatch;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.BaseDownloadBatchAdapter;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.CheckViewHolder;
import com.ximalaya.kidknowledge.pages.minedownload.adapter.CourseDownloadViewHolder;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.List;
import java.util.Locale;

public class DeleteCourseAdapter extends BaseDownloadBatchAdapter {
    public DeleteCourseAdapter(Activity activity, @NonNull List items) {
        super(activity, items);
    }

    public DeleteCourseAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_mine_download_course;
    }

    @Override
    protected void bindItemData(CheckViewHolder holder, Object itemData) {
        // Both casts assume every item is a CourseRecord and every holder came from createHolder.
        CourseDownloadViewHolder courseHolder = (CourseDownloadViewHolder) holder;
        CourseRecord record = (CourseRecord) itemData;
        // In this list the select view is shown and the arrow is hidden.
        courseHolder.selectView.setVisibility(View.VISIBLE);
        courseHolder.arrowView.setVisibility(View.GONE);
        courseHolder.titleView.setText(record.title);
        // The episode count is status plus flags, and the size comes from getVersion(). Status 0
        // with flags 4 shows "共4集" and, by the check below, the sound icon.
        courseHolder.mediaCountView.setText(String.format(Locale.CHINA, "共%d集", record.getStatus() + record.getFlags()));
        courseHolder.sizeView.setText(TextFormatUtils.formatFileSize(record.getVersion()));
        Glide.with(activity).load(record.cover).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ic_default_course_list)).into(courseHolder.coverImage);
        //绑定设置课程类型
        if (record.status > 0) {
            // Any positive status picks the video icon; zero or a negative value picks the sound
            // icon.
            courseHolder.typeIcon.setImageResource(R.drawable.icon_video_sub);
        } else {
            courseHolder.typeIcon.setImageResource(R.drawable.icon_sound_sub);
        }
    }

    @Override
    protected CheckViewHolder createHolder(View itemView) {
        return new CourseDownloadViewHolder(itemView);
    }

}
