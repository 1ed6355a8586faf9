/*
 * Binds a course row of the search results from a SearchListCourseBean whose item field is the
 * course. The row is styled by whether it is last in its group. The title and a snippet are
 * highlighted with the base class keyword array, and the episode count, play count and cover are
 * filled in. Cover source and size depend on bizType: 1 uses the small cover in a square, any
 * other value the rect cover in a taller frame.
 */
package com.ximalaya.kidknowledge.pages.search.adapter;

import android.content.Context;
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
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.course.search.SearchListCourseBean;
import com.ximalaya.kidknowledge.databinding.BindingAdapters;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.kidknowledge.utils.DpConverter;

public class SearchAllCourseViewBinder extends BaseSearchBinder<SearchListCourseBean, SearchAllCourseViewBinder.CourseViewHolder> {
    /**
     * Context used for highlighted spans and Glide loads.
     */
    private Context context;


    public SearchAllCourseViewBinder(Context context) {
        this.context = context;
    }

    @Override
    protected CourseViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_search_all_course, parent, false);
        return new CourseViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull CourseViewHolder holder, @NonNull SearchListCourseBean item) {
        super.onBindViewHolder(holder, item);
        // Recycled rows need the background and divider reset on every bind; the last row gets
        // rounded bottom corners and a hidden divider.
        holder.itemView.setBackgroundResource(item.isLast() ? R.drawable.background_round12_bottom_white : R.color.white);
        holder.dividerView.setVisibility(item.isLast() ? View.INVISIBLE : View.VISIBLE);
        holder.title.setText(KidUtils.highlightAllSpans(context,keywords,new SpannableStringBuilder(item.item.title)));
        // The snippet line is shown when subTitle or simpleIntro is non-empty, and in both cases
        // its text is the highlighted searchContext. If both are empty the line stays hidden.
        if (!TextUtils.isEmpty(item.item.subTitle)) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(KidUtils.highlightKeywords(context,keywords,item.item.searchContext));
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.item.simpleIntro)) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(KidUtils.highlightKeywords(context,keywords,item.item.searchContext));
        }


        // For example, totalCount 20 with updateCount 20 gives 共20集, and updateCount 12 gives
        // 更新至12集.
        if (item.item.totalCount == item.item.updateCount) {
            // 课程完更
            holder.updateCountText.setText("共" + item.item.updateCount + "集");
        } else {
            holder.updateCountText.setText("更新至" + item.item.updateCount + "集");
        }

        if (item.item != null) {
            // The book binder passes 2 here, but this binder passes the row's own type as the
            // third argument.
            BindingAdapters.setPlayCountText(holder.playCountText, item.item.playCount, item.type);
        }
        // bizType 1 loads smallCover and any other value rectCover, with a grey placeholder while
        // loading.
        Glide.with(context).load(item.item.bizType!=1?item.item.rectCover:item.item.smallCover).apply(RequestOptions.placeholderOf(R.color.background_c9)).into(holder.cover);
        // Size is set on every bind because a recycled row may carry the other shape. bizType 2
        // gives 72 dp wide by 97 dp tall and bizType 1 a 72 dp square, both rounded to whole
        // pixels.
        if(item.item.bizType!=1){
            ViewGroup.LayoutParams layoutParams = holder.cover.getLayoutParams();
            layoutParams.height=DpConverter.INSTANCE.dpToPxRounded(context, 97);
            layoutParams.width=DpConverter.INSTANCE.dpToPxRounded(context,72);
            holder.cover.setLayoutParams(layoutParams);
        }else{
            ViewGroup.LayoutParams layoutParams = holder.cover.getLayoutParams();
            layoutParams.height=layoutParams.width=DpConverter.INSTANCE.dpToPxRounded(context, 72);
            holder.cover.setLayoutParams(layoutParams);
        }
    }

    /**
     * Holds the row views, looked up once when the holder is created.
     */
    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView subTitle;
        public TextView updateCountText;
        public View dividerView;
        public TextView playCountText;


        public CourseViewHolder(@NonNull View inflate) {
            super(inflate);
            cover = inflate.findViewById(R.id.iv_cover);
            title = inflate.findViewById(R.id.tv_title);
            subTitle = inflate.findViewById(R.id.tv_sub_title);
            updateCountText = inflate.findViewById(R.id.tv_update_count);
            dividerView = inflate.findViewById(R.id.divider_bottom);
            playCountText = inflate.findViewById(R.id.tv_play_count);
        }

    }
}
