/*
 * Acts as the player screen's data source. It keeps the chosen book, the course, item and current
 * ids, and the current and previous lesson details. It loads books, lesson details and lesson
 * lists from the server with RxJava, running requests on the IO scheduler and delivering results
 * on the Android main thread. When the device has no network, loadBook and loadLessonDetail answer
 * from downloaded records instead and set the static dataMode to 1002, after which loadLessonList
 * also reads from downloads. The constructor creates one download batch whose listener turns
 * download events into status and progress on tracked ContentItem records, then calls the
 * DataChangeListener so the screen can redraw.
 */
package com.ximalaya.kidknowledge.pages.audioplay;

import android.content.Context;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.book.bookdetail.BookDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.ListLessonDetailBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.common.listener.DataChangeListener;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.download.DownloadListenerAdapter;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager.DownloadBatch;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.track.TrackConverter;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.utils.LocationHelper;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.HttpException;

public class AudioPlayPresenter implements AudioPlayContract.AudioPlayDataSource {
    // 1001: data from the network, 1002: data from local downloads
    public static int dataMode = 1001;
    /**
     * Taken from the application's service registry once, when the presenter is created; the
     * constructor needs it to create the download batch.
     */
    private CourseDownloadManager downloadService = (CourseDownloadManager) MainApplication.getInstance()
            .getService(ServiceKeys.downloadKey);
    //以本地的task出发，called，只是便于回来以后方便找到对应项
    private LongSparseArray<ContentItem> downloadTasks = new LongSparseArray<>();
    /**
     * Maps a record's real content id to its key in downloadTasks, so getDownloadTask can get from
     * a content id to a record in two lookups.
     */
    private LongSparseArray<Integer> taskIdMap = new LongSparseArray<>();
    private long courseId;
    private long currentId;
    private long itemId;
    /**
     * Created empty in the constructor; addDownloadTask adds records to it later.
     */
    private DownloadBatch downloadQueue;
    private DataChangeListener dataChangeListener;
    private BookBean book;
    /**
     * Null until setLessonDetail or a successful online loadLessonDetail fills it; the offline
     * path of loadLessonDetail does not change it.
     */
    @Nullable
    private LessonDetailDataBean lessonDetail;
    private int totalCount;
    /**
     * Holds the detail that lessonDetail replaced on the last successful online loadLessonDetail;
     * it is public and also read through getPreviousLessonDetail.
     */
    public LessonDetailDataBean previousLessonDetail;

    @Nullable
    public LessonDetailDataBean getCurrentLessonDetail() {
        return lessonDetail;
    }

    @Override
    public void setBook(BookBean book) {
        this.book = book;
    }

    @Override
    public BookBean getBook() {
        return book;
    }

    @Override
    public long getCourseId() {
        return courseId;
    }

    @Override
    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    @Override
    public long getItemId() {
        return itemId;
    }

    @Override
    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    @Override
    public long getCurrentId() {
        return currentId;
    }

    @Override
    public void setCurrentId(long currentId) {
        this.currentId = currentId;
    }

    @Override
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    @Override
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Chooses the query loadLessonList sends: 0 selects fixed list arguments, any other value is
     * passed to the server as the list type.
     */
    public int lessonType = 0;

