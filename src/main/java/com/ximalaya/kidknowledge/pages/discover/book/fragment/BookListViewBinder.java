/*
 * Turns BookBean items into list rows. Creating a row inflates the item layout into a
 * BookListViewHolder, which looks up its views once. Binding fills in the new-item badge, title,
 * optional subtitle, lecturer and duration text, and loads the cover through Glide. The framework
 * hooks only cast and forward to the protected createHolder and bindHolder, which take the
 * concrete holder and item types.
 */
package com.ximalaya.kidknowledge.pages.discover.book.fragment;

import android.app.Activity;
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
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.concurrent.TimeUnit;

public class BookListViewBinder extends BaseItemViewBinder {
    private Activity activity;

    public BookListViewBinder(Activity activity){
        this.activity = activity;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
           // The casts depend on the adapter using this binder only for BookBean items and on
           // every holder coming from createHolder.
           bindHolder((BookListViewHolder)holder, (BookBean) item);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createHolder(inflater, parent);
    }

    @NonNull
    protected BookListViewHolder createHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View rv = inflater.inflate(R.layout.item_find_book_list, parent, false);
        return new BookListViewHolder(rv);
    }

    protected void bindHolder(@NonNull BookListViewHolder holder, @NonNull BookBean item) {
        // The base binder's work runs before the row's fields are filled.
        super.onBindViewHolder(holder, item);
        // Each view is set both ways because holders are reused for other books; only isNew equal
        // to 1 shows the badge.
        if(item.isNew == 1){
            holder.statusIcon.setVisibility(View.VISIBLE);
        }else {
            holder.statusIcon.setVisibility(View.GONE);
        }
        holder.title.setText(item.title);
        // Null and empty subtitles both hide the view.
        if (!TextUtils.isEmpty(item.subTitle)){
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(item.subTitle);
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }

        holder.title.setText(item.title);
        holder.lecturer.setText(item.lecturer +" 领读");
        // item.duration is read as seconds.
        holder.duration.setText("时长 "+TextFormatUtils.formatDuration(item.duration, TimeUnit.SECONDS));

        // Glide ties the request to the activity's lifecycle, and the grey placeholder colour
        // shows until the cover loads.
        Glide.with(activity)
                .load(item.midCover)
                .apply(RequestOptions.placeholderOf(R.color.color_E3E4E4))
                .into(holder.cover);
    }

    /**
     * Finds the row's views once per inflated layout; the fields are public so bindHolder can set
     * them directly.
     */
    public static class BookListViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        public ImageView cover;
        @NonNull
        public TextView title;
        public TextView subTitle;
        public TextView lecturer;
        public TextView duration;
        public View bottomDivider;
        public ImageView statusIcon;//更新状态图标

        public BookListViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            subTitle = itemView.findViewById(R.id.tv_sub_title);
            lecturer = itemView.findViewById(R.id.tv_lecturer_intro);
            duration = itemView.findViewById(R.id.tv_duration);
            bottomDivider = itemView.findViewById(R.id.divider_bottom);
            statusIcon = itemView.findViewById(R.id.tv_status);

        }
    }
}
