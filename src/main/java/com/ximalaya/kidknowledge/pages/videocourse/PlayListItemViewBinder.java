/*
 * Binds VideoItem lessons into RecyclerView play list rows for the multitype library, showing the
 * title, a duration or tag icon, and a playing animation. Row views are inflated through
 * LayoutInflaterAgent's around advice using CreateItemViewClosure. Every click listener first
 * reports its join point to PluginAgent. Subclasses supply the course, course type, playing index
 * and the playItemAt action. bindItem combines course-level and lesson-level authorization to
 * decide whether a click plays the lesson, plays a sample, or starts an authorization check.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.TextFormatUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

import java.util.concurrent.TimeUnit;

import me.drakeet.multitype.ItemViewBinder;

/**
 * 课程列表播放条目
 *
 * 组装一个课程列表的实现
 */
public abstract class PlayListItemViewBinder extends ItemViewBinder<VideoItem, PlayListItemViewBinder.ViewHolder> {

    /**
     * May be null; the authorization click then does nothing, and it also does nothing while the
     * activity is finishing.
     */
    private Activity hostActivity;
    private OnItemClickListener presenter;

    public PlayListItemViewBinder(Activity hostActivity){
        this.hostActivity = hostActivity;
    }

    /**
     * Run by CreateItemViewClosure; only the inflation arguments are used, while the binder and
     * join point are not read.
     */
    static final View inflateItemView(PlayListItemViewBinder pc, LayoutInflater inflater, int resource, ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        return inflater.inflate(resource, root, attachToRoot);
    }

