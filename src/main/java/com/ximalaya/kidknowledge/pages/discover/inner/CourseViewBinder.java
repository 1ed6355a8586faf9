package com.ximalaya.kidknowledge.pages.discover.inner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e.g;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.MediaType;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;

import org.a.b.c_2;

/**
 * Binds CourseBean items to the item_good_course layout. The Activity is the image loader context.
 */
public class CourseViewBinder extends BaseItemViewBinder {

    private static c_2.b inflateJoinPoint = null;
    private Activity activity;

    static {
        initJoinPoints();
    }

    // 切面织入 inflate 调用所需的连接点
    private static void initJoinPoints() {
        org.a.c.b.e factory = new org.a.c.b.e("CourseViewBinder.java", CourseViewBinder.class);
        inflateJoinPoint = factory.a("method-call",
                factory.a("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 34);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindCourse((CourseViewHolder) holder, (CourseBean) item);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    public CourseViewBinder(Activity activity) {
        this.activity = activity;
    }

    /**
     * Plain inflate that CourseViewBinderInflateClosure calls back into. Its parameter order must
     * match the state array built in createViewHolder.
     */
    static final View inflateItem(CourseViewBinder binder, LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToRoot, c_2 joinPoint) {
        return inflater.inflate(layoutId, parent, attachToRoot);
    }

    @NonNull
    protected CourseViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // inflate 经由 LayoutInflaterAgent 切面执行
            c_2 joinPoint = org.a.c.b.e.a(inflateJoinPoint, this, inflater,
                    new Object[]{org.a.c.a.e.a(R.layout.item_good_course), parent, org.a.c.a.e.a(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // CourseViewBinderInflateClosure reads these slots in this order: binder, inflater,
            // layout id, parent, attachToRoot, join point.
            Object[] state = {this, inflater, org.a.c.a.e.a(R.layout.item_good_course), parent, org.a.c.a.e.a(false), joinPoint};
            View view = (View) agent.inflate(new CourseViewBinderInflateClosure(state).linkClosureAndJoinPoint(4112));
            CourseViewBinder.CourseViewHolder dataViewHolder = new CourseViewBinder.CourseViewHolder(view);
            return dataViewHolder;
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }


    protected void bindCourse(@NonNull final CourseViewBinder.CourseViewHolder holder,
                               @NonNull CourseBean item) {
        super.onBindViewHolder(holder, item);
        // Visibility is reset on every bind because holders are reused. An icon loads only when a
        // drawable is found (not -1), and mediaType 0 hides the icon again.
        holder.soundIcon.setVisibility(View.VISIBLE);
        int type = MediaType.Companion.getMediaTypeDrawableRes(item.mediaType);
        if (type != -1) {
            d_2.a(activity).b(Integer.valueOf(type)).a(holder.soundIcon);
        }

        if (item.mediaType == 0) {
            holder.soundIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.subTitle)){
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(item.subTitle);
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }
        // Equal total and update counts show the total-episodes text. Otherwise the updated-to
        // text shows the current update count.
        if (item.totalCount == item.updateCount){
            holder.updateCount.setText("共"+item.updateCount+"集");
        }else {
            holder.updateCount.setText("更新至"+item.updateCount+"集");
        }

        if (item.isNew == 1){
            holder.statusIcon.setVisibility(View.VISIBLE);
        }else {
            holder.statusIcon.setVisibility(View.GONE);
        }
        holder.title.setText(item.title);
        // The " | " separator and intro are added only when lecturerIntro is neither null nor
        // empty.
        holder.lecturerIntro.setText(item.lecturer+(item.lecturerIntro == null || item.lecturerIntro.isEmpty()?"":" | "+item.lecturerIntro));
        // The cover shows the placeholder color until the image arrives.
        d_2.a(activity)
                .b(item.smallCover)
                .a(g.a(R.color.imgPlaceHolder))
                .a(holder.cover);

    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView subTitle;
        public ImageView statusIcon;
        public TextView updateCount;
        public TextView lecturerIntro;
        public ImageView soundIcon;

        public CourseViewHolder(@NonNull View itemView) {
            super(itemView);
            cover  = itemView.findViewById(R.id.iv_cover);
            // The title id comes from the xmplaysdk.video R class, not this module's R. The item
            // layout must use that id.
            title = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            subTitle = itemView.findViewById(R.id.tv_sub_title);
            statusIcon = itemView.findViewById(R.id.tv_status);
            updateCount = itemView.findViewById(R.id.tv_update_count);
            lecturerIntro = itemView.findViewById(R.id.tv_lecturer_intro);
            soundIcon = itemView.findViewById(R.id.icon_sound);
        }

    }
}
