/*
 * Drives the detail screen: start() calls loadDetail(), which shows loading and asks the model for
 * the course. On an io thread it turns the course's tasks into lesson ids and queries their
 * playback states. Back on the main thread it merges those states into PlaybackRecord rows for the
 * view. If the id lookup, query or merge fails, the view still gets the course with the rows built
 * so far, and a model error shows an error view whose retry calls start() again. openLesson()
 * loads lesson detail, checks access, then plays in place or asks the view to open the album.
 */
package com.ximalaya.kidknowledge.pages.downloaddetail;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.BasePresenter;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.service.record2.PlaybackState;
import com.ximalaya.kidknowledge.service.resource.ResourceManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.kidknowledge.storage.dao.MessageRecord;
import com.ximalaya.kidknowledge.storage.dao.PlaybackRecord;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.VipTools;
import com.ximalaya.kidknowledge.utils.permission.PermissionHelper;
import com.ximalaya.kidknowledge.widgets.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetailPresenter extends BasePresenter<DetailContract.View2,DetailContract.Model> implements DetailContract.Presenter{

    public DetailPresenter(DetailContract.View2 view, DetailContract.Model model) {
        super(view, model);
    }

    @Override
    public void start() {
        loadDetail();
    }

    @Override
    public void loadDetail() {

        this.getView().showLoading();

        this.getModel().loadCourse(new ResultCallback2<CourseRecord>() {
            @Override
            public void onSuccess(CourseRecord data) {

                // The view is read again because the screen may have detached while the model
                // loaded; in that case nothing is shown.
                DetailContract.View2 view = getView();
                if(view == null){
                    return;
                }

                final CourseRecord course = data;
                // Filled only by mergeLessonProgress on the main thread, and captured by both
                // consumers, so the error path shows whatever rows were added before the failure.
                final List<PlaybackRecord> lessonList = new ArrayList<>();

                //获取课程中的所有小节，并获取相应的进度
                Observable.create(new ObservableOnSubscribe<long[]>() {
                    @Override
                    public void subscribe(ObservableEmitter<long[]> emitter) throws Exception {
                        // A null course yields an empty array and continues, while null or empty
                        // tasks yield null and send the chain straight to the error consumer.
                        long[] lessonIds = courseToLessonIds(course);
                        if(lessonIds == null){
                            emitter.onError(new NullPointerException("LessonIDs is null"));
                        }else{
                            emitter.onNext(lessonIds);
                            emitter.onComplete();
                        }
                    }
                }).map(new Function<long[], List<PlaybackState>>() {
                    @Override
                    public List<PlaybackState> apply(long[] lessonIds) throws Exception {
                        List<PlaybackState> list = ResourceManager.getInstance().queryLessonRecords(lessonIds);

                        return list;
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<PlaybackState>>() {
                    @Override
                    public void accept(List<PlaybackState> progressStates) throws Exception {
                        // Runs on the main thread and also makes a synchronous getResourcesById
                        // call for the same ids.
                        mergeLessonProgress(progressStates,course,lessonList);

                        showCourseDetail(view,course,lessonList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.hideLoading();
                        view.showCourse(course,lessonList);
                    }
                });


            }

            @Override
            public void onError(int errorCode, String errorMsg) {

                final DetailContract.View2 view = getView();

                if(view != null){

                    // Retry reruns start(), so the whole load, including showLoading, happens
                    // again.
                    view.showError(10, -1, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            start();
                        }
                    });

                }

            }
        });

    }

    @Override
    public void openLesson(final long lessonId) {

        // openLesson needs a Fragment view to reach an Activity; with any other view it does
        // nothing.
        Fragment f = null;
        if(getView() instanceof Fragment){
            f = (Fragment)getView();
        }

        if(f == null){
            return;
        }

        // Captured before the async load so the access check in the callback uses this Activity.
        final Activity activity = f.getActivity();

        PermissionHelper.loadLessonDetail(lessonId, new PermissionHelper.LessonDetailCallback() {
            @Override
            public void onCallBack(LessonDetailBean lesson) {

                if(lesson == null || lesson.data == null){
                    return;
                }

                if(!VipTools.checkAuthForLesson(activity, lesson.data)){
                    return;
                }


                // Media type 1 starts playback in place; every other type opens the album through
                // the view. The loaded courseId is the album, while lessonId is passed on as the
                // lesson id.
                if(lesson.data.lessonMediaType == 1){

                    // Subscribed with no handlers, so playback errors are not reported here.
                    PlaybackHelper.playLesson(lesson.data.courseId, lessonId).subscribe();

                }else{

                    // Re-read after the async load because the view may be gone by then.
                    DetailContract.View2 view = getView();
                    if(view != null){
                        view.openCourseAlbum(lesson.data.courseId, lessonId);
                    }

                }

            }

            @Override
            public void onError() {
                // 弹出Toast提示加载失败
                ToastUtils.messageToast(MainApplication.getInstance(),"系统错误",Toast.LENGTH_SHORT);
            }
        });

    }

    private void showCourseDetail(DetailContract.View2 view, CourseRecord course, List<PlaybackRecord> lessonList) {
        view.hideLoading();
        view.showCourse(course, lessonList);
    }

    /**
     * Appends one PlaybackRecord per task, in task order. Tasks (by getRealContentId()) and progress
     * (by getLessonId()) are matched on the lesson id. A task with no progress entry gets 0,
     * otherwise getProgress() truncated to int. Nothing is added when tasks or progressStates is
     * null.
     */
    private void mergeLessonProgress(List<PlaybackState> progressStates, CourseRecord course, @NonNull List<PlaybackRecord> lessonList) {

        Log.i("downloadlearnprogress","addProgress : "+Thread.currentThread().getName());

        List<ContentItem> tasks = course.tasks;

        if (tasks != null && progressStates != null) {
            int taskSize = tasks.size();
            int progressSize = progressStates.size();

            Map<Long, ContentItem> taskMap = new HashMap<>();
            Map<Long,PlaybackState> progressMap = new HashMap<>();
            for (int i = 0; i < taskSize; i++) {
                ContentItem task = tasks.get(i);
                taskMap.put(task.getRealContentId(), task);
            }

            // A lesson id that appears twice keeps its last state.
            for (int i = 0; i < progressSize; i++) {
                PlaybackState progressBean = progressStates.get(i);
                progressMap.put(progressBean.getLessonId(),progressBean);
            }

            // On the success path tasks are non-empty here, since null or empty tasks routed the
            // chain to the error consumer.
            long lessonIds[] = courseToLessonIds(course);
            Map<Long, MessageRecord> lessonMap = ResourceManager.getInstance().getResourcesById(lessonIds);

            for (int i = 0; i < taskSize; i++) {

                final ContentItem item = tasks.get(i);
                long id = tasks.get(i).getRealContentId();
                if(progressMap.containsKey(id)){

                    // The token is set from the resource URL only for tasks that also have a
                    // progress entry.
                    if(lessonMap.containsKey(id)){
                        MessageRecord message = lessonMap.get(id);
                        item.setToken(message.getUrl());
                    }

                    lessonList.add(new PlaybackRecord((int) progressMap.get(id).getProgress(), item));
                }else{
                    lessonList.add(new PlaybackRecord(0, item));
                }
            }
        }
    }

    @Nullable
    private long[] courseToLessonIds(@Nullable CourseRecord course) {
        Log.i("downloadlearnprogress","courseToLessonIds:"+Thread.currentThread().getName());


        if(course == null){
            return new long[]{};
        }

        List<ContentItem> taskList = course.tasks;
        if (taskList == null) {
            return null;
        }

        int courseSize = taskList.size();

        if(courseSize == 0){
            return null;
        }

        long[] lessonIds = new long[courseSize];

        for (int j = 0; j < courseSize; j++) {
            ContentItem item = taskList.get(j);
            lessonIds[j] = item.getRealContentId();
        }

        return lessonIds;

    }

    @Override
    public void refresh() {
        // The model's lessons are reloaded first.
        getModel().reloadLessons();
        // Calls showLoading again before the fresh load.
        loadDetail();
    }

}
