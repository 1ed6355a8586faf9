/*
 * Binds a course item into a RecyclerView row, built directly on MultiType's ItemViewBinder.
 * onCreateViewHolder inflates item_train_course into a CourseViewHolder. onBindViewHolder casts
 * the item to CourseBean and calls bindCourse, which fills text, progress label, status icon, play
 * count and cover, sizes the cover by bizType, and sets a click that opens the course album. The
 * Activity from the constructor is used for Glide, dp conversion and starting the album screen.
 */
package com.ximalaya.kidknowledge.pages.train.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.databinding.BindingAdapters;
import com.ximalaya.kidknowledge.utils.DpConverter;

import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

public class TrainCourseViewBinder extends ItemViewBinder {

    private Activity activity;

    public TrainCourseViewBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    protected CourseViewHolder createCourseViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.item_train_course, parent, false);
        return new CourseViewHolder(itemView);
    }

    protected void bindCourse(@NonNull CourseViewHolder holder, @NonNull CourseBean coureBean) {
        if (coureBean.shelfStatus != 1) {
            holder.statusIcon.setVisibility(View.VISIBLE);
        } else {
            holder.statusIcon.setVisibility(View.GONE);
        }
        // The listener is replaced on every bind and captures this call's bean, so a recycled row
        // opens the course it currently shows.
        holder.itemView.setOnClickListener(v -> {
            openCourseAlbum(coureBean,v);
        });
        holder.titleText.setText(coureBean.title);
        holder.subTitleText.setText(coureBean.subTitle);
        String courseProgressText = "";
        // Progress of 0 or below reads 未学习 and exactly 100 reads 已学完. Every other value goes
        // through the format below, where the int cast truncates, so 45.7 shows 已学习 45%.
        if (coureBean.progress > 0) {
            if (coureBean.progress == 100) {
                courseProgressText = "已学完";
            } else {
                // %% writes a literal percent sign after the number.
                courseProgressText = String.format(Locale.getDefault(),"已学习 %d%%", ((int) coureBean.progress));
            }
        } else {
            courseProgressText = "未学习";
        }

        holder.progressText.setText(courseProgressText);

        // bizType 1 loads smallCover and any other bizType loads rectCover; the placeholder is a
        // plain colour.
        Glide.with(activity).load(coureBean.bizType != 1 ? coureBean.rectCover : coureBean.smallCover)
                .apply(RequestOptions.placeholderOf(R.color.background_c9))
                .into(holder.coverImage);

        BindingAdapters.setPlayCountText(holder.playCountText, coureBean.playCount, 1);

        // The cover size is set on every bind because a recycled row may have held the other
        // bizType. Non-1 types get a 72 by 97 dp frame and type 1 gets a 72 dp square.
        if(coureBean.bizType != 1) {
            ViewGroup.LayoutParams layoutParams = holder.coverImage.getLayoutParams();
            layoutParams.height = DpConverter.INSTANCE.dpToPxRounded(activity, 97);
            layoutParams.width = DpConverter.INSTANCE.dpToPxRounded(activity, 72);
            holder.coverImage.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = holder.coverImage.getLayoutParams();
            int height = DpConverter.INSTANCE.dpToPxRounded(activity, 72);
            layoutParams.height = height;
            layoutParams.width = height;
            holder.coverImage.setLayoutParams(layoutParams);
        }
    }

    private void openCourseAlbum(CourseBean course,View view) {
        // Opens the course album through an implicit intent on the bily scheme, carrying only
        // courseId. If no activity handles that URI, startActivity throws
        // ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
        intent.putExtra("courseId", course.courseId);
        activity.startActivity(intent);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createCourseViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder vh, @NonNull Object content) {
        // Only CourseBean items may be routed here, otherwise this cast fails.
        CourseBean course = (CourseBean)content;
        bindCourse((CourseViewHolder)vh, course);
    }


    //************************************************* ViewHolder Begin

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public ImageView statusIcon;
        public ImageView coverImage;
        public TextView titleText;
        public TextView subTitleText, progressText;
        public TextView playCountText;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);

            statusIcon = itemView.findViewById(R.id.iv_status);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleText = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            progressText = itemView.findViewById(R.id.tv_study_progress);
            subTitleText = itemView.findViewById(R.id.tv_sub_title);
            playCountText = itemView.findViewById(R.id.tv_play_count);
        }
    }
}
