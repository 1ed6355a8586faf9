/*
 * Binds a course study record to a course row. It sets the title, a last-played line when there is
 * one, a progress status in the bottom text and the cover image, then makes the row open a course
 * view through a deep link. Binding goes through bindCourse, which first runs the base binder's
 * binding, and the type icon is always hidden.
 */
package com.ximalaya.kidknowledge.pages.studyhistory.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.record.CourseRecordEntity;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;

import java.util.Locale;

public class StudyHistoryCourseItemViewBinder extends BaseItemViewBinder<CourseRecordEntity, CourseViewHolder>
{

    private Activity activity;

    public StudyHistoryCourseItemViewBinder(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onBindViewHolder(@NonNull CourseViewHolder courseViewHolder, @NonNull CourseRecordEntity courseRecordEntity)
    {
        bindCourse(courseViewHolder, courseRecordEntity);
    }

    @Override
    @NonNull
    protected CourseViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup)
    {
        return createHolder(layoutInflater, viewGroup);
    }

    @NonNull
    protected CourseViewHolder createHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_studyhistory_course, viewGroup, false);
        return new CourseViewHolder(view);
    }

    protected void bindCourse(@NonNull CourseViewHolder viewHolder, @NonNull final CourseRecordEntity course)
    {
        super.onBindViewHolder(viewHolder, course);

        viewHolder.title.setText(course.title);
        if (course.lastPlay != null) {
            viewHolder.subTitle.setVisibility(View.VISIBLE);
            String lastPlaySection = "上次播放：" + course.lastPlay.title;
            viewHolder.subTitle.setText(lastPlaySection);
        } else {
            // INVISIBLE rather than GONE keeps the subtitle's space, so the row layout stays the
            // same whether or not a last play exists.
            viewHolder.subTitle.setVisibility(View.INVISIBLE);
        }
        // Uses the same rounding as the book row. Values of 99.5 and above read 已学完, values below
        // 0.5 read 未学习, and anything in between shows the rounded percent.
        long progressInt = Math.round(course.progress);
        if (progressInt >= 100L) {
            viewHolder.bottom.setText("已学完");
        } else if (progressInt <= 0L) {
            viewHolder.bottom.setText("未学习");
        } else {
            String progress = String.format(Locale.getDefault(), "已学习 %d%%", progressInt);
            viewHolder.bottom.setText(progress);
        }
        Glide.with(activity).load(course.cover).into(viewHolder.cover);

        // A new listener is set on every bind and replaces the one from the row's previous record,
        // so a recycled row opens the course it now shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
                newIntent.putExtra("courseId", course.courseId);
                // The activity is not started when no Activity was given to the constructor.
                if (activity != null) {
                    activity.startActivity(newIntent);
                }
            }
        });
        viewHolder.typeIcon.setVisibility(View.GONE);
    }
}
