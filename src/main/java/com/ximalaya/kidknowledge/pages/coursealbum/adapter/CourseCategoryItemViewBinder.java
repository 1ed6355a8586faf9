/*
 * Binds chapter rows (ChapterBean) in a multitype RecyclerView list, showing the chapter name and
 * hiding the top divider on the adapter's first row. Creating a row does not call
 * LayoutInflater.inflate directly. inflateViewHolder packs the call's arguments and a join point
 * into a CourseCategoryInflater and hands it to LayoutInflaterAgent.aroundInflate, which runs the
 * real inflate through inflateItemView when it proceeds. The static join point description is
 * built once, at class initialization, before any row can be created.
 */
package com.ximalaya.kidknowledge.pages.coursealbum.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.Chapter.ChapterBean;

import me.drakeet.multitype.ItemViewBinder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 目录
 */
public class CourseCategoryItemViewBinder extends ItemViewBinder<ChapterBean, RecyclerView.ViewHolder> {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull ChapterBean catalog) {
        bindChapter((ViewHolder) holder, catalog);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    @NonNull
    protected ViewHolder inflateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Anything the agent throws, checked or not, leaves through rethrow as the same object,
        // without wrapping.
        try {
            // inflate 调用交给 LayoutInflaterAgent 切面处理
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.item_chapter), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // CourseCategoryInflater.run reads this array by index, so its order must not change.
            // The join point carries the same layout, parent and attach flag, so the agent sees
            // the arguments the real inflate will use.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.item_chapter), parent,
                    Conversions.booleanObject(false), joinPoint};
            // The result is cast to View. With attachToRoot false, inflate returns the row
            // unattached and RecyclerView adds it to parent itself.
            View content = (View) agent.aroundInflate(new CourseCategoryInflater(state).linkClosureAndJoinPoint(4112));
            return new ViewHolder(content);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    protected void bindChapter(@NonNull CourseCategoryItemViewBinder.ViewHolder holder, @NonNull ChapterBean item) {
        // The position is in the whole adapter list, so only a chapter that is the adapter's very
        // first item hides its top divider. INVISIBLE rather than GONE keeps the divider's space
        // in the layout.
        if (getPosition(holder) == 0) {
            holder.topDividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.topDividerView.setVisibility(View.VISIBLE);
        }

        holder.nameView.setText(item.name);
    }

    /**
     * Looks up the row's views once at creation, so every later bind reuses them without
     * searching.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public View topDividerView;
        public View bottomDividerView;


        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            topDividerView = itemView.findViewById(R.id.v_top_divider);
            bottomDividerView = itemView.findViewById(R.id.v_bottom_divider);
        }
    }


    /**
     * This null initializer appears before the static block, so it runs first and the block's
     * value is the one kept.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;

    static {
        initJoinPoints();
    }

    // 切面放行后执行的原始 inflate 调用
    static final View inflateItemView(CourseCategoryItemViewBinder courseAlbumViewBinder, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("CourseCategoryItemViewBinder.java", CourseCategoryItemViewBinder.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 24);
    }

    // 不声明地抛出切面可能抛出的受检异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
