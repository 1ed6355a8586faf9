/*
 * Binds favourited lessons into RecyclerView rows. onCreateViewHolder inflates the item layout and
 * caches its Resources, and onBindViewHolder fills in the duration, title, play icon and a
 * study-progress label. The highlighted row is the one whose lesson id matches selectedLessonId,
 * which callers set through setSelectedLessonId. That id is only read while binding, so rows
 * change their look only when they are bound again. Binding reads the cached Resources, so it
 * relies on a view holder having been inflated first, which RecyclerView's create-then-bind order
 * provides.
 */
package com.ximalaya.kidknowledge.pages.common;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FavorLessonItemViewBinder extends BaseItemViewBinder<LessonBean, FavorLessonItemViewBinder.FavorLessonViewHolder> {

    private Activity activity;
    private Resources resources;
    /**
     * Starts at -1, so no row is highlighted until an id is set, unless a lesson's id is itself
     * -1.
     */
    private long selectedLessonId = -1;

    public FavorLessonItemViewBinder(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onBindViewHolder(@NonNull FavorLessonViewHolder viewHolder, @NonNull LessonBean lessonBean) {
        bindLesson(viewHolder, lessonBean);
    }

    @NonNull
    @Override
    protected FavorLessonViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup container) {
        return inflateViewHolder(layoutInflater, container);

    }

    /**
     * Only stores the id; rows already on screen keep their icon and colour until the adapter
     * binds them again.
     */
    public void setSelectedLessonId(long id) {
        selectedLessonId = id;
    }

    @NonNull
    protected FavorLessonViewHolder inflateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup container) {
        View itemView = layoutInflater.inflate(R.layout.item_favor, container, false);
        // Kept in a field because bindLesson reads colours from it and receives no Context of its
        // own; it is overwritten by each inflation.
        resources = itemView.getResources();
        FavorLessonViewHolder viewHolder = new FavorLessonViewHolder(itemView);
        return viewHolder;
    }

    protected void bindLesson(@NonNull FavorLessonViewHolder holder, @NonNull LessonBean lessonBean) {
        super.onBindViewHolder(holder, lessonBean);
        getPosition(holder);
        // Duration is formatted as seconds. Zero or negative hides the view, and both branches set
        // visibility so a recycled row never keeps a previous lesson's time.
        if (lessonBean.duration > 0) {
            holder.durationView.setVisibility(View.VISIBLE);
            String time = "时长" + TextFormatUtils.formatDuration(lessonBean.duration, TimeUnit.SECONDS);
            holder.durationView.setText(time);
        } else {
            holder.durationView.setVisibility(View.GONE);
        }

        //设置播放按钮
        if (selectedLessonId == lessonBean.lessonId) {
            Glide.with(MainApplication.getInstance())
                    .load(R.drawable.icon_like_audio)
                    .into(holder.playIcon);
            holder.titleView.setTextColor(resources.getColor(R.color.main_c1));
        } else {
            holder.titleView.setTextColor(resources.getColor(R.color.color_333333));
            Glide.with(MainApplication.getInstance())
                    .load(R.drawable.icon_learn_play_line_color333333)
                    .into(holder.playIcon);
        }


        //进度
        int progress = (int) Math.round(lessonBean.progress);
        // Progress is rounded to a whole percent before it is compared. For example, 99.6 becomes
        // 100 and shows the finished label, 42.5 becomes 43 and shows the percent text, and 0.4
        // becomes 0 and shows nothing.
        int dest = 100;
        if (progress == dest) {
            //学完
            holder.progressView.setText("已学完");
        } else {
            // Anything below 1 after rounding, including negative values, clears the label. Values
            // above 100 fall to the percent branch.
            if (progress < 1) {
                //未学
                holder.progressView.setText("");
            } else {
                //百分比
                holder.progressView.setText(String.format(Locale.getDefault(), "已学习%d%%", progress));
            }
        }
        holder.titleView.setText(lessonBean.title);


    }


    /**
     * Looks up the row's child views once by id, so binding does not search the view tree again.
     */
    public static class FavorLessonViewHolder extends RecyclerView.ViewHolder {
        private ImageView playIcon;
        @NonNull
        private TextView titleView;
        public ImageView downloadStatusView;
        public TextView durationView;
        public TextView progressView;

        public FavorLessonViewHolder(@NonNull View itemView) {
            super(itemView);
            playIcon = itemView.findViewById(R.id.tv_ic_play);
            titleView = itemView.findViewById(R.id.tv_title);
            durationView = itemView.findViewById(R.id.tv_duration);
            progressView = itemView.findViewById(R.id.tv_study_progress);
            downloadStatusView = itemView.findViewById(R.id.tv_download_status);

        }
    }
}
