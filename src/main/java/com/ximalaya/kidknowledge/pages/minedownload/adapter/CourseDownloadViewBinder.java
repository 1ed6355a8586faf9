/*
 * Renders downloaded-course rows for a MultiType list: each row is inflated through the
 * LayoutInflater aspect, filled from a CourseRecord, and opens a download detail screen on tap.
 * onCreateViewHolder calls inflateViewHolder, which packs the binder, inflater, layout id, parent
 * and attach flag with a join point into an InflateClosure. The aspect's aroundInflate runs that
 * closure, which calls back into the static inflateItemView to do the real inflate.
 * onBindViewHolder hands every row to bindCourseItem, and the Activity given to the constructor is
 * shared by image loading, dp conversion and navigation.
 */
package com.ximalaya.kidknowledge.pages.minedownload.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.kidknowledge.utils.DpConverter;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.Locale;

import me.drakeet.multitype.ItemViewBinder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CourseDownloadViewBinder extends ItemViewBinder<CourseRecord, CourseDownloadViewHolder> {
    /**
     * Held for the life of the binder; used as Glide's lifecycle owner, as the context for dp
     * conversion and to start the detail screen.
     */
    private Activity activity;

    public CourseDownloadViewBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    protected CourseDownloadViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        CourseDownloadViewHolder viewHolder = inflateViewHolder(layoutInflater, parent);
        // Hidden here and again on every bind, so rows from this binder never show the selection
        // view.
        viewHolder.selectView.setVisibility(View.GONE);
        return viewHolder;
    }

    @NonNull
    protected CourseDownloadViewHolder inflateViewHolder(@NonNull LayoutInflater layoutInflater,
                                                         @NonNull ViewGroup parent) {
        try {
            // The item is inflated with the parent's context; the call goes through the LayoutInflater aspect
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The join point records the call target, the inflater, and the three inflate
            // arguments for the aspect's advice.
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.item_mine_download_course), parent,
                            Conversions.booleanObject(false)});
            // Slot order must match the indexes read in InflateClosure.run: binder, inflater,
            // layout id, parent, attach flag, join point.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.item_mine_download_course), parent,
                    Conversions.booleanObject(false), joinPoint};
            View view = (View) LayoutInflaterAgent.aspectOf()
                    .aroundInflate(new InflateClosure(state).linkClosureAndJoinPoint(4112));

            return new CourseDownloadViewHolder(view);
        } catch (Throwable throwable) {
            // Checked throwables from the advice pass up unchanged through the generic rethrow
            // helper instead of being wrapped.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Built once when the class loads in the static block below; it describes the
     * LayoutInflater.inflate(int, ViewGroup, boolean) call for every join point made in
     * inflateViewHolder.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;

    static {
        Factory factory = new Factory("CourseDownloadViewBinder.java", CourseDownloadViewBinder.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate",
                "android.view.LayoutInflater",
                "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot",
                "",
                "android.view.View"), 41);
    }

    /**
     * Performs the actual inflate when the closure runs; the binder and join point arguments are
     * not used. With attachToRoot false, parent only supplies layout params and the returned view
     * is not added to it.
     */
    static final View inflateItemView(CourseDownloadViewBinder binder,
                                      final LayoutInflater layoutInflater,
                                      final int resource,
                                      final ViewGroup parent,
                                      final boolean attachToRoot, final JoinPoint joinPoint) {
        return layoutInflater.inflate(resource, parent, attachToRoot);
    }

    @Override
    protected void onBindViewHolder(@NonNull CourseDownloadViewHolder holder, @NonNull CourseRecord item) {
        bindCourseItem(holder, item);
    }

    protected void bindCourseItem(@NonNull CourseDownloadViewHolder holder, @NonNull CourseRecord item) {
        // Reset on each bind because holders are reused for other records.
        holder.selectView.setVisibility(View.GONE);

        // The count shown is the sum of these two fields; for example, 3 and 2 give 共5集.
        int size = item.getStatus() + item.getFlags();

        holder.titleView.setText(item.title);
        holder.mediaCountView.setText(String.format(Locale.CHINA, "共%d集", size));
        holder.sizeView.setText(TextFormatUtils.formatFileSize(item.getVersion()));
        // A positive status picks the video icon; zero or a negative value picks the audio icon.
        if (item.status > 0) {
            holder.typeIcon.setImageResource(R.drawable.icon_video_sub);
        } else {
            holder.typeIcon.setImageResource(R.drawable.icon_sound_sub);
        }
        // Glide ties the load to the activity's lifecycle; the placeholder shows until the cover
        // arrives.
        Glide.with(activity)
                .load(item.cover)
                .apply(RequestOptions.placeholderOf(R.drawable.ic_default_course_list))
                .into(holder.coverImage);

        // Any bizType other than 1 gets a 50 by 68 dp portrait cover, and type 1 gets a 50 dp
        // square. Both branches set width and height because a reused holder may still carry the
        // other shape.
        if ((item.bizType != 1)) {
            ViewGroup.LayoutParams params = holder.coverImage.getLayoutParams();
            params.height = DpConverter.INSTANCE.dpToPxRounded(activity, 68);
            params.width = DpConverter.INSTANCE.dpToPxRounded(activity, 50);
            holder.coverImage.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = holder.coverImage.getLayoutParams();
            params.height = params.width = DpConverter.INSTANCE.dpToPxRounded(activity, 50);
            holder.coverImage.setLayoutParams(params);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            // Created once for the listener class and describes its onClick execution for the
            // click tracing advice.
            private static JoinPoint.StaticPart clickJoinPoint = null;

            static {
                Factory factory1 = new Factory("CourseDownloadViewBinder.java", CourseDownloadViewBinder.class);
                clickJoinPoint = factory1.makeSJP("method-execution", factory1.makeMethodSig("1", "onClick",
                        "com.ximalaya.kidknowledge.pages.minedownload.adapter.CourseDownloadViewBinder$1",
                        "android.view.View",
                        "v", "", "void"), 80);
            }

            @Override
            public void onClick(View v) {

                JoinPoint joinPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                // The click is reported to the tracing agent before navigation runs.
                PluginAgent.getInstance().onClickAdvice(joinPoint);


                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://downloadDetail"));
                intent.putExtra("courseId", item.courseId);
                activity.startActivity(intent);
            }
        });
    }

    // Rethrows any throwable as is, without wrapping it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable escape without a throws clause. The method
        // never returns normally, so a caller can write throw rethrowUnchecked(t) to end the flow.
        throw (T) thrown;
    }
}
