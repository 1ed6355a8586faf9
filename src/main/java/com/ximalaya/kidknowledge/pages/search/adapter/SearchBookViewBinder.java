/*
 * Binds search result rows for books and courses into a RecyclerView through the multitype binder
 * callbacks. Holder creation inflates item_search_book by passing a SearchBookInflateClosure to
 * LayoutInflaterAgent.aroundInflate, and the agent can run the real inflate via inflateBookView.
 * The static join point that describes that call is built when the class loads, before any holder
 * exists. Binding decodes the row's JSON payload with Gson, as SearchBookBean when type is 2 and
 * as SearchCourseBean otherwise. It then fills the holder, using the inherited keywords to
 * highlight matches, and blanks the row if decoding or binding fails.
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
import com.google.gson.Gson;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.book.search.SearchBookBean;
import com.ximalaya.kidknowledge.bean.book.search.SearchListBookBean;
import com.ximalaya.kidknowledge.bean.course.search.SearchCourseBean;
import com.ximalaya.kidknowledge.databinding.BindingAdapters;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class SearchBookViewBinder extends BaseSearchBinder {

    /**
     * Used for keyword highlighting, resources and Glide, so image loads follow this activity's
     * lifecycle.
     */
    private Activity activity;
    /**
     * One Gson instance is reused for every bind, because each row's item payload is decoded again
     * each time it is bound.
     */
    Gson gson = new Gson();

    public SearchBookViewBinder(Activity activity) {
        this.activity = activity;
    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createBookViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        this.bindBookViewHolder((SearchBookViewHolder) holder, (SearchListBookBean) item);
    }

    @NonNull
    protected SearchBookViewHolder createBookViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // The inflate arguments go into a closure with a matching JoinPoint, not into a direct
            // inflate call: the layout item_search_book, the parent, and attachToRoot false.
            // LayoutInflaterAgent.aroundInflate then gets the chance to run the closure.
            // attachToRoot must stay false because RecyclerView attaches item views itself. The
            // flag value passed to linkClosureAndJoinPoint is used as it stands.
            View view = (View) LayoutInflaterAgent.getInstance().aroundInflate((new SearchBookInflateClosure(new Object[]{this, inflater, Conversions.intObject(R.layout.item_search_book), parent, Conversions.booleanObject(false), Factory.makeJP(inflateJoinPoint, this, inflater, new Object[]{Conversions.intObject(R.layout.item_search_book), parent, Conversions.booleanObject(false)})})).linkClosureAndJoinPoint(4112));
            return new SearchBookViewHolder(view);
        } catch (Throwable throwable) {
            // Any throwable from the agent, checked or not, is rethrown unchanged. sneakyThrow
            // never returns, so the throw statement only ends the method without a value.
            throw sneakyThrow(throwable);
        }
    }

    protected void bindBookViewHolder(@NonNull SearchBookViewHolder holder, @NonNull SearchListBookBean item) {
        // The base binder's bind runs first, before this row's own fields are set.
        super.onBindViewHolder(holder,item);
        try{
            // A type of 2 is treated as a book. Any other value is decoded as a course, so a
            // payload of the wrong shape either throws or yields a bean with empty fields.
            if (item.type == 2) {

                SearchBookBean itemBook = gson.fromJson(item.item, SearchBookBean.class);
                // The title goes to highlightAllSpans as a mutable SpannableStringBuilder,
                // together with the current search keywords.
                holder.titleView.setText(KidUtils.highlightAllSpans(activity,keywords,new SpannableStringBuilder(itemBook.title)));

                // Holders are recycled, so the subtitle's visibility is set on both branches.
                // Otherwise a VISIBLE or GONE state left by an earlier row would carry over.
                if(!TextUtils.isEmpty(itemBook.searchContext)){
                    holder.subTitleView.setVisibility(View.VISIBLE);
                    holder.subTitleView.setText(KidUtils.highlightKeywords(activity,keywords,itemBook.searchContext));
                }else {
                    holder.subTitleView.setVisibility(View.GONE);
                }

                // Play-count formatting also receives the row type, so books and courses can be
                // formatted differently.
                BindingAdapters.setPlayCountText(holder.playCountView,itemBook.playCount,item.type);
                // The duration is read as seconds and prefixed with the label "时长" (duration).
                holder.durationView.setText("时长 " + TextFormatUtils.formatDuration(itemBook.duration, TimeUnit.SECONDS));
                // Books use midCover, and the background_c9 color shows while the image loads.
                Glide.with(activity).load(itemBook.midCover).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.background_c9)).into(holder.coverView);
                // Book rows show icon_time, and course rows in the else branch show icon_sound.
                holder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_time));

            } else {

                SearchCourseBean itemCourseBook = gson.fromJson(item.item, SearchCourseBean.class);
                holder.titleView.setText(KidUtils.highlightAllSpans(activity,keywords,new SpannableStringBuilder(itemCourseBook.title)));
                if(!TextUtils.isEmpty(itemCourseBook.searchContext)){
                    holder.subTitleView.setVisibility(View.VISIBLE);
                    holder.subTitleView.setText(KidUtils.highlightKeywords(activity,keywords,itemCourseBook.searchContext));
                }else {
                    holder.subTitleView.setVisibility(View.GONE);
                }
                // When every episode is out, the row shows "共N集" (N episodes in total); otherwise
                // it shows "更新至N集" (updated to episode N). For example, totalCount 20 and
                // updateCount 12 give "更新至12集".
                if ((itemCourseBook.totalCount == itemCourseBook.updateCount)) {
                    holder.durationView.setText("共" + itemCourseBook.updateCount + "集");
                } else {
                    holder.durationView.setText("更新至" + itemCourseBook.updateCount + "集");
                }
                BindingAdapters.setPlayCountText(holder.playCountView,itemCourseBook.playCount,item.type);
                holder.iconView.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_sound));
                // Course rows load rectCover, while book rows load midCover.
                Glide.with(activity).load(itemCourseBook.rectCover)
                        .apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.background_c9)).into(holder.coverView);
            }
        }catch (Exception e){
            // Any decode or bind failure is printed and swallowed, so it never reaches
            // RecyclerView. The row's views are then cleared so no earlier row's data stays.
            e.printStackTrace();
            holder.titleView.setText("");
            holder.subTitleView.setVisibility(View.GONE);
            holder.durationView.setText("");
            holder.playCountView.setText("");
            Glide.with(activity).clear(holder.coverView);
        }

    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the unchecked cast lets a checked
        // throwable escape without a throws clause. The declared return type is never actually
        // produced.
        throw (T) thrown;
    }

    /**
     * Caches the row's child views, looked up once per inflated view. findViewById returns null
     * for any id that item_search_book lacks.
     */
    public static class SearchBookViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        public ImageView coverView;
        @NonNull
        public TextView titleView;
        public TextView subTitleView;
        public TextView durationView;
        public View dividerView;
        public ImageView iconView;
        public TextView playCountView;

        public SearchBookViewHolder(@NonNull View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_cover);
            titleView = itemView.findViewById(R.id.tv_title);
            subTitleView = itemView.findViewById(R.id.tv_sub_title);
            durationView = itemView.findViewById(R.id.tv_duration);
            dividerView = itemView.findViewById(R.id.divider_bottom);
            iconView = itemView.findViewById(R.id.icon_temp);
            playCountView = itemView.findViewById(R.id.tv_play_count);
        }
    }

    /**
     * Static description of the inflate call, passed to Factory.makeJP each time a holder is
     * created.
     */
    private static JoinPoint.StaticPart inflateJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SearchBookViewBinder.java", SearchBookViewBinder.class);
        // The signature strings describe LayoutInflater.inflate(int, ViewGroup, boolean) returning
        // View. The trailing number is passed as it stands.
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 44);
    }

    /**
     * This performs the actual inflate when the closure runs. Only the three inflate arguments are
     * used.
     */
    static final View inflateBookView(SearchBookViewBinder binder, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }
}
