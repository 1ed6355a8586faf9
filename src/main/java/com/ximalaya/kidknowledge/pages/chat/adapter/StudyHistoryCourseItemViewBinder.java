/*
 * Binds course study-history records into list rows. The inflated row is filled with the title, a
 * last-played subtitle, a progress label derived from the record's percentage and a cover image
 * loaded through Glide. Tapping the row sends an ACTION_VIEW intent carrying the course id through
 * the stored activity. The overridden bind casts both holder and item, so this binder may only
 * receive CourseRecordEntity items paired with holders it created.
 */
package com.ximalaya.kidknowledge.pages.chat.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.record.CourseRecordEntity;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;

import java.util.Locale;

public class StudyHistoryCourseItemViewBinder extends BaseItemViewBinder {

    private Activity activity;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Both casts throw ClassCastException if another item or holder type reaches this binder.
        bindCourseRecord((CoverTypeViewHolder) holder, (CourseRecordEntity) item);
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public StudyHistoryCourseItemViewBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    protected CoverTypeViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Inflates with the parent's context rather than the supplied inflater
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_studyhistory_course, parent, false);
        return new CoverTypeViewHolder(root);
    }

    protected void bindCourseRecord(@NonNull CoverTypeViewHolder holder, @NonNull CourseRecordEntity record) {
        // The base bind runs before this row's own fields are set.
        super.onBindViewHolder(holder, record);
        holder.title.setText(record.title);

        if (record.lastPlay != null) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText("上次播放：" + record.lastPlay.title);
        } else {
            // INVISIBLE rather than GONE keeps the subtitle's space, so rows with and without a
            // last-played entry keep the same layout.
            holder.subTitle.setVisibility(View.INVISIBLE);
        }

        // Rounding happens before the range checks, so 99.6 becomes 100 and shows finished, 0.4
        // becomes 0 and shows not started, and 42.5 becomes 43.
        long progress = Math.round(record.progress);
        if (progress >= 100) {
            holder.bottom.setText("已学完");
        } else if (progress <= 0) {
            holder.bottom.setText("未学习");
        } else {
            // The doubled percent sign prints a literal "%", so 43 yields "已学习 43%".
            holder.bottom.setText(String.format(Locale.getDefault(), "已学习 %d%%", progress));
        }

        Glide.with(activity)
                .load(record.cover)
                .into(holder.cover);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
                intent.putExtra("courseId", record.courseId);
                // Without an activity the tap does nothing instead of starting the intent.
                if (activity != null) {
                    activity.startActivity(intent);
                }
            }
        });

        // The type icon is hidden on every bind.
        holder.typeIcon.setVisibility(View.GONE);
    }
}
