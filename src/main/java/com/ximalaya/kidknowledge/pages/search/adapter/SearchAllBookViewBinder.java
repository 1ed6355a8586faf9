/*
 * Binds one mixed search-result row, which is either a book or a course carried as JSON inside a
 * SearchListBookBean. onBindViewHolder first styles the row by whether it is last in its group. It
 * then checks item.type, parses the JSON with the shared Gson into the matching bean, and fills
 * the title, highlighted snippet, play count, duration or episode text, icon and cover. Keywords
 * are read at bind time, so they must be set through the base setters before rows bind.
 */
package com.ximalaya.kidknowledge.pages.search.adapter;

import android.app.Activity;
import android.text.SpannableStringBuilder;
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
import com.google.gson.Gson;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.book.search.SearchBookBean;
import com.ximalaya.kidknowledge.bean.book.search.SearchListBookBean;
import com.ximalaya.kidknowledge.bean.course.search.SearchCourseBean;
import com.ximalaya.kidknowledge.databinding.BindingAdapters;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.concurrent.TimeUnit;

public class SearchAllBookViewBinder extends BaseSearchBinder<SearchListBookBean, SearchAllBookViewBinder.BookViewHolder> {
    private Activity activity;
    /**
     * One Gson instance is reused on every bind to parse the row's JSON.
     */
    Gson gson = new Gson();


    /**
     * The activity serves as the context for highlighted spans, Glide loads and drawable lookups.
     */
    public SearchAllBookViewBinder(Activity activity) {
        this.activity = activity;
    }

    @Override
    @NonNull
    protected BookViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_search_all_book, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull BookViewHolder holder, @NonNull SearchListBookBean item) {
        super.onBindViewHolder(holder, item);
        // Any exception during binding, such as a JSON parse failure or the layout params cast, is
        // only printed. The row then keeps whatever values were set before the failure.
        try {
            // Rows are recycled, so background, divider and margin are reset on every bind. The
            // last row of a group gets rounded bottom corners, a hidden divider and a 16 dp bottom
            // margin. Every other row gets plain white, a visible divider and zero margin.
            holder.itemView.setBackgroundResource(item.isLast() ? R.drawable.background_round12_bottom_white : R.color.white);
            holder.bottomDivider.setVisibility(item.isLast() ? View.INVISIBLE : View.VISIBLE);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, DensityUtils.dpToPx(MainApplication.getInstance(), item.isLast() ? 16.0F : 0.0F));
            holder.itemView.setLayoutParams(layoutParams);
            // Type 2 means the JSON in item.item is a book; every other type is parsed as a
            // course.
            if (item.type == 2) {
                SearchBookBean book = gson.fromJson(item.item, SearchBookBean.class);
                // Every keyword is highlighted in the title. The snippet line is shown only when
                // searchContext is non-empty, and it is hidden otherwise so a recycled row does
                // not keep the old text.
                holder.title.setText(KidUtils.highlightAllSpans(activity,keywords,new SpannableStringBuilder(book.title)));
                if (!TextUtils.isEmpty(book.searchContext)) {
                    holder.subTitle.setVisibility(View.VISIBLE);
                    holder.subTitle.setText(KidUtils.highlightKeywords(activity,keywords,book.searchContext));
                } else {
                    holder.subTitle.setVisibility(View.GONE);
                }
                BindingAdapters.setPlayCountText(holder.playCountText, book.playCount, 2);
                // Book duration is given in seconds and shown after the 时长 prefix. Books show the
                // time icon and courses the sound icon in the same slot.
                holder.duration.setText("时长 " + TextFormatUtils.formatDuration(book.duration, TimeUnit.SECONDS));
                Glide.with(activity).load(book.midCover).apply(RequestOptions.placeholderOf(R.color.background_c9)).into(holder.cover);
                holder.tempIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_time));
            }else{
                SearchCourseBean courseBean = gson.fromJson(item.item, SearchCourseBean.class);
                holder.title.setText(KidUtils.highlightAllSpans(activity,keywords,new SpannableStringBuilder(courseBean.title)));
                if (!TextUtils.isEmpty(courseBean.searchContext)) {
                    holder.subTitle.setVisibility(View.VISIBLE);
                    holder.subTitle.setText(KidUtils.highlightKeywords(activity,keywords,courseBean.searchContext));
                } else {
                    holder.subTitle.setVisibility(View.GONE);
                }
                // A course whose update count equals its total is complete: totalCount 10 with
                // updateCount 10 gives 共10集, while updateCount 7 gives 更新至7集.
                if (courseBean.totalCount == courseBean.updateCount) {
                    holder.duration.setText("共" + courseBean.updateCount + "集");
                } else {
                    holder.duration.setText("更新至" + courseBean.updateCount + "集");
                }
                BindingAdapters.setPlayCountText(holder.playCountText, courseBean.playCount, 2);
                holder.tempIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_sound));
                // Courses load rectCover and books midCover, both with a grey placeholder colour
                // while loading.
                Glide.with(activity).load(courseBean.rectCover).apply(RequestOptions.placeholderOf(R.color.background_c9)).into(holder.cover);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Holds the row views so that binding does not repeat findViewById.
     */
    public static class BookViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        public ImageView cover;

        @NonNull
        public TextView title;

        public TextView playCountText;

        public TextView subTitle;

        public TextView duration;

        public View dividerView;
        public View bottomDivider;
        public ImageView tempIcon;


        public BookViewHolder(@NonNull View inflate) {
            super(inflate);
            cover = inflate.findViewById(R.id.iv_cover);
            title = inflate.findViewById(R.id.tv_title);
            subTitle = inflate.findViewById(R.id.tv_sub_title);
            duration = inflate.findViewById(R.id.tv_duration);
            // dividerView and bottomDivider both look up divider_bottom, so they refer to the same
            // view; only bottomDivider is changed during binding.
            dividerView = inflate.findViewById(R.id.divider_bottom);
            tempIcon = inflate.findViewById(R.id.icon_temp);
            bottomDivider = inflate.findViewById(R.id.divider_bottom);
            playCountText = inflate.findViewById(R.id.tv_play_count);
        }

    }
}