    @NonNull
    protected ViewHolder createItemView(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        try {
            // Describes the inflate(R.layout.item_playlist, root, false) call as a join point,
            // then hands a closure to LayoutInflaterAgent.aroundInflate and wraps the returned
            // view.
            JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, this, inflater, new Object[]{Conversions.intObject(R.layout.item_playlist), root, Conversions.booleanObject(false)});
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // This slot order is what CreateItemViewClosure.run expects; attachToRoot is false
            // because RecyclerView attaches row views itself.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.item_playlist), root, Conversions.booleanObject(false), joinPoint};
            View itemView = (View) agent.aroundInflate(new CreateItemViewClosure(state).linkClosureAndJoinPoint(4112));
            return new ViewHolder(itemView);
        } catch (Throwable throwable) {
            // Any throwable from the advice, checked or not, is rethrown unchanged.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * hasCourseAuth comes from the course auth code, and hasLessonAuth starts as that value but is
     * replaced by the lesson's own auth code when present. Example: the course code is ok and the
     * lesson code is not, giving hasCourseAuth true and hasLessonAuth false.
     */
    protected void bindItem(@NonNull ViewHolder holder, @NonNull VideoItem videoItem) {
        holder.titleView.setText(videoItem.lesson.title);

        CourseBean course = getCourse();
        boolean hasCourseAuth = false;
        // 没有课程授权信息时，课时默认视为已授权
        boolean hasLessonAuth = true;
        // With no course auth info, hasCourseAuth stays false; the sample-tag check further down
        // relies on this.
        if (course != null && course.getAuthInfo() != null) {
            hasCourseAuth = VipTools.isAuthCodeOk(course.getAuthInfo().authCode);
            hasLessonAuth = hasCourseAuth;
        }

        if (videoItem.lesson != null && videoItem.lesson.getAuthInfo() != null)
            hasLessonAuth = VipTools.isAuthCodeOk(videoItem.lesson.getAuthInfo().authCode);

        holder.durationView.setText(TextFormatUtils.formatDuration(videoItem.lesson.duration, TimeUnit.SECONDS));
        // Captured at bind time; the click listeners and the playing check below all use this
        // value.
        int position = getPosition(holder);
        boolean sample = videoItem.lesson.isSample();

        // Locked branch: taken for an unauthorized lesson unless the course type is 1002, which
        // always goes to the playable branch.
        if (!hasLessonAuth && getCourseType() != 1002) {
            holder.durationView.setVisibility(View.INVISIBLE);
            holder.sampleIcon.setVisibility(View.VISIBLE);

            int iconRes;

            if (videoItem.lesson.isSample()) {
                iconRes = R.drawable.icon_tag_sample_video_play_page;
            } else {
                iconRes = R.drawable.icon_tag_no_sample_listen;
            }

            Glide
                    .with(holder.sampleIcon)
                    .load(Integer.valueOf(iconRes))
                    .into(holder.sampleIcon);

            // A locked sample stays playable: its click plays this row and, when a course is
            // present, records a sample-lesson click with the course id.
            if (sample) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        // Each listener builds a JoinPoint from its static part and passes it to
                        // PluginAgent before doing its own work.
                        JoinPoint joinPoint = Factory.makeJP(sampleClickStaticPart, this, this, view);
                        PluginAgent.getInstance().onClickAdvice(joinPoint);
                        playItemAt(position);
                        if (course != null) {
                            SimpleTrackHelper.Companion.getInstance().recordSampleLessonClick(String.valueOf(course.courseId), "lesson_play");
                        }
                    }
                });
            } else {//需要授权
                // For a locked non-sample lesson, the click only runs the course authorization
                // check, and only when the host activity exists, is not finishing and a course is
                // present.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        JoinPoint joinPoint = Factory.makeJP(authClickStaticPart, this, this, v);
                        PluginAgent.getInstance().onClickAdvice(joinPoint);
                        if (hostActivity != null && !hostActivity.isFinishing()) {
                            if (course != null) {
                                VipTools.checkAuthForCourse(hostActivity, course);
                            }
                        }
                    }
                });
            }
        } else {
            // Playable branch: the click plays the row only when the bind-time position is not
            // negative.
            holder.sampleIcon.setVisibility(View.GONE);
            holder.durationView.setVisibility(View.VISIBLE);
            holder.durationView.setText(TextFormatUtils.formatDuration(videoItem.lesson.duration, TimeUnit.SECONDS));
            holder.sampleIcon.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    JoinPoint joinPoint = Factory.makeJP(itemClickStaticPart, this, this, view);
                    PluginAgent.getInstance().onClickAdvice(joinPoint);
                    if (position >= 0) {
                        playItemAt(position);
                    }
                }
            });
            // A sample lesson whose course is not authorized still shows the sample tag in place
            // of the duration, although the click plays it. Example: with no course auth info,
            // hasCourseAuth is false, so a sample here gets the tag unless the type is 1002.
            if (sample && getCourseType() != 1002 && !hasCourseAuth) {
                holder.durationView.setVisibility(View.GONE);
                holder.sampleIcon.setVisibility(View.VISIBLE);
                Glide.with(holder.sampleIcon).load(Integer.valueOf(R.drawable.icon_tag_sample_video_play_page)).into(holder.sampleIcon);

            } else {//其他情况
                holder.durationView.setVisibility(View.VISIBLE);
                holder.sampleIcon.setVisibility(View.GONE);
            }
        }


        // Only the row whose bind-time position equals getPlayingIndex() shows and runs the
        // animation and gets the main_c1 title colour; every other row stops it, hides the icon
        // and uses text_c1.
        AnimationDrawable animation = holder.loadPlayingAnimation();
        Drawable lastDrawable = holder.playingIcon.getDrawable();
        boolean isPlaying = position == getPlayingIndex();
        if (isPlaying) {
            holder.playingIcon.setImageDrawable(animation);
            if (!animation.isRunning()) animation.start();
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(holder.itemView.getResources().getColor(R.color.main_c1));
        } else {
            if (animation.isRunning()) animation.stop();
            holder.playingIcon.setVisibility(View.GONE);
            holder.titleView.setTextColor(holder.itemView.getResources().getColor(R.color.text_c1));
        }
    }

    /**
     * Both multitype callbacks delegate: binding goes to bindItem and creation to createItemView.
     */
    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull VideoItem videoItem) {
        bindItem(holder, videoItem);
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createItemView(inflater, parent);
    }

    public void setPresenter(OnItemClickListener presenter) {
        this.presenter = presenter;
    }

    /**
     * Looks up the four row views once in the constructor; the title id comes from the player
     * SDK's R class and the others from this app's.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @NonNull private TextView titleView;
        @NonNull private ImageView playingIcon;
        @NonNull private TextView durationView;//视频时长
        @NonNull private ImageView sampleIcon; //试看关联的控件

        /**
         * Last AnimationDrawable loaded; it keeps the previous value if a later lookup is not an
         * AnimationDrawable.
         */
        @Nullable
        private AnimationDrawable playingAnimation;

        @Nullable
        private AnimationDrawable loadPlayingAnimation() {
            Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.playing_icon);
            if (drawable != null && drawable instanceof AnimationDrawable) {
                playingAnimation = (AnimationDrawable) drawable;
            }
            return playingAnimation;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
            playingIcon = itemView.findViewById(R.id.iv_vol);
            durationView = itemView.findViewById(R.id.tv_duration);
            sampleIcon = itemView.findViewById(R.id.appcompatImageViewSampleListen);
        }
    }

    /**
     * Called with the bind-time position when a playable or sample row is clicked.
     */
    public abstract void playItemAt(int position);

    public abstract int getPlayingIndex();

    /**
     * When this is null, no course auth applies, no sample click is recorded and the authorization
     * click does nothing.
     */
    public abstract @Nullable CourseBean getCourse();

    /**
     * Type 1002 skips the locked display and the sample tag in bindItem.
     */
    public abstract int getCourseType();

    /**
     * Rethrows any Throwable without declaring it: the unchecked cast to T is erased, so the
     * original object propagates; the RuntimeException return type lets callers write throw
     * sneakyThrow(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // Builds the static parts once per class, one for the inflate call and one for each
        // anonymous onClick listener, each identified by its class name.
        Factory factory = new Factory("PlayListItemViewBinder.java", PlayListItemViewBinder.class);
        inflateStaticPart = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 46);
        itemClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.videocourse.PlayListItemViewBinder$1", "android.view.View", "view", "", "void"), 80);
        sampleClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.videocourse.PlayListItemViewBinder$2", "android.view.View", "view", "", "void"), 113);
        authClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.videocourse.PlayListItemViewBinder$3", "android.view.View", "v", "", "void"), 124);
    }

    private static final JoinPoint.StaticPart inflateStaticPart;
    private static final JoinPoint.StaticPart itemClickStaticPart;
    private static final JoinPoint.StaticPart sampleClickStaticPart;
    private static final JoinPoint.StaticPart authClickStaticPart;
}