    public AudioPlayPresenter() {
        List<ContentItem> tasks = new ArrayList<>();
        // The batch starts with no records; addDownloadTask fills it, and the listener below only
        // acts on records registered in downloadTasks.
        downloadQueue = downloadService.createBatch(tasks.toArray(new ContentItem[0]));
        // record status: 0 waiting, 1 downloading, 2 paused, 3 error, 4 finished, 5 other error
        downloadQueue.setListener(new DownloadListenerAdapter() {

            // Shared by every task in the batch, so the one-second throttle in progress applies
            // across tasks: an update for one task holds back a progress-only update for another
            // within the same second.
            private long lastUpdateTime = -1;

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // Percent done, computed in long so soFarBytes * 100 cannot overflow int:
                // 50,000,000 of 200,000,000 bytes gives 5,000,000,000 / 200,000,000 = 25; a zero
                // total gives 0.
                int progress = (totalBytes == 0) ? 0 : (int) ((long) soFarBytes * 100 / totalBytes);
                ContentItem record = downloadTasks.get(task.getId());
                if (record != null) {
                    // The record's priority field stores the last reported percent.
                    int lastProgress = record.getPriority();
                    long currentTime = System.currentTimeMillis();
                    boolean batchUpdate = (currentTime - lastUpdateTime) > 1000;
                    // Notifies when the percent changed and over a second has passed since the
                    // last update, or when the record is not yet marked downloading; e.g. with the
                    // last update at 0 ms, a change from 25 to 26 percent at 800 ms is skipped, at
                    // 1200 ms it is applied.
                    boolean updated = (lastProgress != progress && batchUpdate) || record.getStatus() != 1;
                    if (updated) {
                        lastUpdateTime = currentTime;
                        record.setStatus(1);
                        record.setPriority(progress);
                        if (dataChangeListener != null) {
                            dataChangeListener.onDataChange();
                        }
                    }
                }
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                ContentItem record = downloadTasks.get(task.getId());
                if (record != null) {
                    // Finished records stay in both maps; getDownloadTask removes them the next
                    // time they are looked up.
                    record.setStatus(4);
                    if (dataChangeListener != null) {
                        dataChangeListener.onDataChange();
                    }
                }
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                int progress = (totalBytes == 0) ? 0 : (int) ((long) soFarBytes * 100 / totalBytes);
                ContentItem record = downloadTasks.get(task.getId());
                if (record != null) {
                    record.setPriority(progress);
                    record.setStatus(2);
                    if (dataChangeListener != null) {
                        dataChangeListener.onDataChange();
                    }
                }
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                ContentItem record = downloadTasks.get(task.getId());
                if (record == null) {
                    return;
                }
                // 403 errors leave the record unchanged
                if ((e instanceof com.liulishuo.filedownloader.exception.FileDownloadHttpException && ((com.liulishuo.filedownloader.exception.FileDownloadHttpException) e).getCode() == 403)) {
                    return;
                }
                // A network policy exception takes status 5, leaving 3 for every other failure
                // that is not a 403.
                if (e instanceof com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException) {
                    record.setStatus(5);

                } else {
                    record.setStatus(3);
                }
                if (dataChangeListener != null) {
                    dataChangeListener.onDataChange();
                }
            }

            @Override
            protected void started(BaseDownloadTask task) {
                ContentItem record = downloadTasks.get(task.getId());
                if (record != null) {
                    record.setStatus(1);
                    if (dataChangeListener != null) {
                        dataChangeListener.onDataChange();
                    }
                }
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ContentItem record = downloadTasks.get(task.getId());
                if (record != null) {
                    record.setStatus(0);
                    if (dataChangeListener != null) {
                        dataChangeListener.onDataChange();
                    }
                }
            }
        });
    }

    /**
     * Does not store the book; callers pass the result to setBook themselves. Offline it answers
     * on the calling thread from the finished download record for id; online it calls back on the
     * main thread.
     */
    @Override
    public void loadBook(long id, ResultCallback2<BookBean> resultCallback) {
        Context context = MainApplication.getInstance();
        if (!NetworkType.isConnectTONetWork(context)) {
            CourseDownloadManager downloadService = (CourseDownloadManager) MainApplication.getInstance().getService("download");
            ContentItem downloadTask = downloadService.findRecordWithStatus(id, 4);
            BookBean book = TrackConverter.downloadToBook(downloadTask);
            // Because dataMode is static and shared by all instances, switching to download mode
            // here also makes later loadLessonList calls read from downloads.
            dataMode = 1002;
            resultCallback.onSuccess(book);
            return;
        }

        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        // Without a Retrofit manager the method returns without calling either callback.
        if (retrofitManager == null) {
            return;
        }
        // Longitude and latitude are encrypted with AesUtil before being sent with the request.
        retrofitManager.getServerApi()
                .getBookDetail(id, AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLongitude()), AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLatitude()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    BookDetailBean body = response.body();
                    if (body != null) {
                        if (body.ret == 0 && body.data != null) {
                            // The saved sound id is reset against the book's AI speakers before
                            // the caller sees the data.
                            AppUtils.resetSavedSoundId(body.data.getAiSpeakers());
                            resultCallback.onSuccess(body.data);
                        } else {
                            resultCallback.onError(body.ret, body.msg);
                        }
                    } else {
                        // A missing body and any thrown failure both report code -1 with the same
                        // generic message.
                        resultCallback.onError(-1, "系统错误");
                    }

                }, throwable -> {
                    throwable.printStackTrace();
                    resultCallback.onError(-1, "系统错误");

                });
    }

    @Override
    public LessonDetailDataBean getLessonDetail() {
        return lessonDetail;
    }

    @Override
    public LessonDetailDataBean getPreviousLessonDetail() {
        return previousLessonDetail;
    }

    @Override
    public void setLessonDetail(LessonDetailDataBean lessonDetail) {
        this.lessonDetail = lessonDetail;
    }

    /**
     * On online success the current detail moves to previousLessonDetail before being replaced;
     * offline, the downloaded detail goes to the callback without touching either field.
     */
    @Override
    public void loadLessonDetail(long id, ResultCallback2 resultCallback) {
        Context context = MainApplication.getInstance();
        if (!NetworkType.isConnectTONetWork(MainApplication.getInstance())) {

            dataMode = 1002;
            resultCallback.onSuccess(TrackConverter.downloadToLessonDetail(id, 22));
            return;
        }
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager == null) {
            return;
        }
        // subscribeOn still moves the request to the IO scheduler even though it follows
        // observeOn, so results arrive on the main thread as in loadBook.
        retrofitManager.getServerApi()
                .getLessonDetail(id, AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLongitude()), AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLatitude()))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<LessonDetailBean>() {
                    @Override
                    public void accept(LessonDetailBean bean) throws Exception {
                        if (bean != null && bean.data != null) {
                            AppUtils.resetSavedSoundId(bean.data.getAiSpeakers());
                        }
                        if (bean.ret == 0 && bean.data != null) {
                            previousLessonDetail = lessonDetail;
                            lessonDetail = bean.data;
                            resultCallback.onSuccess(bean.data);
                        } else {
                            resultCallback.onError(bean.ret, bean.msg);
                        }
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (throwable instanceof CachedExceptionWrapper) {
                            // An error whose cached result was delivered successfully is
                            // swallowed, so the caller gets no onError in that case.
                            if (((CachedExceptionWrapper) throwable).isCacheSuccess()) {
                                return;
                            }
                        }
                        // HTTP failures pass their status code and message through; anything else
                        // reports -1.
                        if (throwable instanceof HttpException) {
                            resultCallback.onError(((HttpException) throwable).code(), ((HttpException) throwable).message());
                        } else {
                            resultCallback.onError(-1, "系统错误");
                        }
                    }
                });
    }

    @Override
    public void loadLessonList(long id, ResultCallback2 resultCallback) {
        // In download mode the id argument is the lookup key and the answer comes synchronously;
        // the online requests below use the courseId field instead of id.
        if (dataMode == 1002) {
            List<ContentItem> list = ((CourseDownloadManager) MainApplication.getInstance().getService("download")).getLessonsAudio(id);
            ListLessonDetailBean.Data data = TrackConverter.downloadsToListLessonDetail(list).data;
            resultCallback.onSuccess(data);
            return;
        }
        QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
        if (retrofitManager == null) {
            return;
        }

        // A non-zero lessonType is sent as the list type. Both branches request
        // offset 0 and count 800.
        if (lessonType != 0) {
            retrofitManager.getServerApi()
                    .listLessonDetails(courseId, 0, 800, lessonType, 0)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<ListLessonDetailBean>() {
                        @Override
                        public void accept(ListLessonDetailBean listLessonDetailBean) throws Exception {
                            // Null data is turned into an exception so it reaches the error
                            // consumer and reports the same generic error.
                            if (listLessonDetailBean.data == null) {
                                throw new Exception();
                            }

                            resultCallback.onSuccess(listLessonDetailBean.data);

                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            resultCallback.onError(-1, "系统错误");
                        }
                    });
        } else {
            retrofitManager.getServerApi()
                    .listLessonDetails(courseId, 0, 800, 1, 1)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<ListLessonDetailBean>() {
                        @Override
                        public void accept(ListLessonDetailBean listLessonDetailBean) throws Exception {
                            if (listLessonDetailBean == null || listLessonDetailBean.data == null) {
                                throw new Exception();
                            }

                            resultCallback.onSuccess(listLessonDetailBean.data);

                        }
                    }, new io.reactivex.functions.Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            resultCallback.onError(-1, "系统错误");
                        }
                    });
        }
    }

    /**
     * Registers a record for download tracking. Its getProgress value is the key the listener
     * matches against BaseDownloadTask.getId, and getRealContentId is the key callers use in
     * getDownloadTask.
     */
    @Override
    public void addDownloadTask(ContentItem task) {
        // finished records are not tracked
        if (task == null || task.getStatus() == 4) {
            return;
        }
        downloadQueue.addRecords(downloadService, task);
        // LongSparseArray.append replaces the entry when the key is already present, so adding the
        // same task again keeps only the latest record.
        downloadTasks.append(task.getProgress(), task);
        taskIdMap.append(task.getRealContentId(), task.getProgress());
    }

    @Override
    public ContentItem getDownloadTask(long contentId) {
        // -1 marks a content id that was never added or was already removed.
        Integer id = taskIdMap.get(contentId, -1);
        if (id == -1) {
            return null;
        }

        ContentItem item = downloadTasks.get(id);
        // A finished record is returned once and then forgotten, so the next call for the same
        // content id returns null.
        if (item.getStatus() == 4) {
            taskIdMap.remove(contentId);
            downloadTasks.remove(id);
        }
        return item;
    }

    @Override
    public void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;

    }

    /**
     * Does nothing; this data source keeps no reference to the player.
     */
    @Override
    public void attachPresenter(AudioPlayContract.AudioPlayerView presenter) {

    }

    /**
     * Only forwards to PlaybackHelper with the detail's course; none of this presenter's fields
     * change.
     */
    @Override
    public void appendLessons(@NonNull LessonDetailDataBean lessonDetailDataBean, List<LessonBean> lessonBeanList, int position) {
        PlaybackHelper.playCourseLessons(lessonDetailDataBean.course, lessonBeanList, position);
    }

    /**
     * Same forwarding as appendLessons, but with full lesson details.
     */
    @Override
    public void appendDetailLessons(@NonNull LessonDetailDataBean lessonDetailDataBean, List<LessonDetailDataBean> lessonBeanList, int position) {
        PlaybackHelper.playCourseLessonDetails(lessonDetailDataBean.course, lessonBeanList, position);
    }

}
