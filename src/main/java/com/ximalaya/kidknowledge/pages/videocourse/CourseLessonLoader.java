/*
 * Loads a course's video lessons into a shared VideoItem playlist and keeps download state for
 * those lessons up to date. Depending on loadType, the playlist is built from local download
 * records, from the current lesson alone, or from paged server responses parsed by
 * parseLessonList. loadLessonAsync fetches one lesson's detail, picks a local file or a remote
 * source, and merges the result into the same items list that the paging methods fill. Download
 * items are indexed by task id and by lesson id, so the batch listener set up in the constructor
 * can update their status and progress and then notify the DataChangeListener.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.LessonType;
import com.ximalaya.kidknowledge.bean.MediaType;
import com.ximalaya.kidknowledge.bean.common.AuthInfo;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonDataBean;
import com.ximalaya.kidknowledge.bean.record.LessonRecordEntity;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.common.ResultCallback;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.common.listener.DataChangeListener;
import com.ximalaya.kidknowledge.pages.login.ApiClient;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.download.DownloadListenerAdapter;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager.DownloadBatch;
import com.ximalaya.kidknowledge.service.error.ServiceException;
import com.ximalaya.kidknowledge.service.record.PlayRecordBinderMaster;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.track.TrackConverter;
import com.ximalaya.kidknowledge.utils.LocationHelper;
import com.ximalaya.kidknowledge.utils.crypto.AesUtil;
import com.ximalaya.kidknowledge.utils.JsonUtils;
import com.ximalaya.ting.android.opensdk.util.NetworkType;
import com.ximalaya.ting.android.xmplaysdk.video.model.VideoInfo;
import com.ximalaya.ting.android.xmplaysdk.video.player.ControlItemBuilder;
import com.ximalaya.ting.android.xmplaysdk.video.player.VideoSource;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseLessonLoader extends ApiClient implements VideoCourseContract.Presenter{
    /**
     * Assigned only by loadLessonAsync; loadPlayList reads course.courseId, so a lesson must have
     * loaded before paging.
     */
    private CourseBean course;
    /**
     * Holds the raw server total after parseLessonList, then the filtered total after
     * loadPlayListAround, or 1 for loadType 1004; descending rank and offset maths depend on it.
     */
    private int totalCount;
    //列表类型
    private int loadType = 1001;
    private DataChangeListener listener;
    /**
     * The playlist shared by every load method: loadPlayListAround replaces it, loadPlayList grows
     * it at either end, and loadLessonAsync updates or appends single entries.
     */
    private ArrayList<VideoItem> items = new ArrayList<>();

    // 下载服务，查询下载列表，获得下载条目实例
    private CourseDownloadManager downloadService;
    // 下载记录，存的是任务批次信息
    private DownloadBatch downloadQueue;
    // 任务id对应的下载条目，供下载回调更新状态
    private LongSparseArray<ContentItem> downloadTasksById;
    // 本地课程id，任务id，用于查询
    private LongSparseArray<Integer> taskIdByLessonId;

    private long downloadLessonId;
    /**
     * Reported through onError when the lesson request failed but the cached response was served
     * successfully, so callers can tell this apart from the plain -1 failure.
     */
    public static final int CODE_CACHED = -3;
    /**
     * Only loadPlayListAround uses this field; loadPlayList works out its own local page size.
     */
    int pageSize = DEFAULT_PAGE_SIZE;
    // 是否是升序
    private boolean ascending = true;
    public static final int DEFAULT_PAGE_SIZE = 20;
    /**
     * Set through setOffset and adjusted in place by loadPlayListAround for loadType 1006 before
     * the request is sent.
     */
    private int offset = 0;
    SharedPreferences preferences;

    /**
     * Builds the download indexes and the batch before any load call, so download callbacks for
     * the starting lesson can already find its item.
     */
    public CourseLessonLoader(int loadType,long lessonId, int pageSize){
        downloadService = (CourseDownloadManager) MainApplication.getInstance().getService(ServiceKeys.downloadKey);
        downloadTasksById = new LongSparseArray<>();
        taskIdByLessonId = new LongSparseArray<>();
        this.pageSize = pageSize;
        this.loadType = loadType;
        this.downloadLessonId = lessonId;
        preferences = MainApplication.getInstance().getSharedPreferences("MAIN",Context.MODE_PRIVATE);
        //查询下载条目
        ContentItem downloadLesson = downloadService.findRecordAlt(lessonId,1024);
        // The value of getProgress() is the key that download callbacks match against
        // task.getId(), and findDownloadRecord maps the lesson id to that same key.
        if (downloadLesson != null){
            downloadTasksById.append(downloadLesson.getProgress(),downloadLesson);
            taskIdByLessonId.append(downloadLesson.getRealContentId(), downloadLesson.getProgress());
        }
        // The batch starts with zero or one record; bindDownloadRecord adds more later.
        downloadQueue = downloadService.createBatch(downloadLesson == null ? new ContentItem[0] : new ContentItem[]{downloadLesson});
        // 注册监听器
        // 下载状态存在flags上：0 等待，1 下载中，2 暂停，3 出错，4 完成，5 网络错误
        downloadQueue.setListener(new DownloadListenerAdapter() {
            // Starts at -1 so that the first progress callback always passes the one-second
            // throttle.
            private long lastProgressTime = -1L;
            @Override
            protected void progress(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // The long cast keeps soFarBytes * 100 from overflowing int on large files; for
                // example, 512 of 2048 bytes gives 25, and a zero total gives 0 instead of
                // dividing by zero.
                int progress = totalBytes == 0 ? 0 : (int) ((long) soFarBytes * 100 / totalBytes);
                ContentItem downloadLesson = downloadTasksById.get(task.getId());
                if (downloadLesson != null){
                    int oldPriority = downloadLesson.getPriority();
                    long currTime = System.currentTimeMillis();
                    // && binds tighter than ||, so a refresh happens when the percent changed and
                    // more than 1000 ms have passed, or whenever the item is not yet marked as
                    // downloading, such as the first progress after a pending or paused state.
                    if (oldPriority != progress && (currTime - lastProgressTime) > 1000L
                            || downloadLesson.getStatus() != 1){
                        lastProgressTime = currTime;
                        //下载进度存在priority上，最多每秒刷新一次
                        downloadLesson.setStatus(1);
                        downloadLesson.setPriority(progress);
                        if (listener != null) {
                            listener.onDataChange();
                        }
                    }
                }
            }

            @Override
            protected void completed(com.liulishuo.filedownloader.BaseDownloadTask task) {
                ContentItem downloadLesson = downloadTasksById.get(task.getId());
                if (downloadLesson != null){
                    downloadLesson.setStatus(4);
                    if (listener != null) {
                        listener.onDataChange();
                    }
                }

            }

            @Override
            protected void paused(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                // The percent reached is stored on pause so that a paused item still shows how far
                // it got.
                int progress = totalBytes == 0 ? 0 : (int) ((long) soFarBytes * 100 / totalBytes);
                ContentItem downloadLesson = downloadTasksById.get(task.getId());
                if (downloadLesson != null){
                    downloadLesson.setPriority(progress);
                    downloadLesson.setStatus(2);
                    if (listener != null) {
                        listener.onDataChange();
                    }
                }
            }

            @Override
            protected void error(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                ContentItem downloadLesson = downloadTasksById.get(task.getId());
                if (downloadLesson == null){
                    return;
                }
                if (e instanceof com.liulishuo.filedownloader.exception.FileDownloadHttpException && ((com.liulishuo.filedownloader.exception.FileDownloadHttpException) e).getCode() == 403){
                    // 403 时不更新状态
                }else {
                    // A network policy failure gets its own status, 5; every other non-403 failure
                    // becomes 3.
                    if (e instanceof com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException){
                        downloadLesson.setStatus(5);
                    }else {
                        downloadLesson.setStatus(3);
                    }
                    if (listener != null) {
                        listener.onDataChange();
                    }
                }
            }

            @Override
            protected void started(com.liulishuo.filedownloader.BaseDownloadTask task) {
                ContentItem downloadLesson = downloadTasksById.get(task.getId());
                if (downloadLesson != null){
                    downloadLesson.setStatus(1);
                    if (listener != null) {
                        listener.onDataChange();
                    }
                }
            }

            @Override
            protected void pending(com.liulishuo.filedownloader.BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ContentItem downloadLesson = downloadTasksById.get(task.getId());
                if (downloadLesson != null){
                    // Pending resets the status to 0, so the next progress callback passes the
                    // throttle because the status is no longer 1.
                    downloadLesson.setStatus(0);
                    if (listener != null) {
                        listener.onDataChange();
                    }
                }
            }
        });
    }

    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int getLessonCount() {
        // Returns 1 when ascending and 0 otherwise; the value is sent as the sort argument of the
        // list request and decides how parseLessonList numbers ranks.
        return ascending ? 1 : 0;
    }

    @Override
    public int onBackPressed(){
        // Returns the current totalCount rather than doing any navigation.
        return totalCount;
    }

    /**
     * Turns a list response into a ListLessonBean and returns null if any step throws, for example
     * when "data" is missing. The offset is used only to number ranks.
     */
    private ListLessonBean parseLessonList(JSONObject jsonObject, int offset) {


        try {
            JSONObject jsonObjectData = jsonObject.optJSONObject("data");
            // Stores the unfiltered server total, which the descending rank formula below reads.
            totalCount = jsonObjectData.optInt("totalCount");
            JSONArray jsonArray = jsonObjectData.optJSONArray("dataList");
            List<LessonBean> lessons = new ArrayList<>();
            int invalidLessonCount = 0;
            if (jsonArray != null && jsonArray.length() > 0) {
                Gson gson = JsonUtils.JsonHelper.getGson();
                List<LessonBean> lesList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject item = jsonArray.getJSONObject(i);
                    LessonBean lessonBean = null;

                    if (item != null) {
                        int type = item.optInt("type", -1);
                        LessonType lessonType = LessonType.Companion.getByServerCode(type);
                        JSONObject data = item.optJSONObject("item");
                        // Entries of unknown type count as invalid and are subtracted from the
                        // reported total.
                        if (lessonType == null) {
                            invalidLessonCount++;
                            continue;
                        }
                        if (lessonType == LessonType.Lesson.INSTANCE) {
                            // The item JSON is re-parsed with the Gson parser to read
                            // courseMediaType; a missing field throws and ends the whole parse
                            // with null.
                            MediaType mediaType = MediaType.Companion.getByServerCode(JsonUtils.JsonHelper.getJsonParser2().parse(data.toString()).getAsJsonObject().get("courseMediaType").getAsInt());
                            // lessonMediaType is optional and counts as 0 when absent.
                            int lessonMediaType = JsonUtils.JsonHelper.getJsonParser2().parse(data.toString()).getAsJsonObject().get("lessonMediaType") != null ? JsonUtils.JsonHelper.getJsonParser2().parse(data.toString()).getAsJsonObject().get("lessonMediaType").getAsInt() : 0;

                            // H5 lessons and lessonMediaType 5 are dropped without being counted
                            // as invalid, so they still count in the total.
                            if (mediaType == MediaType.H5.INSTANCE || lessonMediaType == 5) {
                                continue;
                            }

                            try {
                                lessonBean = gson.fromJson(data.toString(), LessonBean.class);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                            if (lessonBean != null) {
                                // Ascending ranks count up from the page offset: offset 20, i 0
                                // gives rank 21. Descending ranks count down from the total:
                                // totalCount 50, offset 20, i 0 gives rank 30.
                                if (getLessonCount() == 1) {
                                    lessonBean.rank = i + offset + 1;
                                } else {
                                    lessonBean.rank = totalCount - i - offset;
                                }
                                lesList.add(lessonBean);
                            }
                        } else if (lessonType == LessonType.Chapter.INSTANCE) {
                            // 章节条目不加入列表，也不算无效条目
                        } else {
                            invalidLessonCount++;
                            continue;
                        }

                    }
                    // Chapter entries and beans that failed to parse leave lessonBean null, so
                    // they are skipped here.
                    if (lessonBean != null) {
                        lessons.add(lessonBean);
                    }
                }
            }
            ListLessonBean result = new ListLessonBean();
            result.data = new ListLessonDataBean();
            // Example: a server total of 50 with 2 invalid entries on this page reports 48.
            result.data.totalCount = totalCount - invalidLessonCount;
            result.data.dataList = lessons;
            return result;
        }catch (Exception e){
            e.printStackTrace();
        }
            // Null means the parse failed; callers read listLesson.data without checking for it.
            return null;

    }


    @Override
    public void loadPlayListAround(VideoItem current, ResultCallback2<List<VideoItem>> result) {
            // Any list with more than one entry is returned as is; a single entry, such as one
            // added by loadLessonAsync, still triggers a load.
            if (items.size() > 1) {
                // 数据已经加载，不需要重复加载
                result.onSuccess(items);
            }else {
                if (loadType == 1002){
                    // For loadType 1002 the playlist comes from the course's download records
                    // instead of the server.
                    ListLessonDataBean listLesson = TrackConverter.downloadsToListLessonData(downloadService.queryRecordsForDownloading(current.lesson.courseId,4));
                    if (listLesson.dataList != null){
                        items.clear();
                        for (LessonBean lessonBean : listLesson.dataList){
                            // Lessons rebuilt from downloads may have no auth info, so they get a
                            // default with code 0 and an empty message.
                            if (lessonBean.getAuthInfo() == null){
                                AuthInfo defaultAuth = new AuthInfo();
                                defaultAuth.authCode = 0;
                                defaultAuth.authMsg = "";
                                lessonBean.setAuthInfo(defaultAuth);
                            }
                            // The same VideoItem object is kept for the current lesson, so its
                            // source and download state survive the rebuild.
                            if (lessonBean.lessonId == current.lesson.lessonId) {
                                // 相同课程，沿用当前条目
                                items.add(current);
                            } else {
                                items.add(new VideoItem(lessonBean));
                            }
                        }
                        result.onSuccess(items);
                    }else {
                        result.onError(-1,"");
                    }
                }else if (loadType == 1004) {
                    // 只包含当前课程，不需要额外的加载
                    totalCount = 1;
                    items.clear();
                    items.add(current);
                    // 数据加载完
                    result.onSuccess(items);
                }else {
                    // For loadType 1006, the stored offset is moved back so that the page
                    // surrounds the current position. Ascending example: offset 35 becomes 25,
                    // while any offset up to 20 becomes 0.
                    if (loadType == 1006){
                        if (ascending == true) {
                            if (offset <= DEFAULT_PAGE_SIZE){
                                offset = 0;
                            }else {
                                offset -= 10;
                            }
                        } else {
                            // Descending maths reads the total from the "COURSE_TOTAL" preference,
                            // 10000 if unset. Example: total 100 and offset 30 give 100 - 30 - 9 =
                            // 61; total 100 and offset 85 give 0.
                            int total = preferences.getInt("COURSE_TOTAL",10000);
                            if (total - offset <= DEFAULT_PAGE_SIZE){
                                offset = 0;
                                pageSize = total - offset;
                            }else {
                                offset = total - offset - 9;
                            }
                        }
                        // Whatever branch ran above, the page size for loadType 1006 ends at 20.
                        pageSize = DEFAULT_PAGE_SIZE;
                    }
                    // The request passes getLessonCount() as the sort argument, so the server's
                    // order matches the rank numbering in parseLessonList.
                    Observable<JsonObject> getData = QxtRetrofitManager.getInstance().getServerApi().getCourseLessonList(current.lesson.courseId,offset,pageSize,getLessonCount());

                    if (getData != null){
                        getData.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<JsonObject>() {
                                    @Override
                                    public void accept(JsonObject jsonObject) throws Exception {
                                        // An empty body is treated as a failure; in RxJava 2 an
                                        // exception thrown in this consumer reaches the error
                                        // consumer, which reports -1.
                                        if (TextUtils.isEmpty(jsonObject.toString())){
                                            throw ServiceException.fromCode(-1);
                                        }
                                        try {
                                            JSONObject jsonObj = new JSONObject(jsonObject.toString());
                                            int code = jsonObj.optInt("ret", -1);
                                            if (code == 0){
                                                ListLessonBean listLesson = parseLessonList(jsonObj,offset);
                                                // totalCount now holds the filtered total from
                                                // parseLessonList instead of the raw server value.
                                                totalCount = listLesson.data.totalCount;
                                                items.clear();
                                                for(LessonBean lessonBean : listLesson.data.dataList){
                                                    // Lessons without video are left out of the playlist
                                                    // but still count in totalCount.
                                                    if (!lessonBean.hasVideo){
                                                        continue;
                                                    }
                                                    if (lessonBean.lessonId == current.lesson.lessonId) {
                                                        // 相同课程，沿用当前条目
                                                        items.add(current);
                                                    } else {
                                                        items.add(new VideoItem(lessonBean));
                                                    }
                                                }

                                                // 数据加载完
                                                result.onSuccess(items);

                                            }else {
                                                result.onError(code,jsonObj.getString("msg"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Rethrowing sends malformed JSON to the error
                                            // consumer, which reports code -1 with the exception
                                            // message.
                                            throw ServiceException.fromCode(-1);
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        result.onError(-1, throwable.getLocalizedMessage());
                                    }
                                });
                    }
                }
            }

    }

    @Override
    public void loadPlayList(int offset, int direction, ResultCallback2<List<VideoItem>> result) {

            // This local variable hides the field, so paging here never changes the size used by
            // loadPlayListAround.
            int pageSize = DEFAULT_PAGE_SIZE;
            if (loadType == 1006){
                if (ascending == true) {
                    if (direction == 0) {
                        // Paging toward earlier lessons in ascending order. Example: offset 30
                        // becomes 9 with page size 20; offset 15 becomes 0 with page size 14.
                        if (offset > 20){
                            offset = offset - 20;
                            offset = offset - 1;
                        }else {
                            pageSize = offset - 1;
                            offset = 0;
                        }
                    }
                } else {
                    if (direction == 1) {
                        // In descending order, paging forward mirrors the offset from the end:
                        // totalCount 50 and offset 10 give 41.
                        offset = totalCount - offset + 1;
                    } else {
                        // Example: totalCount 50 and offset 10 give offset 20; totalCount 50 and
                        // offset 40 give page size 10 and offset 0.
                        if (totalCount - offset > 20){
                            offset = totalCount - offset - pageSize;
                        }else {
                            pageSize = totalCount - offset;
                            offset = 0;
                        }

                    }
                }
            }
            // The offset parameter has been reassigned, so an effectively final copy is needed for
            // the anonymous consumer.
            int finalOffset = offset;
            // course is assigned only by loadLessonAsync, so that call must have succeeded before
            // paging.
            Observable<JsonObject> getData = QxtRetrofitManager.getInstance().getServerApi().
                getCourseLessonList(course.courseId,offset,pageSize,getLessonCount());
            if (getData != null){
                getData.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<JsonObject>() {
                            @Override
                            public void accept(JsonObject jsonObject) throws Exception {
                                if (TextUtils.isEmpty(jsonObject.toString())){
                                    throw ServiceException.fromCode(-1);
                                }
                                try {
                                    JSONObject jsonObj = new JSONObject(jsonObject.toString());
                                    int code = jsonObj.optInt("ret", -1);
                                    if (code == 0){
                                        ListLessonBean listLesson = parseLessonList(jsonObj, finalOffset);
                                        List<VideoItem> items = new ArrayList<>();
                                        for(LessonBean lessonBean : listLesson.data.dataList){
                                            if (!lessonBean.hasVideo){
                                                continue;
                                            }
                                            items.add(new VideoItem(lessonBean));
                                        }
                                        // Direction 0 prepends the page and any other value
                                        // appends it; the callback gets only the new page, not the
                                        // whole playlist.
                                        if (direction == 0) {
                                            CourseLessonLoader.this.items.addAll(0, items);
                                        } else {
                                            CourseLessonLoader.this.items.addAll(items);
                                        }

                                        // 数据加载完
                                        result.onSuccess(items);
                                    }else {
                                        result.onError(code,jsonObj.getString("msg"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    throw ServiceException.fromCode(-1);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                result.onError(-1, throwable.getLocalizedMessage());
                            }
                        });
            }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void loadLessonAsync(long lessonId, final ResultCallback<VideoItem> result) {
        // Offline playback of downloaded courses builds the lesson from download records with no
        // network request.
        if (loadType == 1002 && !NetworkType.isConnectTONetWork(MainApplication.getInstance())){
            LessonDetailDataBean lessonDetail = TrackConverter.downloadToLessonDetail(lessonId, 24);
            if (lessonDetail != null && lessonDetail.course != null) {
                course = lessonDetail.course;

                VideoItem currentItem = new VideoItem(lessonDetail);
                //查询下载条目，只使用已下载完成的
                ContentItem downloadLesson = findDownloadRecord(currentItem.lesson.lessonId);
                // Offline, only a download with status 4 (finished) is attached; anything else is
                // dropped so that playback does not point at a partial file.
                if (downloadLesson != null && downloadLesson.getStatus() == 4) {
                    currentItem.download = downloadLesson;
                } else {
                    currentItem.download = null;
                }
                currentItem.videoSource = new VideoSource(String.valueOf(currentItem.lesson.lessonId), lessonDetail.title, currentItem.download != null ? currentItem.download.getLocalPath() :  "bily://video?lessonId=" + currentItem.lesson.lessonId);
                // If the lesson is already in the playlist, that entry is updated in place and
                // returned, so the list never holds two items for one lesson.
                for (VideoItem item : items) {
                    if (item.lesson.lessonId == currentItem.lesson.lessonId) {
                        // 相同课程，使用最新数据更新播放列表中的条目
                        item.lesson = currentItem.lesson;
                        item.videoSource = currentItem.videoSource;
                        item.download = currentItem.download;
                        result.onResult(false, item);
                        return;
                    }
                }
                items.add(currentItem);
                result.onResult(false, currentItem);
            } else {
                result.onError(-1, "");
            }
        }else {
            // The longitude and latitude are AES-encrypted before being sent with the lesson
            // detail request.
            QxtRetrofitManager.getInstance().getServerApi().getLessonDetail(lessonId, AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLongitude()),AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLatitude())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<LessonDetailBean>() {
                        @Override
                        public void accept(LessonDetailBean lessonDetail) throws Exception {
                            if (lessonDetail != null && lessonDetail.ret == 0) {
                                LessonDetailDataBean lessonDetailData = lessonDetail.data;
                                if (lessonDetailData == null || lessonDetailData.course == null) {
                                    result.onError(-1, "");
                                    return;
                                }
                                course = lessonDetailData.course;

                                VideoItem currentItem = new VideoItem(lessonDetailData);
                                //查询下载条目
                                ContentItem downloadLesson = findDownloadRecord(currentItem.lesson.lessonId);
                                // Online, the download is attached whatever its status, so the UI
                                // can show progress; only the playback path depends on it being
                                // finished.
                                currentItem.download = downloadLesson;
                                VideoSource source = new VideoSource(String.valueOf(currentItem.lesson.lessonId), lessonDetailData.title,downloadLesson != null && downloadLesson.getStatus() == 4 ? downloadLesson.getLocalPath() : "bily://video?lessonId=" + currentItem.lesson.lessonId);
                                // Per-definition segments are set only when the lesson will
                                // stream, not when a finished local file is played.
                                if (lessonDetailData.getDefinitions() != null && (downloadLesson == null || downloadLesson.getStatus() != 4)) {
                                    List<VideoInfo> segments = new ArrayList<>();
                                    for (LessonBean.Definition mDefinition : lessonDetailData.getDefinitions()) {
                                        VideoInfo videoInfo = new VideoInfo();
                                        // Each definition's name becomes the segment URL and its
                                        // size becomes the segment duration.
                                        videoInfo.url = mDefinition.getName();
                                        videoInfo.duration = mDefinition.getSize();
                                        segments.add(videoInfo);
                                    }
                                    source.segments = segments;
                                }
                                currentItem.videoSource = source;
                                for (VideoItem item : items) {
                                    if (item.lesson.lessonId == currentItem.lesson.lessonId) {
                                        // 相同课程，使用最新数据更新播放列表中的条目
                                        item.lesson = currentItem.lesson;
                                        item.videoSource = currentItem.videoSource;
                                        item.download = currentItem.download;
                                        result.onResult(false, item);
                                        return;
                                    }
                                }
                                items.add(currentItem);
                                result.onResult(false, currentItem);
                            } else if (lessonDetail != null) {
                                result.onError(lessonDetail.ret, lessonDetail.msg);
                            } else {
                                // A null response is sent to the error consumer and reported as
                                // -1.
                                throw ServiceException.fromCode(-1);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            // A cached response that was served successfully is reported as
                            // CODE_CACHED instead of -1.
                            if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()){
                                result.onError(CODE_CACHED, "");
                            }else {
                                result.onError(-1, "");
                            }
                        }
                    });
        }

    }

    @Override
    @SuppressLint("MissingPermission")
    public void loadLessonDetail(long lessonId, final ResultCallback<LessonDetailBean> result) {
        // Runs the same detail request as loadLessonAsync but hands back the raw bean without
        // touching the playlist or download state.
        QxtRetrofitManager.getInstance().getServerApi().getLessonDetail(lessonId, AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLongitude()),AesUtil.encrypt(LocationHelper.getInstance(MainApplication.getInstance()).getLatitude())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LessonDetailBean>() {
                    @Override
                    public void accept(LessonDetailBean lessonDetail) throws Exception {
                        if (lessonDetail != null && lessonDetail.ret == 0) {
                            LessonDetailDataBean lessonDetailData = lessonDetail.data;
                            if (lessonDetailData == null || lessonDetailData.course == null) {
                                result.onError(-1, "");
                                return;
                            }
                            result.onResult(false,lessonDetail);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (throwable instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) throwable).isCacheSuccess()){
                            result.onError(CODE_CACHED, "");
                        }else {
                            result.onError(-1, "");
                        }
                    }
                });

    }

    @Override
    public void attachPresenter(VideoCourseContract.ViewCallback callback) {

    }

    @Override
    public ControlItemBuilder onLessonSelected(VideoItem item) {
        // Returns null when the item has no video source, for example before loadLessonAsync has
        // filled it in.
        ControlItemBuilder builder = null;
        if (item.videoSource != null) {
            builder = new ControlItemBuilder(String.valueOf(item.lesson.lessonId), item.videoSource)
                    .setTitle(item.lesson.title);
            builder.markImportant();
            // The play record service may be absent; without it, or without a saved record,
            // playback starts at the builder's default position.
            PlayRecordBinderMaster playRecordBinder = (PlayRecordBinderMaster) MainApplication.getInstance().getService("playrecord");
            if (playRecordBinder != null) {
                LessonRecordEntity lessonRecordEntity = playRecordBinder.getLesson(item.lesson.lessonId);
                // lastLoc is multiplied by 1000 before it is used as the start position.
                if (lessonRecordEntity != null) {
                    //开始播放前，设置播放位置
                    builder.setPosition(lessonRecordEntity.lastLoc * 1000);
                }
            }
        }
        return builder;
    }

    @Override
    public List<LessonBean> getLessons(){
        // Returns a new list of the playlist's lesson beans in playlist order; changing that list
        // does not change items.
        List<LessonBean> lessons = new ArrayList<>();
        for(VideoItem item : items){
            lessons.add(item.lesson);
        }
        return lessons;
    }

    @Override
    public int getCourseType() {
       return loadType;
    }

    @Override
    public void onPlayIndexChanged(int index) {
        // Overwrites loadType, so the next load calls take the branch for the new value.
        loadType = index;
    }

    @Override
    public CourseBean getCourse(){
        return this.course;
    }

    @Override
    public void bindDownloadRecord(ContentItem downloadLesson){
        if (downloadLesson != null){
            // Adds the record to the batch and to both indexes, so its callbacks update it and
            // findDownloadRecord finds it; a null record is ignored.
            downloadQueue.addRecords(downloadService,downloadLesson);
            downloadTasksById.append(downloadLesson.getProgress(),downloadLesson);
            taskIdByLessonId.append(downloadLesson.getRealContentId(), downloadLesson.getProgress());
        }
    }

    @Override
    public void setDownloadCallback(DataChangeListener listener){
        this.listener = listener;
    }

    //找到指定课程的下载条目
    @Override
    public ContentItem findDownloadRecord(long lessonId){
        // Goes from lesson id to task id to item; a lesson not in the first index returns null
        // without asking the download service.
        int progress = taskIdByLessonId.get(lessonId, -1);
        if (progress == -1){
            return null;
        }
        ContentItem result =  downloadTasksById.get(progress);
        // Falls back to the download service when the task id is known but its item is not in the
        // local map.
        if (result == null){
            result = downloadService.findRecordAlt(lessonId,1024);
        }
        return result;
    }
}
