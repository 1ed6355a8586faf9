/*
 * Lists a course's video lessons in a RecyclerView, bolds and recolors the selected one, and shows
 * a sample or lock icon from the course's and lesson's auth codes. Each row's click listener
 * reports a join point and a tracking event, then calls selectLesson. selectLesson asks
 * PermissionHelper for the lesson detail and changes selectedPosition only inside that callback,
 * after which it tells the activity to switch and play. Inflation and clicks go through aspects
 * using static join point parts that the static initializer builds before any instance exists.
 * Subclasses supply the course and its type.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.commonaspectj.AspectJLooperClick;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.bean.usertrack.helper.SimpleTrackHelper;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper;
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class VideoCourseAdapter extends RecyclerView.Adapter<VideoCourseAdapter.ViewHolder> {

    //  AspectJ 连接点，须在静态块之前声明
    private static JoinPoint.StaticPart inflateJoinPoint = null;
    private static JoinPoint.StaticPart lessonClickJoinPoint = null;
    private static JoinPoint.StaticPart sampleClickJoinPoint = null;
    private static JoinPoint.StaticPart lockedClickJoinPoint = null;

    /**
     * Owned by this adapter and exposed live by getLessons, so outside edits change what is shown.
     */
    private ArrayList<VideoItem> lessons = new ArrayList<>();
    /**
     * A value of -1 means nothing is selected; addLessons shifts it when rows are inserted in
     * front.
     */
    private int selectedPosition = -1;
    private VideoCourseActivity activity;

    static {
        // Fills the join point fields used by onCreateViewHolder and the click listeners.
        ajc$preClinit();
    }

    public VideoCourseAdapter(VideoCourseActivity activity){
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // The inflate call is handed to AspectJLooperClick.aroundInflate with a closure
            // holding the receiver, inflater, layout id, parent, false and a join point; ints and
            // booleans are boxed because the closure state is an Object array, and attachToRoot is
            // false because RecyclerView attaches the row itself.
            View view = (View) AspectJLooperClick.aspectOf().aroundInflate(new InflateItemClosure(new Object[]{this,
                    LayoutInflater.from(activity), org.aspectj.runtime.internal.Conversions.intObject(R.layout.item_video_course), parent, org.aspectj.runtime.internal.Conversions.booleanObject(false), Factory.makeJP(inflateJoinPoint, (Object) this, (Object) LayoutInflater.from(activity), new Object[]{org.aspectj.runtime.internal.Conversions.intObject(R.layout.item_video_course), parent, org.aspectj.runtime.internal.Conversions.booleanObject(false)})}).linkClosureAndJoinPoint(4112));
            return new ViewHolder(view);
        } catch (Throwable throwable) {
            // Rethrows whatever the advice threw without wrapping; the throw keyword only
            // satisfies Java's return rule.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With selectedPosition 3, only row 3 is bold and main_c1; every other row is reset, since
        // holders are reused.
        boolean isSelected = position == selectedPosition;
        LessonBean lesson = lessons.get(position).lesson;

        Paint paint = holder.titleView.getPaint();
        if(isSelected){

            //  加粗
            paint.setFakeBoldText(true);
            holder.titleView.setTextColor(activity.getResources().getColor(R.color.main_c1));

        }else{

            holder.titleView.setTextColor(activity.getResources().getColor(R.color.text_c1));
            //  取消加粗效果
            paint.setFakeBoldText(false);
        }
        holder.titleView.setText(lesson.title);
        //  标记
        holder.itemView.setTag(position);

        CourseBean course = getCourse();
        // A missing course or missing course auth info counts as unlocked; otherwise the course
        // auth code decides.
        boolean isVip = course == null ? true : (course.getAuthInfo() == null ? true : VipTools.isAuthCodeOk(course.getAuthInfo().authCode));
        Map<String, String> params = new HashMap<>();
        // A null course is reported as courseId 0.
        params.put("courseId", String.valueOf(course == null ? 0 : course.courseId));
        params.put("classPeriodId", String.valueOf(lesson.lessonId));
        params.put("currPage", "video");
        boolean isSample = lesson.isSample();
        //  未解锁时区分试听课和加锁课
        if(!isVip && getCourseType() != 1002){
            if(isSample){
                holder.itemView.setOnClickListener(view -> {
                    // course cannot be null here, because a null course makes isVip true and skips
                    // this branch.
                    JoinPoint joinPoint = Factory.makeJP(sampleClickJoinPoint, this, this, new Object[]{course, params, view});
                    // The trace plugin sees the click before it is handled.
                    PluginAgent.aspectOf().onLambdaClick(joinPoint);

                    selectLesson((Integer) view.getTag());

                    //  上报试听课的播放
                    SimpleTrackHelper.Companion.getInstance().recordSampleLessonClick(course.courseId+"", "lesson_play");
                    UbtTracker.track(37196, params);
                });
            }else{
                holder.itemView.setOnClickListener(view -> {
                    JoinPoint joinPoint = Factory.makeJP(lessonClickJoinPoint, this, this, new Object[]{org.aspectj.runtime.internal.Conversions.intObject(position), params, view});
                    PluginAgent.aspectOf().onLambdaClick(joinPoint);

                    // Uses the position captured at bind time rather than the tag.
                    selectLesson(position);
                    UbtTracker.track(37196, params);
                });
            }

            // Exactly one of the two icons is visible in this branch.
            holder.sampleIcon.setVisibility(isSample ? View.VISIBLE : View.INVISIBLE);
            holder.lockIcon.setVisibility(isSample ? View.INVISIBLE : View.VISIBLE);

            // A non-sample lesson whose own auth code passes hides its lock.
            if(lesson.getAuthInfo() != null && (!isSample && VipTools.isAuthCodeOk(lesson.getAuthInfo().authCode))){
                holder.lockIcon.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.sampleIcon.setVisibility(View.INVISIBLE);
            holder.lockIcon.setVisibility(View.INVISIBLE);

            holder.itemView.setOnClickListener(view -> {
                // Here the join point is built from the two lambda arguments, params and view,
                // passed directly rather than as an array.
                JoinPoint joinPoint = Factory.makeJP(lockedClickJoinPoint, this, this, params, view);
                PluginAgent.aspectOf().onLambdaClick(joinPoint);

                UbtTracker.track(37196, params);
                selectLesson((Integer) view.getTag());
            });
        }
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    public void updateLessons(List<VideoItem> lessonList, int selected){
        // A null list leaves the adapter empty; the selection is then applied through the
        // asynchronous selectLesson.
        lessons.clear();
        if(lessonList != null){
            lessons.addAll(lessonList);
        }
        selectLesson(selected);
    }

    public void addLessons(List<VideoItem> list, boolean atFirst){
        if(list != null) {
            if(atFirst){
                lessons.addAll(0, list);
                // With row 2 selected and 5 rows inserted in front, the selection moves to 7;
                // appended rows leave it unchanged.
                if(selectedPosition >= 0){
                    selectedPosition = selectedPosition + list.size();
                }
            }else{
                lessons.addAll(list);
            }
        }
    }

    public List<VideoItem> getLessons(){
        return lessons;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    public void selectLesson(int position){
        // position must be within lessons, or get throws.
        VideoItem videoItem = lessons.get(position);
        LessonBean lesson = videoItem.lesson;
        if(lesson == null){
            return;
        }
        // No request is made once the activity is gone or finishing.
        if(activity == null || activity.isFinishing()){
            return;
        }

        CourseBean course = getCourse();
        // The result arrives in the callback; until then the selection and the highlighted row are
        // unchanged.
        PermissionHelper.requestLessonDetail(lesson.lessonId, new PermissionHelper.LessonDetailCallback() {
            @Override
            public void onCallBack(LessonDetailBean detailBean) {
                // Same course-level rule as in onBindViewHolder.
                boolean isVideoVip = course == null ? true : (course.getAuthInfo() == null ? true : VipTools.isAuthCodeOk(course.getAuthInfo().authCode));
                // The lesson's own auth code wins when detail, data and auth info are all present;
                // otherwise the course result is used.
                boolean isLessonVip = detailBean != null && detailBean.data != null && detailBean.data.getAuthInfo() != null ? VipTools.isAuthCodeOk(detailBean.data.getAuthInfo().authCode) : isVideoVip;
                if(isLessonVip){

                    int lastPosition = selectedPosition;
                    selectedPosition = position;
                    // Reselecting the current row does nothing: with row 4 selected, tapping row 4
                    // neither rebinds nor replays.
                    if(lastPosition != selectedPosition && selectedPosition >= 0){
                        activity.onLessonChanged(position);
                        notifyDataSetChanged();
                        activity.selectLesson(position);
                        activity.playVideoItem(videoItem);
                    }
                }else{
                    // For a lesson that is not unlocked, the selection stays and the activity is
                    // asked to run the course auth check.
                    VipTools.checkAuthForCourse(activity, course);
                }
            }

            @Override
            public void onError() {

            }
        });

    }

    public VideoItem getSelectedLesson(){
        // Returns null while nothing is selected.
        if(selectedPosition >= 0){
            return lessons.get(selectedPosition);
        }else{
            return null;
        }
    }

    public VideoItem getLesson(int position){
        // An empty list gives null; with rows present, an out-of-range position still throws.
        if(lessons.size() > 0){
            return lessons.get(position);
        }else{
            return null;
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        @NonNull
        public ImageView sampleIcon;
        @NonNull
        public ImageView lockIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            // Resolves the three child views once per holder so binding does not repeat the
            // lookups.
            titleView = itemView.findViewById(R.id.title);
            sampleIcon = itemView.findViewById(R.id.appcompatImageViewSampleVideo);
            lockIcon = itemView.findViewById(R.id.appcompatImageViewLockVideo);
        }
    }

    /**
     * onBindViewHolder compares this value against 1002 to decide whether rows can be locked.
     */
    public abstract int getCourseType();

    @Nullable
    public abstract CourseBean getCourse();

    /**
     * The inflate that InflateItemClosure.run calls when the advice proceeds; the join point
     * argument is not used here.
     */
    static final android.view.View inflateItemView_aroundBody0(VideoCourseAdapter adapter, android.view.LayoutInflater inflater, int resource, android.view.ViewGroup root, boolean attachToRoot, org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(resource,root,attachToRoot);
    }

    private static void ajc$preClinit() {
        // Builds the static parts once: one describes the inflate call, the others the three click
        // lambdas passed as method-execution signatures.
        Factory factory = new Factory("VideoCourseAdapter.java", VideoCourseAdapter.class);
        inflateJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean", "resource:root:attachToRoot", "", "android.view.View"), 48);
        sampleClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1002", "lambda$onBindViewHolder$1", "com.ximalaya.kidknowledge.pages.videocourse.VideoCourseAdapter", "com.ximalaya.kidknowledge.bean.course.CourseBean:java.util.Map:android.view.View", "course:params:view", "", "void"), 94);
        lockedClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1002", "lambda$onBindViewHolder$0", "com.ximalaya.kidknowledge.pages.videocourse.VideoCourseAdapter", "java.util.Map:android.view.View", "params:view", "", "void"), 88);
        lessonClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1002", "lambda$onBindViewHolder$2", "com.ximalaya.kidknowledge.pages.videocourse.VideoCourseAdapter", "int:java.util.Map:android.view.View", "position:params:v", "", "void"), 102);
    }

    //  切面方法声明了 Throwable，原样抛出
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets T be inferred as RuntimeException at the call site, so callers
        // need no throws clause.
        throw (T) thrown;
    }
}
