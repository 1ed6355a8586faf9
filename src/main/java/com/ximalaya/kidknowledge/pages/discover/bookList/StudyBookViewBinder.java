/*
 * Binds a BookBean to one book row of a study list. onCreateViewHolder inflates the row layout
 * through LayoutInflaterAgent's around hook, and onBindViewHolder fills the title, lecturer,
 * duration, subtitle, progress and cover. For inflation, onCreateViewHolder builds a join point
 * from the static part set up in the static initializer and hands a StudyBookInflateClosure to
 * aroundInflate; the closure calls back into inflateItem. The progress label only shows when the
 * activity has marked the book's subStudylist as 1.
 */
package com.ximalaya.kidknowledge.pages.discover.bookList;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class StudyBookViewBinder extends BaseItemViewBinder<BookBean, StudyBookViewBinder.StudyBookViewHolder> {

    @NonNull
    private Activity activity;

    public StudyBookViewBinder(@NonNull Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onBindViewHolder(@NonNull StudyBookViewHolder holder, @NonNull BookBean item) {
        super.onBindViewHolder(holder, item);
        holder.title.setText(item.title);
        holder.lecturer.setText(item.lecturer + " 领读");
        // item.duration is read as seconds by formatDuration.
        holder.duration.setText(new StringBuilder("时长 ").append(TextFormatUtils.formatDuration(item.duration, TimeUnit.SECONDS)).toString());
        holder.subTitle.setText(item.subTitle);
        holder.divider.setVisibility(isLastItem(holder) ?  View.VISIBLE : View.GONE);
        if(item.subStudylist == 1) {
            holder.progress.setVisibility(View.VISIBLE);
            // The value is narrowed to int. Only 0 and 100 get the fixed labels; any other
            // positive value, including one above 100, gets a percentage, so 42 shows as "已学习 42%"
            // (%% prints a literal percent sign). A negative value sets no text.
            int progress = (int) item.progress;
            if(progress == 0) {
                holder.progress.setText("未学习");
            }else if(progress == 100) {
                holder.progress.setText("已学完");
            }else if(progress > 0) {
                holder.progress.setText(String.format(Locale.getDefault(), "已学习 %d%%", progress));
            }
        }else {
            holder.progress.setVisibility(View.GONE);
        }

        // The placeholder colour shows until Glide has loaded smallCover.
        Glide.with(activity).load(item.smallCover).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.color.color_E3E4E4)).into(holder.cover);
    }

    /**
     * True when the holder's position equals the adapter's last index; with 5 items, only position
     * 4 matches.
     */
    private boolean isLastItem(@NonNull StudyBookViewHolder holder) {
        return getPosition(holder) ==  (getAdapter().getItemCount() - 1);
    }

    @NonNull
    @Override
    protected StudyBookViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // Builds the runtime join point for the inflate call from the static inflateJoinPoint.
            // The binder is the caller, the inflater is the target, and the layout id, parent and
            // false are the arguments.
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater, new Object[]{Conversions.intObject(R.layout.item_study_book), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // The closure carries the same values as the join point; running it reaches
            // inflateItem, and aroundInflate's result is cast to the row View.
            View root = (View) agent.aroundInflate(
                    new StudyBookInflateClosure(new Object[]{this, inflater, Conversions.intObject(R.layout.item_study_book), parent, Conversions.booleanObject(false), joinPoint}).linkClosureAndJoinPoint(4112));
            return new StudyBookViewHolder(root);
        } catch (Throwable throwable) {
            // aroundInflate can throw any Throwable; rethrow passes it on unchanged as an
            // unchecked throw, so this method needs no throws clause.
            throw rethrow(throwable);
        }
    }

    /**
     * Does the real inflation with attachToRoot false, so RecyclerView attaches the row itself;
     * only inflater, layoutId, parent and attachToRoot affect the result.
     */
    static final View inflateItem(StudyBookViewBinder binder, LayoutInflater inflater, int layoutId, ViewGroup parent, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, parent, attachToRoot);
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Looks up each child view once by id when the holder is created, so binding does no further
     * lookups.
     */
    public static final class StudyBookViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public AppCompatImageView cover;
        public TextView title;
        public TextView lecturer;
        public TextView duration;
        public TextView subTitle;
        public View divider;

        public TextView progress;

        public StudyBookViewHolder(View view) {
            super(view);
            rootView = view;
            cover = view.findViewById(R.id.iv_cover);
            title = view.findViewById(R.id.tv_title);
            lecturer = view.findViewById(R.id.tv_lecturer);
            duration = view.findViewById(R.id.tv_duration);
            subTitle = view.findViewById(R.id.tv_sub_title);
            divider = view.findViewById(R.id.divider_bottom);

            progress = view.findViewById(R.id.tvProgress);
        }
    }

    /**
     * Shared by all instances; assigned by the static initializer before the class can be used.
     */
    private static JoinPoint.StaticPart inflateJoinPoint;

    private static void initJoinPoints() {
        Factory factory = new Factory("StudyBookViewBinder.java", StudyBookViewBinder.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 70);
    }

    static {
        // Runs at class load, so inflateJoinPoint is set before the first onCreateViewHolder reads
        // it.
        initJoinPoints();
    }


}
