package com.ximalaya.kidknowledge.pages.coursealbum.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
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
import com.ximalaya.kidknowledge.bean.Chapter.ChapterBean;
import com.ximalaya.kidknowledge.bean.actionplan.stage.StageBean;
import com.ximalaya.kidknowledge.utils.StageCache;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import me.drakeet.multitype.ItemViewBinder;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 行动计划
 */
public class CourseStageViewBinder extends ItemViewBinder<StageBean, RecyclerView.ViewHolder> {
    public Activity activity;

    /**
     * The constructor rejects null, so Glide, resource lookups and startActivity below get an
     * activity unless the public field is reassigned later.
     */
    public CourseStageViewBinder(Activity activity) {
        if (activity == null) throw new IllegalArgumentException();
        this.activity = activity;
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull StageBean stage) {
        bindStage((ViewHolder) holder, stage);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    @NonNull
    protected ViewHolder inflateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        try {
            // inflate 调用交给 LayoutInflaterAgent 切面处理
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.item_course_album_actionplan), parent, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // CourseStageInflater.run reads this array by index; the join point repeats the
            // layout, parent and false attach flag, so the agent sees the real inflate's
            // arguments.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.item_course_album_actionplan), parent,
                    Conversions.booleanObject(false), joinPoint};
            View content = (View) agent.aroundInflate(new CourseStageInflater(state).linkClosureAndJoinPoint(4112));
            return new ViewHolder(content);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    protected void bindStage(@NonNull CourseStageViewBinder.ViewHolder holder, @NonNull StageBean stage) {
        // Every row loads the same drawable, so the cover does not depend on the stage. The color
        // placeholder shows until Glide delivers the image.
        Glide.with(activity).load(R.drawable.ic_actionplan).apply(RequestOptions.placeholderOf(R.color.imgPlaceHolder)).into(holder.coverView);

        int position = getPosition(holder);
        StageBean current = stage;
        if (current == null) return;

        // Hides the divider when the next adapter item is a ChapterBean. For example, with items
        // [stage, stage, chapter], position 1 sees a chapter at 2 and hides its divider, while
        // position 0 shows it. The item count is checked first, so get(position + 1) is never read
        // past the end.
        if (getAdapter().getItemCount() > position + 1 && getAdapter().getItems().get(position + 1) instanceof ChapterBean) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // The last row never shows a divider. With 3 items, position 2 gives 3 <= 3.
        if (getAdapter().getItemCount() <= position + 1) {
            holder.dividerView.setVisibility(View.INVISIBLE);
        }

        // 找到缓存中对应的行动计划
        StageBean cacheBean = StageCache.getInstance().get(stage.stageId);
        // When the cache holds this stage with a different status, the cached status is written
        // into the list's own bean, so later binds and the click handler read the new value. With
        // no cached entry, the bean keeps its status.
        if (cacheBean != null && cacheBean.stageId == stage.stageId) {
            if (cacheBean.userStatus != stage.userStatus) {
                // 以缓存中的状态为准
                stage.userStatus = cacheBean.userStatus;
            }
        }
        
        // Statuses 0, 1 and 2 pick the unfinished, ongoing and completed marks. Any other value
        // sets neither text nor color here.
        if (stage.userStatus == 0) {
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.color_D1D1D1));
            holder.statusView.setText(activity.getString(R.string.icon_status_unfinished));
        } else if (stage.userStatus == 1) {
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.color_FCA34F));
            holder.statusView.setText(activity.getString(R.string.icon_stats_ongoing));
        } else if (stage.userStatus == 2) {
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.main_c1));
            holder.statusView.setText(activity.getString(R.string.icon_status_completed));
        }
        // This runs after the status text and color are set, so the status view passed in already
        // holds this row's final content.
        TextFormatUtils.setTextWithIndentOnPreDraw(holder.statusView, holder.titleView, stage.name);

        // Each bind replaces the listener from the holder's previous item. The listener keeps the
        // stage bean and reads userStatus at click time, not at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here getClass() is the anonymous listener class and this is the listener,
                // matching what the click join point describes. The report goes to PluginAgent on
                // every click, before any navigation.
                JoinPoint joinPoint = Factory.makeJP(getClickJoinPoint(getClass()), this, this, v);
                PluginAgent.aspectOf().onClick(joinPoint);
                // 跳转到行动计划
                String PP_SELECT_OPTIONS = "bily://actionplan_select_options";
                String PP_MINEACTIONPLAN = "bily://actionplan_mineactionplan";

                Intent intent = null;
                // Status 0 opens the option-selection page, while 1 and 2 both open the user's own
                // plan page, each with stageId as an extra. Any other status leaves intent null,
                // so nothing starts.
                switch (stage.userStatus) {
                    case 0:     // 未选择
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PP_SELECT_OPTIONS));
                        intent.putExtra("stageId", stage.stageId);
                        break;
                    case 1:     // 已选择
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PP_MINEACTIONPLAN));
                        intent.putExtra("stageId", stage.stageId);
                        break;
                    case 2:     // 完成
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PP_MINEACTIONPLAN));
                        intent.putExtra("stageId", stage.stageId);
                        break;
                }
                if (intent != null) activity.startActivity(intent);
            }
        });
    }



    /**
     * Caches the row's views at creation. titleView is private but bindStage can still use it,
     * because the enclosing class can access a nested class's private members.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @NonNull
        private TextView titleView;
        public TextView statusView;
        public ImageView coverView;
        public View dividerView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            statusView = itemView.findViewById(R.id.tv_status);
            coverView = itemView.findViewById(R.id.iv_cover);
            dividerView = itemView.findViewById(R.id.v_divider);
        }
    }



    private static JoinPoint.StaticPart inflateJoinPoint = null;

    /**
     * This stays null until the first click. Then getClickJoinPoint fills it, and every later
     * click on any row reuses it.
     */
    private static JoinPoint.StaticPart clickJoinPoint = null;

    static {
        initJoinPoints();
    }

    // 切面放行后执行的原始 inflate 调用
    static final View inflateItemView(CourseStageViewBinder courseAlbumViewBinder, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("CourseStageViewBinder.java", CourseStageViewBinder.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 44);
    }

    // 点击埋点的切点，以点击监听器的匿名类为所属类
    private static JoinPoint.StaticPart getClickJoinPoint(Class<?> listenerClass) {
        // The value is built from the first caller's class. Only the anonymous listener calls this
        // method, so the cached value matches every later caller.
        if (clickJoinPoint == null) {
            Factory factory = new Factory("CourseStageViewBinder.java", listenerClass);
            clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.coursealbum.adapter.CourseStageViewBinder$1", "android.view.View", "v", "", "void"), 86);
        }
        return clickJoinPoint;
    }

    // 不声明地抛出切面可能抛出的受检异常
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T throws the original object unchanged. Since T is inferred as
        // RuntimeException, checked exceptions need no throws clause at the call site.
        throw (T) thrown;
    }
}
