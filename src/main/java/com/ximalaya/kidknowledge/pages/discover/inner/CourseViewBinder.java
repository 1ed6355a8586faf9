/*
 * Binds CourseBean items to course rows in a RecyclerView list. createViewHolder does not call
 * inflate directly: it builds an AspectJ join point and a closure, and passes both to
 * LayoutInflaterAgent.aroundInflate. When the agent proceeds, the closure calls inflateItem, which
 * performs the real inflate of item_good_course. bindCourse then fills the holder's cached views
 * with the media icon, subtitle, episode text, new badge, title, lecturer line and cover. Images
 * load through Glide using the activity given to the constructor.
 */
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.MediaType;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CourseViewBinder extends BaseItemViewBinder {

    /**
     * Built once by the static initializer. createViewHolder reads it each time it makes a
     * per-call join point.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;
    private Activity activity;

    static {
        // Runs when the class loads, so inflateJoinPoint is set before any view holder is created.
        initJoinPoints();
    }

    // 切面织入 inflate 调用所需的连接点
    private static void initJoinPoints() {
        Factory factory = new Factory("CourseViewBinder.java", CourseViewBinder.class);
        // Describes a call to LayoutInflater.inflate(int, ViewGroup, boolean) returning View, the
        // same call that inflateItem makes.
        inflateJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 34);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // Both casts rely on the adapter sending only CourseBean items and holders made by
        // createViewHolder. Anything else throws ClassCastException.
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
     * Performs the real inflate. CourseViewBinderInflateClosure calls it with the values it
     * unpacks from its state array.
     */
    static final View inflateItem(CourseViewBinder binder, LayoutInflater inflater, int layoutId, ViewGroup parent,
            boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, parent, attachToRoot);
    }

    @NonNull
    protected CourseViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Any Throwable from the agent or closure is rethrown unchanged through rethrow, without
        // being wrapped.
        try {
            // inflate 经由 LayoutInflaterAgent 切面执行
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.item_good_course), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // The order is binder, inflater, layout id, parent, attach flag, join point. It must
            // match the indexes that CourseViewBinderInflateClosure.run reads.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.item_good_course), parent, Conversions.booleanObject(false), joinPoint};
            // Whatever the agent returns is cast to View. With attachToRoot false, the row is not
            // added to the parent here; RecyclerView attaches it later.
            View view = (View) agent.aroundInflate(new CourseViewBinderInflateClosure(state).linkClosureAndJoinPoint(4112));
            return new CourseViewBinder.CourseViewHolder(view);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }


    protected void bindCourse(@NonNull final CourseViewBinder.CourseViewHolder holder,
                               @NonNull CourseBean item) {
        super.onBindViewHolder(holder, item);
        // Every bind makes the icon visible first, because a recycled holder may still be GONE
        // from a previous item with media type 0.
        holder.soundIcon.setVisibility(View.VISIBLE);
        int type = MediaType.Companion.getMediaTypeDrawableRes(item.mediaType);
        // A lookup result of -1 means no drawable for this media type, so no image is loaded.
        if (type != -1) {
            Glide.with(activity).load(Integer.valueOf(type)).into(holder.soundIcon);
        }

        // Media type 0 hides the icon whatever the drawable lookup returned.
        if (item.mediaType == 0) {
            holder.soundIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(item.subTitle)){
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(item.subTitle);
        } else {
            holder.subTitle.setVisibility(View.GONE);
        }
        // For example, totalCount 20 and updateCount 20 gives "共20集" (20 episodes in all).
        // updateCount 12 with totalCount 20 gives "更新至12集" (updated to episode 12).
        if (item.totalCount == item.updateCount){
            holder.updateCount.setText("共"+item.updateCount+"集");
        }else {
            holder.updateCount.setText("更新至"+item.updateCount+"集");
        }

        // Only isNew == 1 shows the status badge; any other value hides it.
        if (item.isNew == 1){
            holder.statusIcon.setVisibility(View.VISIBLE);
        }else {
            holder.statusIcon.setVisibility(View.GONE);
        }
        holder.title.setText(item.title);
        // The separator and intro are appended only when the intro is non-empty. Lecturer "A" with
        // intro "B" shows "A | B"; with an empty intro it shows "A".
        holder.lecturerIntro.setText(item.lecturer+(item.lecturerIntro == null || item.lecturerIntro.isEmpty()?"":" | "+item.lecturerIntro));
        // The placeholder colour shows while the cover loads. The request is tied to the activity
        // passed to the constructor.
        Glide.with(activity)
                .load(item.smallCover)
                .apply(RequestOptions.placeholderOf(R.color.imgPlaceHolder))
                .into(holder.cover);

    }

    /**
     * Throws the given throwable as it is. The generic T lets checked exceptions pass the
     * compiler, and the return type lets callers write throw rethrow(...), though the method never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Looks up the row's child views once per holder, so each bind only sets values on them.
     */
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
            // The title id comes from another package's R class, not from the app's own R.
            title = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            subTitle = itemView.findViewById(R.id.tv_sub_title);
            statusIcon = itemView.findViewById(R.id.tv_status);
            updateCount = itemView.findViewById(R.id.tv_update_count);
            lecturerIntro = itemView.findViewById(R.id.tv_lecturer_intro);
            soundIcon = itemView.findViewById(R.id.icon_sound);
        }

    }
}
