package com.ximalaya.kidknowledge.service.resource;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.util.Pair;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager;
import com.ximalaya.kidknowledge.service.download.bean.DownloadBean;
import com.ximalaya.kidknowledge.service.record.PlayRecordUtils;
import com.ximalaya.kidknowledge.service.record2.PlaybackRecord;
import com.ximalaya.kidknowledge.service.record2.PlaybackState;
import com.ximalaya.kidknowledge.service.record2.PlaybackSummary;
import com.ximalaya.kidknowledge.storage.LocalStorage;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.kidknowledge.storage.dao.MessageRecord;
import com.ximalaya.kidknowledge.storage.databases.BookRecordBeanDao;
import com.ximalaya.kidknowledge.storage.databases.CourseDownloadRecordDao;
import com.ximalaya.kidknowledge.storage.databases.CourseRecordBeanDao;
import com.ximalaya.kidknowledge.storage.databases.DownloadBeanDao;
import com.ximalaya.kidknowledge.storage.databases.LessonRecordBeanDao;
import com.ximalaya.kidknowledge.storage.databases.LocalStorageResourceDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ResourceManager {

    private static final int MSG_SAVE_BOOK_RECORD = 100;
    private static final int MSG_SAVE_COURSE_RECORD = 101;
    private static final int MSG_SAVE_LESSON_RECORD = 102;
    private static final int MSG_UPDATE_COURSE_TIME = 103;
    private final int MSG_SAVE_RESOURCE = 10;
    private final int MSG_RESERVED = 11;


    private Handler downloadHandler = null;
    private Handler progressHandler = null;

    private AccountDelegate accountManager = null;
    private LocalStorage daoSession;

    private LocalStorageResourceDao resourceDao;

    private static volatile ResourceManager sInstance;

    private ResourceManager() {
        HandlerThread thread = new HandlerThread("ResourceManager");
        thread.start();
        this.downloadHandler = new DownloadHandler(thread.getLooper());
        this.progressHandler = new ProgressHandler(thread.getLooper());
        daoSession = (LocalStorage) MainApplication.getInstance().getService("storage");
        accountManager = (AccountDelegate) MainApplication.getInstance().getService("account");
    }

    public List<MessageRecord> findResourcesByType(long type, int bizType) {
        if (resourceDao == null) {
            resourceDao = (LocalStorageResourceDao) daoSession.getDao(MessageRecord.class);
        }
        QueryBuilder<MessageRecord> qb = resourceDao.queryBuilder();
        qb.where(LocalStorageResourceDao.Properties.rawType.eq(bizType), new WhereCondition[0]);
        return qb.list();
    }

    public Pair<Long, Long> getCurrentUserIds() {
        if (!accountManager.isLoggedIn()) {
            return null;
        }
        UserInfo info = accountManager.getCurrentAccount().getUserInfo();
        if (info == null) {
            return null;
        }
        return new Pair<>(info.uid, info.enterpriseId);
    }

    public static ResourceManager getInstance() {
        if (sInstance == null) {
            synchronized (ResourceManager.class) {
                if (sInstance == null) {
                    sInstance = new ResourceManager();
                }
            }
        }
        return sInstance;
    }


    public void saveBookProgress(long bid, int level, int count) {
        PlaybackRecord bookRecord = new PlaybackRecord();
        Pair<Long, Long> ids = getCurrentUserIds();
        String key = buildRecordId(ids, DownloadRecordManager.buildKey(bid, 12, 22));
        bookRecord.id = key;
        bookRecord.startTime = bid;
        bookRecord.enterpriseId = ids.second;
        bookRecord.userId = ids.first;
        bookRecord.level = level;
        bookRecord.count = count;
        bookRecord.lastTime = System.currentTimeMillis();
        Message msg = progressHandler.obtainMessage(MSG_SAVE_BOOK_RECORD);
        msg.obj = bookRecord;
        progressHandler.sendMessage(msg);
    }

    public List<PlaybackRecord> queryBookRecords(Long... id) {
        BookRecordBeanDao dao = (BookRecordBeanDao) daoSession.getDao(PlaybackRecord.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        List<String> keys = new ArrayList<>();
        for (Long val : id) {
            keys.add(buildRecordId(ids, DownloadRecordManager.buildKey(val, 12, 22)));
        }
        QueryBuilder<PlaybackRecord> qb = dao.queryBuilder();
        return qb.where(BookRecordBeanDao.Properties.id.in(keys.toArray()), new WhereCondition[0]).list();
    }

    public List<PlaybackRecord> queryRecentBooks(int limit) {
        BookRecordBeanDao dao = (BookRecordBeanDao) daoSession.getDao(PlaybackRecord.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        if (ids == null) {
            return null;
        }
        QueryBuilder<PlaybackRecord> qb = dao.queryBuilder();
        qb.where(BookRecordBeanDao.Properties.enterpriseId.eq(ids.second), new WhereCondition[0]);
        qb.where(BookRecordBeanDao.Properties.userId.eq(ids.first), new WhereCondition[0]);
        qb.orderDesc(BookRecordBeanDao.Properties.lastTime);
        return qb.limit(limit).list();
    }

    public void saveCourseProgress(long cid, int level, int count, boolean accumulate) {
        PlaybackSummary courseRecord = new PlaybackSummary();
        Pair<Long, Long> ids = getCurrentUserIds();
        String key = buildRecordId(ids, DownloadRecordManager.buildKey(cid, 13, 22));
        courseRecord.id = key;
        courseRecord.startTime = cid;
        courseRecord.enterpriseId = ids.second;
        courseRecord.userId = ids.first;
        courseRecord.count = count;
        courseRecord.lastTime = System.currentTimeMillis();
        courseRecord.level = level;
        Message msg = progressHandler.obtainMessage(MSG_SAVE_COURSE_RECORD);
        msg.obj = courseRecord;
        msg.arg1 = accumulate ? 1 : 0;
        progressHandler.sendMessage(msg);
    }

    public void updateCourseTime(long cid) {
        Pair<Long, Long> ids = getCurrentUserIds();
        String key = buildRecordId(ids, DownloadRecordManager.buildKey(cid, 13, 22));
        Message msg = progressHandler.obtainMessage(MSG_UPDATE_COURSE_TIME);
        msg.obj = key;
        progressHandler.sendMessage(msg);
    }

    public List<PlaybackSummary> queryCourseRecords(Long... id) {
        CourseRecordBeanDao dao = (CourseRecordBeanDao) daoSession.getDao(PlaybackSummary.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        List<String> keys = new ArrayList<>();
        for (Long val : id) {
            keys.add(buildRecordId(ids, DownloadRecordManager.buildKey(val, 13, 22)));
        }
        QueryBuilder<PlaybackSummary> qb = dao.queryBuilder();
        return qb.where(CourseRecordBeanDao.Properties.id.in(keys.toArray()), new WhereCondition[0]).list();
    }

    public List<PlaybackSummary> queryRecentCourses(int limit) {
        CourseRecordBeanDao dao = (CourseRecordBeanDao) daoSession.getDao(PlaybackSummary.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        if (ids == null) {
            return null;
        }
        QueryBuilder<PlaybackSummary> qb = dao.queryBuilder();
        qb.where(CourseRecordBeanDao.Properties.enterpriseId.eq(ids.second), new WhereCondition[0]);
        qb.where(CourseRecordBeanDao.Properties.userId.eq(ids.first), new WhereCondition[0]);
        qb.orderDesc(CourseRecordBeanDao.Properties.lastTime);
        return qb.limit(limit).list();
    }

    public void saveLessonProgress(long lessonId, long courseId, int level, int count) {
        PlaybackState lessonRecord = new PlaybackState();
        Pair<Long, Long> ids = getCurrentUserIds();
        String key = buildRecordId(ids, DownloadRecordManager.buildKey(lessonId, 10, 22));
        lessonRecord.setId(key);
        lessonRecord.setLessonId(lessonId);
        lessonRecord.setCourseId(courseId);
        lessonRecord.setEnterpriseId(ids.second);
        lessonRecord.setUserId(ids.first);
        lessonRecord.setRecordTime(System.currentTimeMillis());
        lessonRecord.setLastLoc(level);
        lessonRecord.setDuration(count);
        Message msg = progressHandler.obtainMessage(MSG_SAVE_LESSON_RECORD);
        msg.obj = lessonRecord;
        progressHandler.sendMessage(msg);
    }

    public List<PlaybackState> queryLessonRecords(long... id) {
        Log.i("downloadlearnprogress", "getLessonRecord:" + Thread.currentThread().getName());
        LessonRecordBeanDao dao = (LessonRecordBeanDao) daoSession.getDao(PlaybackState.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        List<String> keys = new ArrayList<>();
        for (long val : id) {
            keys.add(buildRecordId(ids, DownloadRecordManager.buildKey(val, 10, 22)));
        }
        try {
            QueryBuilder<PlaybackState> qb = dao.queryBuilder();
            return qb.where(LessonRecordBeanDao.Properties.id.in(keys.toArray()), new WhereCondition[0]).orderAsc(LessonRecordBeanDao.Properties.rank).list();
        } catch (Exception e) {
            return null;
        }
    }

    public Map<Long, MessageRecord> getResourcesById(long... id) {
        if (resourceDao == null) {
            resourceDao = (LocalStorageResourceDao) daoSession.getDao(MessageRecord.class);
        }
        Map<Long, MessageRecord> resMap = new HashMap<>();
        for (long value : id) {
            resMap.put(value, getResourceById(value));
        }
        return resMap;
    }

    public MessageRecord getResourceById(long id) {
        if (resourceDao == null) {
            resourceDao = (LocalStorageResourceDao) daoSession.getDao(MessageRecord.class);
        }
        QueryBuilder<MessageRecord> qb = resourceDao.queryBuilder();
        return qb.where(LocalStorageResourceDao.Properties.realContentId.eq(id), LocalStorageResourceDao.Properties.rawType.eq((Object) "lesson")).unique();
    }

    public int countLessonRecords() {
        LessonRecordBeanDao dao = (LessonRecordBeanDao) daoSession.getDao(PlaybackState.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        try {
            QueryBuilder<PlaybackState> qb = dao.queryBuilder();
            return qb.where(LessonRecordBeanDao.Properties.enterpriseId.eq(ids.second), new WhereCondition[0]).where(LessonRecordBeanDao.Properties.userId.eq(ids.first), new WhereCondition[0]).list().size();
        } catch (Exception e) {
            return 0;
        }
    }

    public PlaybackState getLessonRecord(long id) {
        LessonRecordBeanDao dao = (LessonRecordBeanDao) daoSession.getDao(PlaybackState.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        try {
            QueryBuilder<PlaybackState> qb = dao.queryBuilder();
            qb.where(LessonRecordBeanDao.Properties.enterpriseId.eq(ids.second), new WhereCondition[0]);
            qb.where(LessonRecordBeanDao.Properties.userId.eq(ids.first), new WhereCondition[0]);
            qb.where(LessonRecordBeanDao.Properties.courseId.eq(id), new WhereCondition[0]);
            qb.orderDesc(LessonRecordBeanDao.Properties.recordTime);
            List<PlaybackState> list = qb.list();
            if (list == null || list.size() == 0) {
                return null;
            }
            return list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public PlaybackState getLatestLessonRecord() {
        LessonRecordBeanDao dao = (LessonRecordBeanDao) daoSession.getDao(PlaybackState.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        QueryBuilder<PlaybackState> qb = dao.queryBuilder();
        qb.where(LessonRecordBeanDao.Properties.enterpriseId.eq(ids.second), new WhereCondition[0]);
        qb.where(LessonRecordBeanDao.Properties.userId.eq(ids.first), new WhereCondition[0]);
        qb.orderDesc(LessonRecordBeanDao.Properties.recordTime);
        List<PlaybackState> list = qb.list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public PlaybackRecord getLatestBookRecord() {
        BookRecordBeanDao dao = (BookRecordBeanDao) daoSession.getDao(PlaybackRecord.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        QueryBuilder<PlaybackRecord> qb = dao.queryBuilder();
        qb.where(BookRecordBeanDao.Properties.enterpriseId.eq(ids.second), new WhereCondition[0]);
        qb.where(BookRecordBeanDao.Properties.userId.eq(ids.first), new WhereCondition[0]);
        qb.orderDesc(BookRecordBeanDao.Properties.lastTime);
        List<PlaybackRecord> list = qb.list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public void saveResource(MessageRecord obj) {
        Message msg = downloadHandler.obtainMessage();
        msg.what = MSG_SAVE_RESOURCE;
        msg.obj = obj;
        downloadHandler.sendMessage(msg);
    }

    public synchronized boolean removeDownload(String key) {

        Pair<Long, Long> ids = getCurrentUserIds();
        String newKey = buildRecordId(ids, key);
        DownloadBeanDao recordDao = (DownloadBeanDao) daoSession.getDao(DownloadBean.class);
        recordDao.deleteByKey(newKey);
        QueryBuilder<DownloadBean> qb = recordDao.queryBuilder();
        List<DownloadBean> list = qb.where(DownloadBeanDao.Properties.resourceId.eq((Object) key), new WhereCondition[0]).list();
        // The resource itself is removed once no user holds a download of it
        if (list == null || list.size() == 0) {
            if (resourceDao == null) {
                resourceDao = (LocalStorageResourceDao) daoSession.getDao(MessageRecord.class);
            }
            resourceDao.deleteByKey(key);
            return true;
        }
        return false;
    }

    // Record ids combine user id, enterprise id and the content key
    private String buildRecordId(Pair<Long, Long> ids, String key) {

        return String.valueOf(ids.first) + "+" + String.valueOf(ids.second) + "+" + key;
    }

    class DownloadHandler extends Handler {
        DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (resourceDao == null) {
                resourceDao = (LocalStorageResourceDao) daoSession.getDao(MessageRecord.class);
            }
            if (msg.what == MSG_SAVE_RESOURCE) {
                MessageRecord resource = (MessageRecord) msg.obj;
                if (resource != null && resource.getTitle() != null) {
                    String title = resource.getTitle();
                    char c = '\uffff';
                    switch (title.hashCode()) {
                        case -1354571749:
                            if (title.equals("course")) {
                                c = '\u0001';
                            }
                            break;
                        case -1106203336:
                            if (title.equals("lesson")) {
                                c = '\u0002';
                            }
                            break;
                        case 3029737:
                            if (title.equals("book")) {
                                c = '\u0000';
                            }
                            break;
                    }
                    // The content object, when handed over, replaces the JSON with its own.
                    switch (resource.getPayload() == null ? '\uffff' : c) {
                        case 0:
                            resource.setUrl(((BookBean) resource.getPayload()).json());
                            break;
                        case 1:
                            resource.setUrl(((CourseBean) resource.getPayload()).json());
                            break;
                        case 2:
                            resource.setUrl(((LessonBean) resource.getPayload()).json());
                            break;
                    }
                    DownloadBeanDao recordDao = (DownloadBeanDao) daoSession.getDao(DownloadBean.class);
                    DownloadBean bean = new DownloadBean();
                    Pair<Long, Long> ids = getCurrentUserIds();
                    bean.setUserId(ids.first.longValue());
                    bean.setEnterpriseId(ids.second.longValue());
                    bean.setId(buildRecordId(ids, resource.getSenderName()));
                    bean.setResourceId(resource.getSenderName());
                    bean.setRealContentId(resource.getSentAt());
                    bean.setContentType(resource.getStatus());
                    bean.setMediaType(resource.getKind());
                    CourseDownloadRecordDao classRecordDao = (CourseDownloadRecordDao) daoSession.getDao(CourseRecord.class);
                    CourseRecord classRecord = null;
                    DownloadBean recordBean = null;
                    try {
                        QueryBuilder<CourseRecord> classRecordQb = classRecordDao.queryBuilder();
                        classRecord = classRecordQb.where(CourseDownloadRecordDao.Properties.courseId.eq(resource.getSentAt()), new WhereCondition[0]).unique();
                        QueryBuilder<DownloadBean> qb = recordDao.queryBuilder();
                        qb.where(DownloadBeanDao.Properties.userId.eq(ids.first), DownloadBeanDao.Properties.enterpriseId.eq(ids.second), DownloadBeanDao.Properties.realContentId.eq(resource.getSentAt()));
                        recordBean = qb.unique();
                    } catch (Exception e) {
                        recordBean = null;
                    }
                    // Only a first download of the content gets a download time
                    if (recordBean == null) {
                        bean.setDownloadTime(System.currentTimeMillis());
                    } else if (classRecord != null) {
                        switch (classRecord.bizType) {
                        }
                    }
                    // Not between a removal's delete and its check: removeDownload would find this
                    // user's record again and keep the files
                    synchronized (ResourceManager.this) {
                        recordDao.insertOrReplace(bean);
                    }
                    resourceDao.insertOrReplace(resource);
                    return;
                }
            }
        }
    }

    class ProgressHandler extends Handler {
        ProgressHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SAVE_BOOK_RECORD: {
                    PlaybackRecord record = (PlaybackRecord) msg.obj;
                    BookRecordBeanDao recordDao = (BookRecordBeanDao) daoSession.getDao(PlaybackRecord.class);
                    PlaybackRecord storedRecord = recordDao.load(record.id);
                    double newProgress = PlayRecordUtils.calcProgress(record.level, record.count);
                    // Stored progress never goes backwards
                    if (storedRecord != null && storedRecord.progress > newProgress) {
                        newProgress = storedRecord.progress;
                    }
                    record.progress = newProgress;
                    recordDao.insertOrReplace(record);
                    break;
                }
                case MSG_SAVE_COURSE_RECORD: {
                    PlaybackSummary record = (PlaybackSummary) msg.obj;
                    boolean continuity = msg.arg1 == 1;
                    CourseRecordBeanDao recordDao = (CourseRecordBeanDao) daoSession.getDao(PlaybackSummary.class);
                    int level = 1;
                    PlaybackSummary storedRecord = recordDao.load(record.id);
                    double newProgress = 0d;
                    if (storedRecord != null) {
                        if (continuity) {
                            level = record.level + storedRecord.level;
                        } else {
                            level = record.level;
                        }
                        newProgress = PlayRecordUtils.calcProgress(level, record.count);
                        if (storedRecord.progress > newProgress) {
                            newProgress = storedRecord.progress;
                        }
                    } else {
                        level = record.level == 0 ? 1 : record.level;
                        newProgress = PlayRecordUtils.calcProgress(level, record.count);
                    }
                    record.progress = newProgress;
                    recordDao.insertOrReplace(record);
                    break;
                }
                case MSG_SAVE_LESSON_RECORD: {
                    PlaybackState record = (PlaybackState) msg.obj;
                    LessonRecordBeanDao recordDao = (LessonRecordBeanDao) daoSession.getDao(PlaybackState.class);
                    try {
                        PlaybackState storedRecord = recordDao.load(record.getId());
                        double newProgress = PlayRecordUtils.calcProgress(record.getLastLoc(), record.getDuration());
                        if (storedRecord != null && storedRecord.getProgress() > newProgress) {
                            newProgress = storedRecord.getProgress();
                        }
                        record.setProgress(newProgress);
                        recordDao.insertOrReplace(record);
                    } catch (Exception e) {
                        Log.e("ResourceManager", "save lesson record failed", e);
                    }
                    break;
                }
                case MSG_UPDATE_COURSE_TIME: {
                    String key = (String) msg.obj;
                    CourseRecordBeanDao recordDao = (CourseRecordBeanDao) daoSession.getDao(PlaybackSummary.class);
                    PlaybackSummary storedRecord = recordDao.load(key);
                    if (storedRecord == null) {
                        return;
                    }
                    storedRecord.lastTime = System.currentTimeMillis();
                    recordDao.insertOrReplace(storedRecord);
                }
            }
        }
    }
}
