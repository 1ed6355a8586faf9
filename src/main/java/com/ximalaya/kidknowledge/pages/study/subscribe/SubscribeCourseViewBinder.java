/*
 * Binds recommended-course rows in a multitype list from a CourseBean, showing the media icon,
 * cover, titles, episode count, new badge and lecturer line. Tapping a row opens a course album
 * screen through a custom-scheme VIEW intent that carries the course id. The holder-creation and
 * binding hooks delegate to createItemHolder and bindItem.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.MediaType;
import com.ximalaya.kidknowledge.bean.course.CourseBean;

import me.drakeet.multitype.ItemViewBinder;

public class SubscribeCourseViewBinder extends ItemViewBinder<CourseBean, SubscribeCourseViewBinder.SubscribeCourseViewHolder> {

    private Activity activity;

    public SubscribeCourseViewBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    protected SubscribeCourseViewHolder createItemHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_reommend_course, parent, false);
        return new SubscribeCourseViewHolder(view);
    }

    protected void bindItem(@NonNull SubscribeCourseViewHolder holder, @NonNull final CourseBean course) {
        // Maps the course's media type to a drawable resource id, which Glide then loads like any
        // other model.
        int soundIconId = MediaType.Companion.getMediaTypeDrawableRes(course.mediaType);

        Glide.with(activity).load(soundIconId).into(holder.soundIcon);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds an implicit intent; the activity that handles the course_album URI reads
                // courseId from its extras.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("bily://course_album"));
                intent.putExtra("courseId", course.courseId);

                activity.startActivity(intent);
            }
        });

        // GONE frees the subtitle's space when the subtitle is null or empty, so the views below
        // move up.
        if (!TextUtils.isEmpty(course.subTitle)) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(course.subTitle);
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }
        // Equal counts mean the course is complete. With totalCount 20, an updateCount of 20 gives
        // "共20集" and an updateCount of 12 gives "更新至12集".
        if (course.totalCount == course.updateCount) {
            holder.updateCount.setText("共" + course.updateCount + "集");
        } else {
            holder.updateCount.setText("更新至" + course.updateCount + "集");
        }
        // Only the value 1 shows the badge; any other value hides it and frees its space.
        if (course.isNew == 1) {
            holder.isNew.setVisibility(View.VISIBLE);
        } else {
            holder.isNew.setVisibility(View.GONE);
        }
        holder.title.setText(course.title);
        // Adds the separator only when the intro is non-empty. Lecturer "X" with intro "Y" gives
        // "X | Y", while a null or empty intro gives just "X".
        holder.lecturerIntro.setText(course.lecturer + (course.lecturerIntro == null || course.lecturerIntro.isEmpty() ? "" : " | " + course.lecturerIntro));
        Glide.with(activity).load(course.smallCover).apply(RequestOptions.placeholderOf(R.color.color_E3E4E4)).into(holder.cover);
    }

    @Override
    protected void onBindViewHolder(@NonNull SubscribeCourseViewHolder holder, @NonNull final CourseBean item) {
        bindItem(holder, item);
    }

    @NonNull
    @Override
    protected SubscribeCourseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createItemHolder(inflater, parent);
    }

    /**
     * Caches the row's child views once per inflation so each bind avoids view lookups.
     */
    public static class SubscribeCourseViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView title;
        public TextView subTitle;
        public ImageView isNew;
        public TextView updateCount;
        public TextView lecturerIntro;
        public ImageView soundIcon;

        public SubscribeCourseViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
            subTitle = itemView.findViewById(R.id.tv_sub_title);
            isNew = itemView.findViewById(R.id.tv_status);
            updateCount = itemView.findViewById(R.id.tv_update_count);
            lecturerIntro = itemView.findViewById(R.id.tv_lecturer_intro);
            soundIcon = itemView.findViewById(R.id.icon_sound);
        }
    }
}
