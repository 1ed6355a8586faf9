/*
 * Batches play records for books, lessons and items in a cache held by its StatisticsRecorder
 * base, then uploads them to the server. syncBook, syncLesson and syncItemNow build
 * SyncPlayDataCell objects of data types 1, 2 and 3 and push them into the cache made by
 * createCacheHelper, whose push merges a new cell into a matching queued one. When httpUpload
 * receives a batch as JSON, it splits it into a position batch request and a signed study-time
 * request. The lessonId, bookId and time fields let it skip a study-time upload that repeats the
 * previous one.
 */
package com.ximalaya.kidknowledge.service.record;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.record.RecordData;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.service.record.bean.SyncPlayDataCell;
import com.ximalaya.kidknowledge.service.record.bean.SyncTimeToServerBookBean;
import com.ximalaya.kidknowledge.service.record.bean.SyncTimeToServerCourseBean;
import com.ximalaya.kidknowledge.service.record.bean.SyncTimeToServerDataBean;
import com.ximalaya.kidknowledge.service.record.bean.SyncToServerBookBean;
import com.ximalaya.kidknowledge.service.record.bean.SyncToServerDataBean;
import com.ximalaya.kidknowledge.service.record.bean.SyncToServerItemBean;
import com.ximalaya.kidknowledge.service.record.bean.SyncToServerLessonBean;
import com.ximalaya.kidknowledge.utils.JsonUtils;
import okhttp3.ResponseBody;
import retrofit2.Response;
import com.ximalaya.ting.android.http.cache.CachingHttpService;
import com.ximalaya.ting.android.opensdk.util.DigestUtils;
import com.brilelia.ting.android.statisticsservice.a.StatCache;
import com.brilelia.ting.android.statisticsservice.a.StatisticsRecorder;
import com.brilelia.ting.android.statisticsservice.bean.StatDataSuite;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PlayRecordSyncService extends StatisticsRecorder<SyncPlayDataCell> {
    /**
     * Root folder for cached records. Each cache directory, such as "user42", sits under it, and
     * changeCacheDir replaces only the part after it.
     */
    public static final String BASE_PLAYER_RECORDS_DIR = "syncplayrecorddata" + File.separator;
    /**
     * Set in createCacheHelper so changeCacheDir can move the cache later; null until then.
     */
    private StatCache<SyncPlayDataCell> cacheHelper;
    private CachingHttpService mHttpService = null;

    public PlayRecordSyncService(Context context, String token, int maxQueueCap, int maxQueueCacheCap, int maxCacheTime, String cacheDir) {
        super(context, token, maxQueueCap, maxQueueCacheCap, maxCacheTime, cacheDir);
        mHttpService = (CachingHttpService) MainApplication.getInstance().getService("http");
    }

    @Override
    protected StatCache<SyncPlayDataCell> createCacheHelper(Context context, int maxQueueCachCap) {
        // The cache directory is the base folder joined with cacheDir, a field inherited from the
        // base class.
        this.cacheHelper = new StatCache<SyncPlayDataCell>(context, maxQueueCachCap, BASE_PLAYER_RECORDS_DIR + this.cacheDir) {
            @Override
            public int push(SyncPlayDataCell syncPlayDataCell) {
                // Merges the new cell into a matching queued cell instead of appending it, holding
                // the lock on statWraperList while it scans.
                boolean isSuccess = false;
                synchronized (this.statWraperList) {
                    if (this.statWraperList.size() > 0) {
                        Iterator<SyncPlayDataCell> iterator = this.statWraperList.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            }
                            SyncPlayDataCell cell = iterator.next();
                            // A book match needs only an equal, positive bookId. A lesson or item
                            // match needs equal data type, lessonId and courseId, with a positive
                            // lessonId. The location is overwritten as soon as a cell matches,
                            // even if the time check below then skips that cell.
                            if (cell.bookId == syncPlayDataCell.bookId && syncPlayDataCell.bookId > 0) {
                                cell.location = syncPlayDataCell.location;
                                // Study time is not merged when the total would reach 300. Queued
                                // 250 plus new 60 gives 310, so the scan goes on, and if no later
                                // cell matches, the new cell is pushed as a separate entry. Queued
                                // 100 plus 30 becomes 130, and the new cell is absorbed.
                                if (cell.studyTime + syncPlayDataCell.studyTime >= 300) {
                                    continue;
                                }
                                // A non-positive study time still counts as a merge; only its
                                // location is taken.
                                if (syncPlayDataCell.studyTime > 0) {
                                    cell.studyTime += syncPlayDataCell.studyTime;
                                }
                                isSuccess = true;
                                break;
                            } else if (cell.getDataType() == syncPlayDataCell.getDataType() && cell.lessonId == syncPlayDataCell.lessonId && cell.courseId == syncPlayDataCell.courseId && syncPlayDataCell.lessonId > 0) {
                                cell.location = syncPlayDataCell.location;

                                if (cell.studyTime + syncPlayDataCell.studyTime >= 300) {
                                    continue;
                                }
                                if (syncPlayDataCell.studyTime > 0) {
                                    cell.studyTime += syncPlayDataCell.studyTime;
                                }
                                isSuccess = true;
                                break;
                            }
                        }
                    }
                }
                // A merge returns the current list size; otherwise the base push handles the new
                // cell.
                return isSuccess ? this.statWraperList.size() : super.push(syncPlayDataCell);
            }
        };
        return this.cacheHelper;
    }

    /**
     * Ignored before the cache helper exists. dir is placed under BASE_PLAYER_RECORDS_DIR, so "42"
     * becomes syncplayrecorddata followed by the separator and 42.
     */
    public final void changeCacheDir(String dir) {
        if (this.cacheHelper != null) {
            this.cacheHelper.changeCacheDir(BASE_PLAYER_RECORDS_DIR + dir);
        }
    }

    LearningTimeRecordManager sRecordTimeUtil = new LearningTimeRecordManager(null);

    @Override
    protected void httpUpload(String json, StatisticsRecorder.UploadCallback uploadCallback) {
        try {
            Gson gson = JsonUtils.JsonHelper.getGson();
            ConvertSyncToServer mConvertSyncToServer = gson.fromJson(json, ConvertSyncToServer.class);
            SyncToServerDataBean mSyncToServerDataBean = new SyncToServerDataBean();
            // 所有加载出来的cell对照成服务端要求的格式
            List<SyncToServerBookBean> bookBeans = new ArrayList<>();
            List<SyncToServerLessonBean> lessonBeans = new ArrayList<>();
            List<SyncToServerItemBean> itemBeans = new ArrayList<>();

            List<SyncTimeToServerBookBean> timeBookBeans = new ArrayList<>();
            List<SyncTimeToServerCourseBean> timeLessonBeans = new ArrayList<>();
            if (mConvertSyncToServer != null) {
                int len = mConvertSyncToServer.getWraperDataListSize();
                for (int i = 0; i < len; i++) {
                    SyncPlayDataCell item = mConvertSyncToServer.getWraperDataItem(i);
                    // Types 1 and 2 each give a position record, plus a study-time record when
                    // studyTime is positive. Type 3 gives only an item record, and other types are
                    // skipped.
                    switch (item.getDataType()) {
                        case 1:
                            if (item.studyTime > 0) {
                                timeBookBeans.add(new SyncTimeToServerBookBean(item.bookId, item.studyTime, item.enterpriseId));
                            }
                            bookBeans.add(new SyncToServerBookBean(item.bookId, item.location, item.recordTime, item.enterpriseId));
                            break;
                        case 2:
                            if (item.studyTime > 0) {
                                timeLessonBeans.add(new SyncTimeToServerCourseBean(item.courseId, item.lessonId, item.studyTime, item.enterpriseId));
                            }
                            lessonBeans.add(new SyncToServerLessonBean(item.courseId, item.lessonId, item.location, item.recordTime, item.enterpriseId));
                            break;
                        case 3:
                            // Item records map the cell's courseId to the item id and its lessonId
                            // to the course id.
                            SyncToServerItemBean mSyncToServerItemBean = new SyncToServerItemBean();
                            mSyncToServerItemBean.setCorpId(item.enterpriseId);
                            mSyncToServerItemBean.setItemID(item.courseId);
                            mSyncToServerItemBean.setLocation(item.location);
                            mSyncToServerItemBean.setRecordTime(item.recordTime);
                            mSyncToServerItemBean.setCourseId(item.lessonId);
                            itemBeans.add(mSyncToServerItemBean);
                            break;
                    }
                }
            }
            // Empty lists become empty arrays, so the position request is sent even when no cell
            // matched a type.
            mSyncToServerDataBean.bookRecords = bookBeans.toArray(new SyncToServerBookBean[0]);
            mSyncToServerDataBean.lessonRecords = lessonBeans.toArray(new SyncToServerLessonBean[0]);
            mSyncToServerDataBean.itemRecords = itemBeans.toArray(new SyncToServerItemBean[0]);
            String requestJson = gson.toJson(mSyncToServerDataBean);
            QxtRetrofitManager mIServiceApi = QxtRetrofitManager.Companion.getInstance();
            if (mIServiceApi != null) {
                // uploadCallback gets 200 only on a successful HTTP response. A non-successful
                // response does nothing and an error is only printed, so in both cases the
                // callback is not called.
                mIServiceApi.getServerApi().batchRecordPlayRecords(requestJson).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<ResponseBody>>() {
                    @Override
                    public void accept(Response<ResponseBody> httpResult) throws Exception {
                        if (httpResult.isSuccessful()) {
                            uploadCallback.onResult(200, 0);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });

                SyncTimeToServerDataBean timeSyncDataBean = new SyncTimeToServerDataBean();
                timeSyncDataBean.books = timeBookBeans.toArray(new SyncTimeToServerBookBean[0]);
                timeSyncDataBean.lessons = timeLessonBeans.toArray(new SyncTimeToServerCourseBean[0]);

                // Study time is sent only when at least one entry has a positive time.
                if (timeBookBeans.size() == 0 && timeLessonBeans.size() == 0) {
                    return;
                }
                if (timeLessonBeans.size() != 0) {
                    // Only the first lesson entry is compared with the last upload. It counts as a
                    // repeat when its lesson id and study time both match and (now -
                    // lessonUploadTime) / 60 is below 50, that is, under 3000 ms. A repeat
                    // refreshes the timestamp and returns, which also skips the book check below.
                    if (lessonId == timeSyncDataBean.lessons[0].lessonId && timeSyncDataBean.lessons[0].studyTime == preTime) {
                        if ((System.currentTimeMillis() - lessonUploadTime) / 60 < 50) {
                            lessonUploadTime = System.currentTimeMillis();
                            preTime = timeSyncDataBean.lessons[0].studyTime;
                            return;
                        }
                    }
                    lessonId = timeSyncDataBean.lessons[0].lessonId;
                    lessonUploadTime = System.currentTimeMillis();
                    preTime = timeSyncDataBean.lessons[0].studyTime;
                }
                if (timeBookBeans.size() != 0) {
                    // Same repeat test for the first book entry, using its own id, time and
                    // timestamp fields.
                    if (bookId == timeSyncDataBean.books[0].bookId && timeSyncDataBean.books[0].studyTime == bookPreTime) {
                        if ((System.currentTimeMillis() - bookUploadTime) / 60 < 50) {
                            bookUploadTime = System.currentTimeMillis();
                            bookPreTime = timeSyncDataBean.books[0].studyTime;
                            return;
                        }
                    }
                    bookId = timeSyncDataBean.books[0].bookId;
                    bookUploadTime = System.currentTimeMillis();
                    bookPreTime = timeSyncDataBean.books[0].studyTime;

                }
                String timeJson = gson.toJson(timeSyncDataBean);
                Map<String, String> localMap = new HashMap<String, String>();
                // The signature is the uppercase MD5 hex digest of the recordJson parameter string
                // followed by the secret parameter; it is sent alongside recordJson.
                String md5 = DigestUtils.md5Hex("recordJson=" + timeJson + "&secret=YOUR_APP_SECRET").toUpperCase();
                localMap.put("recordJson", timeJson);
                localMap.put("signature", md5);
                // The study-time response is ignored and has no effect on uploadCallback.
                mIServiceApi.getServerApi().uploadStudyTime(localMap).subscribeOn(Schedulers.io()).subscribe(new Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lesson state of the last study-time upload (id, timestamp and study time), with the matching
     * book state below; it is read and updated only in httpUpload. Study-time entries need a
     * positive time, so the starting preTime and bookPreTime of 0 never match, and the first
     * upload always goes out.
     */
    long lessonId = -1;

    long lessonUploadTime = -1;
    int preTime = 0;

    long bookId = -1;
    long bookUploadTime = -1;
    int bookPreTime = 0;


    /**
     * Builds a type 1 book cell from RecordData and pushes it into the cache, where it may merge
     * into a queued cell for the same book.
     */
    public void syncBook(RecordData recordData) {
        SyncPlayDataCell item = new SyncPlayDataCell(1);
        item.location = recordData.getLocation();
        item.bookId = recordData.getId();
        item.studyTime = recordData.getStudyTime();
        item.recordTime = recordData.getRecordTime();
        item.enterpriseId = recordData.getEnterpriseId();
        this.push(item);
    }

    public void syncLesson(RecordData recordData) {
        syncLesson(
                recordData.getLocation(),
                recordData.getId(),
                recordData.getCourseId(),
                recordData.getStudyTime(),
                recordData.getRecordTime(),
                recordData.getEnterpriseId());
    }

    /**
     * Type 2 lesson cell, queued and merged the same way as book cells.
     */
    public void syncLesson(int location, long lessonId, long courseId, int studyTime, long recordTime, long enterpriseId) {
        SyncPlayDataCell item = new SyncPlayDataCell(2);
        item.location = location;
        item.lessonId = lessonId;
        item.courseId = courseId;
        item.studyTime = studyTime;
        item.recordTime = recordTime;
        item.enterpriseId = enterpriseId;
        this.push(item);
    }

    /**
     * Type 3 item cell. Unlike syncBook and syncLesson, it calls flush right after the push.
     */
    public void syncItemNow(int location, long lessonId, long courseId, int studyTime, long recordTime, long enterpriseId) {
        SyncPlayDataCell item = new SyncPlayDataCell(3);
        item.location = location;
        item.lessonId = lessonId;
        item.courseId = courseId;
        item.studyTime = studyTime;
        item.recordTime = recordTime;
        item.enterpriseId = enterpriseId;
        this.push(item);
        this.flush();
    }

    public void syncItemNow(RecordData lessonData) {
        syncItemNow(lessonData.getLocation(), lessonData.getId(), lessonData.getCourseId(), lessonData.getStudyTime(), lessonData.getRecordTime(), lessonData.getEnterpriseId());
    }


    @Override
    public void onEvent(String uri, Map<String, Object> params) {

    }

    @Override
    public void onEventElapseLog(String uri, Map<String, Object> params) {

    }

    @Override
    public void onEventSync(String uri, Map<String, Object> params) {

    }

}
