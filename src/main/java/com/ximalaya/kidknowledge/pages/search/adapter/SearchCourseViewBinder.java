/*
 * Binds course search results, already decoded as SearchListCourseBean, into RecyclerView rows.
 * Holders come from item_search_course, inflated by passing a SearchCourseInflateClosure to
 * LayoutInflaterAgent.aroundInflate, with the join point built at class load. Binding fills the
 * highlighted title, the subtitle, the episode label and the play count. It then loads a cover and
 * sizes it by bizType, so each recycled row is resized to fit its own item.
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
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.course.search.SearchListCourseBean;
import com.ximalaya.kidknowledge.databinding.BindingAdapters;
import com.ximalaya.kidknowledge.utils.DpConverter;
import com.ximalaya.kidknowledge.utils.KidUtils;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class SearchCourseViewBinder extends BaseSearchBinder {

    /**
     * Used for highlighting, for Glide loads and for dp-to-pixel conversion.
     */
    private Context context;

    public SearchCourseViewBinder(Context context) {
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createCourseViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The item must be a SearchListCourseBean, or this cast throws.
        this.bindCourseViewHolder((SearchCourseViewHolder) holder, (SearchListCourseBean) item);
    }

    protected SearchCourseViewHolder createCourseViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // attachToRoot stays false so that RecyclerView, not the inflater, attaches the row.
            View view = (View) LayoutInflaterAgent.getInstance().aroundInflate((new SearchCourseInflateClosure(new Object[]{this, inflater, Conversions.intObject(R.layout.item_search_course), parent, Conversions.booleanObject(false), Factory.makeJP(inflateJoinPoint, this, inflater, new Object[]{Conversions.intObject(R.layout.item_search_course), parent, Conversions.booleanObject(false)})})).linkClosureAndJoinPoint(4112));
            return new SearchCourseViewHolder(view);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }


    protected void bindCourseViewHolder(@NonNull SearchCourseViewHolder holder, @NonNull SearchListCourseBean item) {
        // The base binder's bind runs before the course fields are filled.
        super.onBindViewHolder(holder, item);

        holder.titleView.setText(KidUtils.highlightAllSpans(context,keywords, new SpannableStringBuilder(item.item.title)));

        // Visibility is decided by subTitle, while the text shown is the highlighted
        // searchContext.
        if (!TextUtils.isEmpty(item.item.subTitle)) {
            holder.subTitleView.setVisibility(View.VISIBLE);
            holder.subTitleView.setText(KidUtils.highlightKeywords(context,keywords,item.item.searchContext));
        } else {
            holder.subTitleView.setVisibility(View.GONE);
        }
        // A non-empty simpleIntro also makes the subtitle visible, overriding a GONE from the step
        // above. So the subtitle is hidden only when both subTitle and simpleIntro are empty.
        if (!TextUtils.isEmpty(item.item.simpleIntro)) {
            holder.subTitleView.setVisibility(View.VISIBLE);
            holder.subTitleView.setText(KidUtils.highlightKeywords(context,keywords,item.item.searchContext));
        }

        // For example, totalCount 10 with updateCount 10 shows "共10集" (10 episodes in total), and
        // updateCount 6 shows "更新至6集" (updated to episode 6).
        if ((item.item.totalCount == item.item.updateCount)) {
            holder.updateCountView.setText("共" + item.item.updateCount + "集");
        } else {
            holder.updateCountView.setText("更新至" + item.item.updateCount + "集");
        }

        if(item.item!=null){
            BindingAdapters.setPlayCountText(holder.playCountView,item.item.playCount,item.type);
        }

        // A bizType of 1 loads smallCover, and every other value loads rectCover.
        Glide.with(context).load(item.item.bizType!=1 ?item.item.rectCover:item.item.smallCover).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.background_c9)).into(holder.coverView);

        // Both branches set the size on every bind, because a recycled holder may keep the size
        // set for a different bizType. A bizType other than 1 gets a 72dp-wide, 97dp-tall cover,
        // and bizType 1 gets a 72dp square.
        if(item.item.bizType!=1){
            ViewGroup.LayoutParams layoutParams = holder.coverView.getLayoutParams();
            // dp values are converted to pixels for the current screen; at a density of 2.0, for
            // example, 97dp becomes 194 px.
            layoutParams.height = DpConverter.INSTANCE.dpToPxRounded(context, 97);
            layoutParams.width = DpConverter.INSTANCE.dpToPxRounded(context, 72);
            holder.coverView.setLayoutParams(layoutParams);
        }else{
            ViewGroup.LayoutParams layoutParams = holder.coverView.getLayoutParams();
            layoutParams.height = layoutParams.width = DpConverter.INSTANCE.dpToPxRounded(context, 72);
            holder.coverView.setLayoutParams(layoutParams);
        }

    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * Caches the child views of item_search_course, looked up once per inflated view.
     */
    public static class SearchCourseViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public TextView titleView;
        public TextView subTitleView;
        public TextView updateCountView;
        public ImageView iconView;
        public TextView playCountView;

        public SearchCourseViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            subTitleView = itemView.findViewById(R.id.tv_sub_title);
            updateCountView = itemView.findViewById(R.id.tv_update_count);
            iconView = itemView.findViewById(R.id.icon_sound);
            playCountView = itemView.findViewById(R.id.tv_play_count);
        }
    }

    private static JoinPoint.StaticPart inflateJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SearchCourseViewBinder.java", SearchCourseViewBinder.class);
        // Describes the LayoutInflater.inflate(int, ViewGroup, boolean) call for the join point.
        // The trailing number is passed as it stands.
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 42);
    }

    /**
     * The closure's run lands here, and only the resource, root and attach flag are used.
     */
    static final View inflateCourseView(SearchCourseViewBinder binder, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }
}
