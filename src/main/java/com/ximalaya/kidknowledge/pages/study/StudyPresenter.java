/*
 * Loads the two data sets of the study page and passes them to the view. start fires both
 * requests: the first three favorite items, parsed into a lesson feed for the bookshelf, and the
 * study statistics. Each request subscribes on the io scheduler and delivers on the main thread
 * with delayError true, so an error arrives after any items already emitted. The lesson feed path
 * always calls onCourseLoaded, whether it succeeds, gets a non-zero ret or fails, so the view's
 * refresh slot for courses can complete. If no QxtRetrofitManager instance is available, that
 * request is skipped.
 */
package com.ximalaya.kidknowledge.pages.study;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonFeedDataBean;
import com.ximalaya.kidknowledge.bean.studyInfo.StudyInfoBeans;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;
import com.ximalaya.kidknowledge.utils.BeanParser;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class StudyPresenter implements StudyContract.IPresenter {

    private StudyContract.IView view;
    private LessonFeedCache cache;

    public StudyPresenter(StudyContract.IView view) {
        this.view = view;
        this.cache = new LessonFeedCache();
    }

    @Override
    public void start() {
        // Both requests run asynchronously, so the order in which their results arrive is not
        // fixed.
        loadLessonFeed();
        loadStudyInfo();
    }

    public void loadStudyInfo() {
        Observable<TypeWrapper<StudyInfoBeans>> d = getStudyInfoObservable();
        if (d!=null){
            d.observeOn(AndroidSchedulers.mainThread(),true).subscribeOn(Schedulers.io()).subscribe(new Consumer<TypeWrapper<StudyInfoBeans>>() {
                @Override
                public void accept(TypeWrapper<StudyInfoBeans> studyInfoBeansTypeWrapper) throws Exception {
                    // Passes the data field of the wrapped beans straight to the view.
                    view.showStudyInfo(studyInfoBeansTypeWrapper.getTypedValue().data);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Only printed; the view keeps the statistics it already shows.
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * 获取课程信息
     */
    private void loadLessonFeed() {
        // Asks for three items from offset 0, enough for the three bookshelf covers.
        Observable<TypeWrapper<JsonObject>> d = getLessonFeedObservable(0, 3);
        if (d != null) {
            d.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread(), true).subscribe(new Consumer<TypeWrapper<JsonObject>>() {
                @Override
                public void accept(TypeWrapper<JsonObject> jsonObjectTypeWrapper) throws Exception {
                    final JsonObject jsonObject = jsonObjectTypeWrapper.getTypedValue();
                    int ret = jsonObject.get("ret").getAsInt();
                    // Called before the ret check, so the refresh slot completes even when ret is
                    // non-zero or the feed cannot be parsed.
                    view.onCourseLoaded();
                    if (ret == 0) {
                        final ListLessonFeedDataBean lessonFeed = BeanParser.parseLessonFeed(jsonObject);
                        // With no parsed feed or no list, nothing is sent and the bookshelf keeps
                        // its old content.
                        if (lessonFeed == null || lessonFeed.dataList == null) {
                            return;
                        }
                        // 发送给View，显示书籍数据
                        view.showLessons(lessonFeed);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // The error path reports as well, so a pull-to-refresh is not left waiting on
                    // the course slot.
                    view.onCourseLoaded();
                    if (throwable instanceof CachedExceptionWrapper){
                        //以缓存数据开始，不抛出错误
                        if (((CachedExceptionWrapper) throwable).isCacheSuccess()){
                            return;
                        }
                    }
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * 获取记录课程信息的网络请求
     */
    private Observable<TypeWrapper<StudyInfoBeans>> getStudyInfoObservable() {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager!=null){
            // Returns null when there is no manager instance, and loadStudyInfo then does nothing.
            return manager.getApiService().getStudyInfo();
        }
        return null;
    }

    /**
     * 获取课程信息的网络请求
     */
    private Observable<TypeWrapper<JsonObject>> getLessonFeedObservable(int offset, int limit) {
        QxtRetrofitManager manager = QxtRetrofitManager.Companion.getInstance();
        if (manager != null) {
            // Requests favorites with the fixed first argument 2L and the given offset and limit.
            return manager.getApiService().listFavors(2L, offset, limit);
        }
        return null;
    }

}
