/*
 * Binds recommended course items in a RecyclerView list on the discover page. View holders are
 * made by inflating the course item layout through the layout inflater aspect: createViewHolder
 * builds a join point and a CourseInflateClosure and hands them to the aspect's around advice,
 * which performs the inflation. On bind, the base binder runs first. Then the media icon,
 * subtitle, episode count, new badge, title, lecturer line and cover are filled in, and the bottom
 * divider is hidden when the next list item is not a course.
 */
package com.ximalaya.kidknowledge.pages.discover.recommmand;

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
import com.ximalaya.kidknowledge.bean.course.RecommendCourseBean;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 发现模块精品课Item
 */
public class DiscoverCourseViewBinder extends BaseItemViewBinder{

    /**
     * Shared description of the inflate call. It is built once in the static initializer and
     * reused for every join point made in createViewHolder.
     */
    private static JoinPoint.StaticPart inflateStaticPart;

    static {
        initStaticParts();
    }

    /**
     * Used as the Glide context for both image loads in bindCourseItem.
     */
    private Activity activity ;

    // static part of the LayoutInflater.inflate call handed to the aspect
    private static void initStaticParts() {
        Factory factory = new Factory("DiscoverCourseViewBinder.java", DiscoverCourseViewBinder.class);
        inflateStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                        "resource:root:attachToRoot", "", "android.view.View"), 37);
    }

    public DiscoverCourseViewBinder(Activity activity){
        this.activity = activity ;
    }
    @Override
    protected void onBindViewHolder(@NonNull  RecyclerView.ViewHolder holder,@NonNull  Object item) {
        final CourseViewHolder viewHolder = (CourseViewHolder) holder ;
        RecommendCourseBean bean = (RecommendCourseBean) item ;
        bindCourseItem(viewHolder,bean);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull  LayoutInflater inflater,@NonNull  ViewGroup parent) {
       return createViewHolder(inflater,parent);
    }

    /**
     * Does the actual inflation when the aspect proceeds through CourseInflateClosure. The binder
     * and joinPoint are only carried along and are not used here.
     */
    static final View inflateCourseView(DiscoverCourseViewBinder binder, LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(layoutId, parent, attachToRoot);
    }

    protected CourseViewHolder createViewHolder(@NonNull LayoutInflater inflater,@NonNull ViewGroup parent){
        try {
            // the inflate call runs through the layout inflater aspect
            JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.item_good_course), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.aspectOf();
            // CourseInflateClosure.run reads this array back by slot position. attachToRoot is
            // false, so the view comes back unattached for the RecyclerView to add.
            Object[] args = {this, inflater, Conversions.intObject(R.layout.item_good_course), parent,
                    Conversions.booleanObject(false), joinPoint};
            View view = (View) agent.aroundInflate(new CourseInflateClosure(args).linkClosureAndJoinPoint(4112));
            return new CourseViewHolder(view);
        } catch (Throwable throwable) {
            // Any throwable, checked ones included, leaves this method unchanged.
            throw rethrow(throwable);
        }
    }

    protected void bindCourseItem( @NonNull CourseViewHolder holder, @NonNull RecommendCourseBean bean){
        super.onBindViewHolder(holder,bean);

        // The media type is mapped to a drawable resource id, which is loaded into the sound icon.
        Glide.with(activity).load(Integer.valueOf(MediaType.Companion.getMediaTypeDrawableRes(bean.mediaType))).into(holder.soundIcon);
        if(!TextUtils.isEmpty(bean.subTitle)) {
            holder.subTitle.setVisibility(View.VISIBLE);
            holder.subTitle.setText(bean.subTitle);
        }else {
            holder.subTitle.setVisibility(View.GONE);
        }
        // Example: totalCount 20 with updateCount 20 gives "共20集". totalCount 20 with updateCount
        // 12 gives "更新至12集".
        if(bean.totalCount == bean.updateCount) {
            holder.updateCount.setText("共"+bean.updateCount+"集");
        }else {
            holder.updateCount.setText("更新至"+bean.updateCount+"集");
        }

        // The status badge shows only when isNew is exactly 1. Any other value hides it.
        if(1 == bean.isNew) {
            holder.status.setVisibility(View.VISIBLE);
        }else {
            holder.status.setVisibility(View.GONE);
        }

        holder.title.setText(bean.title);

        holder.divider.getLayoutParams();
        //判断是否后面不跟有课程
        if(isFollowedByNonCourse(holder)) {
            holder.divider.setVisibility(View.INVISIBLE);
        }else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        String lecturer = bean.lecturer ;
        String lecturerIntro = bean.lecturerIntro ;
        // A null or empty intro leaves only the lecturer name. Otherwise the line reads as the
        // lecturer, then " | ", then the intro.
        if(lecturerIntro == null || lecturerIntro.isEmpty()) {
            lecturerIntro = "";
        }else {
            lecturerIntro = " | " + lecturerIntro ;
        }
        holder.lecturerIntro.setText(lecturer + lecturerIntro);

        // The placeholder color resource shows until the cover image arrives.
        Glide.with(activity).load(bean.smallCover).apply(RequestOptions.placeholderOf(R.color.color_E3E4E4)).into(holder.cover);

    }

    /**
     * Uses getAdapter and getPosition from the base binder. Example: with five items, position 4
     * returns false, so the divider stays visible. At position 2, with a non-CourseBean at index
     * 3, it returns true and the divider is hidden.
     */
    private boolean isFollowedByNonCourse(@NonNull CourseViewHolder holder) {
        List<?> items = getAdapter().getItems();
        int position =  getPosition(holder) ;
        return items.size() > (position +1) && !(items.get(position + 1) instanceof CourseBean ) ;
    }

    // rethrows any throwable without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView subTitle;
        public ImageView status;
        public TextView updateCount;
        public TextView lecturerIntro;
        public View divider;
        public ImageView soundIcon;

        /**
         * Each child view is looked up once here. The title id comes from another module's R
         * class.
         */
        public CourseViewHolder(@NonNull View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.iv_cover);
            title = (TextView) view.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            subTitle = (TextView)view.findViewById(R.id.tv_sub_title) ;
            status = (ImageView)view.findViewById(R.id.tv_status) ;
            updateCount = (TextView)view.findViewById(R.id.tv_update_count) ;
            lecturerIntro = (TextView)view.findViewById(R.id.tv_lecturer_intro) ;
            divider = view.findViewById(R.id.divider_bottom);
            soundIcon = (ImageView) view.findViewById(R.id.icon_sound);
        }

    }
}
