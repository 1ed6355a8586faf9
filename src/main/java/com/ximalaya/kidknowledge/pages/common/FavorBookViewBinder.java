/*
 * Binds a BookBean into the shared liked-item row: the title always, the duration only when it is
 * positive, and a progress label from the rounded percentage. The activity passed to the
 * constructor is used to load the play icon.
 */
package com.ximalaya.kidknowledge.pages.common;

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
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A liked book in 我的喜欢, drawn in the same row as a liked lesson: title, duration and how much of it was heard.
 */
public class FavorBookViewBinder extends BaseItemViewBinder<BookBean, FavorBookViewBinder.FavorBookViewHolder> {

    private final FragmentActivity activity;

    public FavorBookViewBinder(FragmentActivity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    protected FavorBookViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup container) {
        return new FavorBookViewHolder(layoutInflater.inflate(R.layout.item_favor, container, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull FavorBookViewHolder holder, @NonNull BookBean book) {
        super.onBindViewHolder(holder, book);
        holder.titleView.setText(book.title);
        // A duration of 0 or less hides the duration text instead of showing zero.
        if (book.duration > 0) {
            holder.durationView.setVisibility(View.VISIBLE);
            // The duration is read as seconds, as the format call is told.
            holder.durationView.setText("时长" + TextFormatUtils.formatDuration(book.duration, TimeUnit.SECONDS));
        } else {
            holder.durationView.setVisibility(View.GONE);
        }
        // Progress is rounded to the nearest whole percent first, so 99.5 counts as finished and
        // 0.4 shows nothing.
        int progress = (int) Math.round(book.progress);
        // Only exactly 100 after rounding shows the finished text; a value above 100 uses the
        // percentage form.
        if (progress == 100) {
            holder.progressView.setText("已学完");
        } else {
            // Below 1 percent the label is cleared; otherwise, e.g., 42.6 becomes "已学习43%", where
            // %% gives a literal percent sign.
            holder.progressView.setText(progress < 1 ? "" : String.format(Locale.getDefault(), "已学习%d%%", progress));
        }
        // The icon is loaded on every bind through a request manager tied to the activity.
        Glide.with(activity).load(R.drawable.icon_learn_play_line_color333333).into(holder.playIcon);
    }

    public static class FavorBookViewHolder extends RecyclerView.ViewHolder {
        final ImageView playIcon;
        final TextView titleView;
        final TextView durationView;
        final TextView progressView;

        public FavorBookViewHolder(@NonNull View itemView) {
            super(itemView);
            playIcon = itemView.findViewById(R.id.tv_ic_play);
            titleView = itemView.findViewById(R.id.tv_title);
            durationView = itemView.findViewById(R.id.tv_duration);
            progressView = itemView.findViewById(R.id.tv_study_progress);
        }
    }
}
