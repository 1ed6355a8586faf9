/*
 * Binds each PlaybackRecord into a lesson row showing duration, size, learning progress and a play
 * icon, and highlights the row whose lesson id equals playingLessonId. A click marks that lesson
 * as playing; if the record is not already playing, it refreshes the clicked row and every playing
 * row, then opens the lesson. Offline, media type 22 plays through PlaybackHelper and other types
 * launch the video player route; online, the detail view's openLessonPlayer is called. Each click
 * ends with a full adapter refresh, and because playingLessonId is shared by all rows, the latest
 * click or setter call wins.
 */
package com.ximalaya.kidknowledge.pages.downloaddetail;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.storage.dao.PlaybackRecord;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 课程详情单课时View
 */

public class DownloadLessonItemViewBinder extends ItemViewBinder<PlaybackRecord, DownloadLessonItemViewBinder.LessonViewHolder> {

    private Activity activity;
    private Resources resources;
    /**
     * -1 means no row is highlighted; rows compare it with their record's real content id.
     */
    private long playingLessonId = -1;

    public void setPlayingLessonId(long playingLessonId) {
        this.playingLessonId = playingLessonId;
    }

    private DetailContract.View2 detailView;
    private OnItemClickListener playHelper;
    private androidx.collection.LongSparseArray<Integer> expandedPositions;
    private androidx.collection.LongSparseArray<Integer> selectedPositions;

    public DownloadLessonItemViewBinder(FragmentActivity activity, DetailContract.View2 detailView) {
        super();
        this.activity = activity;
        this.detailView = detailView;
    }

    @Override
    @NonNull
    protected LessonViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                  @NonNull ViewGroup parent) {
        final View itemView = inflater.inflate(R.layout.item_download_lesson, parent, false);
        // Captured from an inflated row, and bind reads it for title colors, so a holder must be
        // created before any bind.
        resources = itemView.getResources();
        return new LessonViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(@NonNull final LessonViewHolder holder, @NonNull final PlaybackRecord lesson) {

        if (lesson == null) {
            return;
        }

        int position = getPosition(holder);

        holder.durationView.setVisibility(View.VISIBLE);
        // getDuration() holds the lesson's duration in seconds (getMediaType() its media kind).
        holder.durationView.setText(String.format("时长 %s", TextFormatUtils.formatDuration(lesson.getRecord().getDuration(), TimeUnit.SECONDS)));
        // Playing rows get color_25B4FE and others color_333333; the block below then repaints a
        // playing row with main_c1.
        if(playingLessonId == lesson.getRecord().getRealContentId()) {
            holder.titleView.setTextColor(resources.getColor(R.color.color_25B4FE));
        }else{
            holder.titleView.setTextColor(resources.getColor(R.color.color_333333));
        }
        holder.sizeView.setText(TextFormatUtils.formatFileSize(lesson.getRecord().getTotalSize()));
        // The progress text comes from getPlayId(), formatted by formatProgress.
        holder.progressView.setText(formatProgress(lesson.getPlayId()));

        holder.titleView.setText(lesson.getRecord().getTitle());

        // The group content id serves as the course id and the real content id as the lesson id
        // for every launch below.
        final long courseId = lesson.getRecord().getGroupContentId();
        final long lessonId = lesson.getRecord().getRealContentId();

        if (lessonId == playingLessonId) {
            setPlayingLessonId(lessonId);
            Glide.with(activity).load(R.drawable.icon_like_audio).into(holder.playIconView);
            holder.titleView.setTextColor(resources.getColor(R.color.main_c1));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The row is highlighted before the playing check, so even a click on an already
                // playing record moves the highlight.
                setPlayingLessonId(lessonId);
                Glide.with(activity).load(R.drawable.icon_like_audio).into(holder.playIconView);
                holder.titleView.setTextColor(resources.getColor(R.color.main_c1));

                // Only a record that is not already playing starts navigation.
                if(!lesson.isRecordPlaying()){
                    notifyOtherItemsChanged(holder);

                    if (!NetworkType.isConnectTONetWork(MainApplication.getInstance())){

                        // Type 22 plays in place; every other type opens the videoplayer route
                        // with from 1002 and both ids.
                        if ((lesson.getRecord().getMediaType()==22)){

                            PlaybackHelper.playLesson(courseId,lessonId).subscribe();

                        }else{

                            Intent intent = new Intent(Intent.ACTION_VIEW);

                            String videoUrl = "videoplayer";

                            String url = "bily://" +videoUrl;

                            intent.putExtra("from", 1002);

                            intent.setData(Uri.parse(url));

                            intent.putExtra("courseId", courseId);

                            intent.putExtra("lessonId", lessonId);

                            activity.startActivity(intent);

                        }

                    } else if (detailView!=null){

                        detailView.openLessonPlayer(courseId,lessonId);

                    }

                }

                // A full refresh lets the previously highlighted row drop its highlight once
                // playingLessonId changes.
                getAdapter().notifyDataSetChanged();

            }
        });

        // This icon overrides any set above, based only on isRecordPlaying, and Glide is skipped
        // when the Activity is null or finishing.
        int resId = lesson.isRecordPlaying() ? R.drawable.icon_like_audio : R.drawable.icon_learn_play_line;

        if (activity != null && !activity.isFinishing()) {
            Glide.with(activity).load(resId).into(holder.playIconView);
        }
    }

    /**
     * 通知当前item及其他所有播放中的item
     */
    private void notifyOtherItemsChanged(@NonNull final LessonViewHolder holder){
        // Collects the clicked row's position first, then every other PlaybackRecord index whose
        // record is playing; e.g. clicking row 3 while row 1 plays notifies 3 then 1.
        MultiTypeAdapter adapter = getAdapter();
        List<?> items = adapter.getItems();
        int size = items.size();
        int itemPosition;
        List<Integer> notifyItemsChanged = new ArrayList<>();

        itemPosition = getPosition(holder);
        notifyItemsChanged.add(itemPosition);

        Object object;
        for (int i = 0; i < size; i++) {
            if (i != itemPosition){

                object = items.get(i);
                if (object instanceof PlaybackRecord && ((PlaybackRecord) object).isRecordPlaying()){
                    notifyItemsChanged.add(i);
                }

            }
        }

        for (Integer integer : notifyItemsChanged) {
            adapter.notifyItemChanged(integer);
        }

    }

    /**
     * Null or at most 0 gives "未学习", 100 or more gives "已学完", and e.g. 42 gives "已学习 42%".
     */
    private String formatProgress(@Nullable Integer process) {

        if (process == null || process <= 0) {
            return "未学习";
        } else if (process >= 100) {
            return "已学完";
        } else {
            return "已学习 " + process + "%";
        }
    }

    public static class LessonViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private TextView titleView;
        public TextView durationView;
        public TextView sizeView;
        public TextView progressView;
        public ImageView playIconView;

        public LessonViewHolder(@NonNull View itemView) {
            super(itemView);
            // The title id comes from the video SDK's R class, not this module's.
            titleView = (TextView) itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            durationView = (TextView) itemView.findViewById(R.id.tv_duration);
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);
            progressView = (TextView) itemView.findViewById(R.id.tv_study_progress);
            playIconView = (ImageView) itemView.findViewById(R.id.tv_ic_play);
        }
    }

    public void setPlayHelper(OnItemClickListener playHelper) {
        this.playHelper = playHelper;
    }

    public void setSelectedPositions(androidx.collection.LongSparseArray<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }
}
