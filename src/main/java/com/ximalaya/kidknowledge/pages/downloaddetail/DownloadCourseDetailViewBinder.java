package com.ximalaya.kidknowledge.pages.downloaddetail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.kidknowledge.utils.DpConverter;

import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 课程头部View
 */

class DownloadCourseDetailViewBinder extends ItemViewBinder<CourseRecord, DetailFragment.ViewHolder> {

    private Activity activity;

    public DownloadCourseDetailViewBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    protected DetailFragment.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflated with a null parent, so layout_ attributes on the XML root are not applied.
        final View itemView = inflater.inflate(R.layout.header_download_detail, null, false);
        return new DetailFragment.ViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull DetailFragment.ViewHolder holder, @NonNull CourseRecord item) {
        bindCourse(holder, item);
    }

    protected void bindCourse(@NonNull DetailFragment.ViewHolder holder, @NonNull final CourseRecord course) {

        Glide.with(this.activity)
                .load(course.cover)
                .into(holder.coverImage);

        // bizType 1 gets a 90 by 90 dp square cover, and every other type gets 68 dp wide by 90 dp
        // tall.
        if (course.bizType != 1) {
            ViewGroup.LayoutParams layoutParams = holder.coverImage.getLayoutParams();
            layoutParams.height = DpConverter.INSTANCE.dpToPxRounded(this.activity, 90);
            layoutParams.width = DpConverter.INSTANCE.dpToPxRounded(this.activity, 68);
            holder.coverImage.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = holder.coverImage.getLayoutParams();
            layoutParams.height = layoutParams.width = DpConverter.INSTANCE.dpToPxRounded(this.activity, 90);
            holder.coverImage.setLayoutParams(layoutParams);
        }

        holder.title.setText(course.title);
        holder.subTitle.setText(course.intro);
        // Equal totals mean the course is complete, giving "共N集"; otherwise it reads "更新至N集" with
        // updateCount as N.
        if (course.totalCount == course.updateCount) {
            holder.updateCount.setText(String.format(Locale.getDefault(), "共%d集", course.updateCount));
        } else {
            holder.updateCount.setText(String.format(Locale.getDefault(), "更新至%d集", course.updateCount));
        }
        // The downloaded count is the sum of getFlags() and getStatus(), e.g. 3 and 2 show "已下载 5
        // 集".
        holder.downloadCount.setText(String.format(Locale.getDefault(), "已下载 %d 集", course.getFlags() + course.getStatus()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole header opens the course album, passing courseId and title.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
                intent.putExtra("courseId", course.courseId);
                intent.putExtra("title", course.title);
                activity.startActivity(intent);
            }
        });

        holder.batchAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The batch button opens the deleteBatch route with type 102 and the course id.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://deleteBatch"));
                intent.putExtra("type", 102);
                intent.putExtra("courseId", course.getCourseId());
                activity.startActivity(intent);
            }
        });

        // The lecturer line is set only when tag is a CourseBean; it reads "lecturer | intro", or
        // just the lecturer when the intro is null or empty, and otherwise the text view keeps its
        // earlier content.
        if (course.tag != null && course.tag instanceof CourseBean) {
            CourseBean courseBean = (CourseBean) course.tag;
            String lecturer = courseBean.lecturer + ((courseBean.lecturerIntro == null || courseBean.lecturerIntro.isEmpty()) ? "" : " | " + courseBean.lecturerIntro);
            holder.lecturerIntro.setText(lecturer);
        }

    }
}
