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
import com.ximalaya.kidknowledge.service.progress.BookRecordBean;
import com.ximalaya.kidknowledge.service.progress.CourseRecordBean;
import com.ximalaya.kidknowledge.service.progress.LessonRecordBean;
import com.ximalaya.kidknowledge.service.record.PlayRecordUtils;
import com.ximalaya.kidknowledge.storage.LocalStorage;
import com.ximalaya.kidknowledge.storage.dao.CourseDownloadRecord;
import com.ximalaya.kidknowledge.storage.dao.LocalStorageResource;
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

    private static ResourceManager sInstance;

    private ResourceManager() {
        HandlerThread thread = new HandlerThread("ResourceManager");
        thread.start();
        this.downloadHandler = new DownloadHandler(thread.getLooper());
        this.progressHandler = new ProgressHandler(thread.getLooper());
        daoSession = (LocalStorage) MainApplication.getInstance().getService("storage");
        accountManager = (AccountDelegate) MainApplication.getInstance().getService("account");
    }

    public List<LocalStorageResource> findResourcesByType(long type, int bizType) {
        if (resourceDao == null) {
            resourceDao = (LocalStorageResourceDao) daoSession.getDao(LocalStorageResource.class);
        }
        QueryBuilder<LocalStorageResource> qb = resourceDao.queryBuilder();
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
        BookRecordBean bookRecord = new BookRecordBean();
        Pair<Long, Long> ids = getCurrentUserIds();
        String key = buildRecordId(ids, DownloadRecordManager.buildKey(bid, 12, 22));
        bookRecord.id = key;
        bookRecord.bookId = bid;
        bookRecord.enterpriseId = ids.second;
        bookRecord.userId = ids.first;
        bookRecord.level = level;
        bookRecord.count = count;
        bookRecord.lastTime = System.currentTimeMillis();
        Message msg = progressHandler.obtainMessage(MSG_SAVE_BOOK_RECORD);
        msg.obj = bookRecord;
        progressHandler.sendMessage(msg);
    }

    public List<BookRecordBean> queryBookRecords(Long... id) {
        BookRecordBeanDao dao = (BookRecordBeanDao) daoSession.getDao(BookRecordBean.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        List<String> keys = new ArrayList<>();
        for (Long val : id) {
            keys.add(buildRecordId(ids, DownloadRecordManager.buildKey(val, 12, 22)));
        }
        QueryBuilder<BookRecordBean> qb = dao.queryBuilder();
        return qb.where(BookRecordBeanDao.Properties.recordId.in(keys.toArray()), new WhereCondition[0]).list();
    }

    public List<BookRecordBean> queryRecentBooks(int limit) {
        BookRecordBeanDao dao = (BookRecordBeanDao) daoSession.getDao(BookRecordBean.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        QueryBuilder<BookRecordBean> qb = dao.queryBuilder();
        qb.where(BookRecordBeanDao.Properties.enterpriseId.eq(ids.second), new WhereCondition[0]);
        qb.where(BookRecordBeanDao.Properties.userId.eq(ids.first), new WhereCondition[0]);
        qb.orderDesc(BookRecordBeanDao.Properties.recordTime);
        return qb.limit(limit).list();
    }

    public void saveCourseProgress(long cid, int level, int count, boolean accumulate) {
        CourseRecordBean courseRecord = new CourseRecordBean();
        Pair<Long, Long> ids = getCurrentUserIds();
        String key = buildRecordId(ids, DownloadRecordManager.buildKey(cid, 13, 22));
        courseRecord.id = key;
        courseRecord.courseId = cid;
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

    public List<CourseRecordBean> queryCourseRecords(Long... id) {
        CourseRecordBeanDao dao = (CourseRecordBeanDao) daoSession.getDao(CourseRecordBean.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        List<String> keys = new ArrayList<>();
        for (Long val : id) {
            keys.add(buildRecordId(ids, DownloadRecordManager.buildKey(val, 13, 22)));
        }
        QueryBuilder<CourseRecordBean> qb = dao.queryBuilder();
        return qb.where(CourseRecordBeanDao.Properties.id.in(keys.toArray()), new WhereCondition[0]).list();
    }

    public List<CourseRecordBean> queryRecentCourses(int limit) {
        CourseRecordBeanDao dao = (CourseRecordBeanDao) daoSession.getDao(CourseRecordBean.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        if (ids == null) {
            return null;
        }
        QueryBuilder<CourseRecordBean> qb = dao.queryBuilder();
        qb.where(CourseRecordBeanDao.Properties.enterpriseId.eq(ids.second), new WhereCondition[0]);
        qb.where(CourseRecordBeanDao.Properties.userId.eq(ids.first), new WhereCondition[0]);
        qb.orderDesc(CourseRecordBeanDao.Properties.recordTime);
        return qb.limit(limit).list();
    }

    public void saveLessonProgress(long lessonId, long courseId, int level, int count) {
        LessonRecordBean lessonRecord = new LessonRecordBean();
        Pair<Long, Long> ids = getCurrentUserIds();
        String key = buildRecordId(ids, DownloadRecordManager.buildKey(lessonId, 10, 22));
        lessonRecord.id = key;
        lessonRecord.lessonId = lessonId;
        lessonRecord.courseId = courseId;
        lessonRecord.enterpriseId = ids.second;
        lessonRecord.userId = ids.first;
        lessonRecord.lastTime = System.currentTimeMillis();
        lessonRecord.level = level;
        lessonRecord.count = count;
        Message msg = progressHandler.obtainMessage(MSG_SAVE_LESSON_RECORD);
        msg.obj = lessonRecord;
        progressHandler.sendMessage(msg);
    }

    public List<LessonRecordBean> queryLessonRecords(long... id) {
        Log.i("downloadlearnprogress", "getLessonRecord:" + Thread.currentThread().getName());
        LessonRecordBeanDao dao = (LessonRecordBeanDao) daoSession.getDao(LessonRecordBean.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        List<String> keys = new ArrayList<>();
        for (long val : id) {
            keys.add(buildRecordId(ids, DownloadRecordManager.buildKey(val, 10, 22)));
        }
        try {
            QueryBuilder<LessonRecordBean> qb = dao.queryBuilder();
            return qb.where(LessonRecordBeanDao.Properties.id.in(keys.toArray()), new WhereCondition[0]).orderAsc(LessonRecordBeanDao.Properties.rank).list();
        } catch (Exception e) {
            return null;
        }
    }

    public Map<Long, LocalStorageResource> getResourcesById(long... id) {
        if (resourceDao == null) {
            resourceDao = (LocalStorageResourceDao) daoSession.getDao(LocalStorageResource.class);
        }
        Map<Long, LocalStorageResource> resMap = new HashMap<>();
        for (long value : id) {
            resMap.put(value, getResourceById(value));
        }
        return resMap;
    }

    public LocalStorageResource getResourceById(long id) {
        if (resourceDao == null) {
            resourceDao = (LocalStorageResourceDao) daoSession.getDao(LocalStorageResource.class);
        }
        QueryBuilder<LocalStorageResource> qb = resourceDao.queryBuilder();
        return qb.where(LocalStorageResourceDao.Properties.realContentId.eq(id), LocalStorageResourceDao.Properties.rawType.eq((Object) "lesson")).unique();
    }

    public int countLessonRecords() {
        LessonRecordBeanDao dao = (LessonRecordBeanDao) daoSession.getDao(LessonRecordBean.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        try {
            QueryBuilder<LessonRecordBean> qb = dao.queryBuilder();
            return qb.where(LessonRecordBeanDao.Properties.enterpriseId.eq(ids.second), new WhereCondition[0]).where(LessonRecordBeanDao.Properties.userId.eq(ids.first), new WhereCondition[0]).list().size();
        } catch (Exception e) {
            return 0;
        }
    }

    public LessonRecordBean getLessonRecord(long id) {
        LessonRecordBeanDao dao = (LessonRecordBeanDao) daoSession.getDao(LessonRecordBean.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        try {
            QueryBuilder<LessonRecordBean> qb = dao.queryBuilder();
            qb.where(LessonRecordBeanDao.Properties.enterpriseId.eq(ids.second), new WhereCondition[0]);
            qb.where(LessonRecordBeanDao.Properties.userId.eq(ids.first), new WhereCondition[0]);
            qb.where(LessonRecordBeanDao.Properties.courseId.eq(id), new WhereCondition[0]);
            qb.orderDesc(LessonRecordBeanDao.Properties.recordTime);
            List<LessonRecordBean> list = qb.list();
            if (list == null || list.size() == 0) {
                return null;
            }
            return list.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    public LessonRecordBean getLatestLessonRecord() {
        LessonRecordBeanDao dao = (LessonRecordBeanDao) daoSession.getDao(LessonRecordBean.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        QueryBuilder<LessonRecordBean> qb = dao.queryBuilder();
        qb.where(LessonRecordBeanDao.Properties.enterpriseId.eq(ids.second), new WhereCondition[0]);
        qb.where(LessonRecordBeanDao.Properties.userId.eq(ids.first), new WhereCondition[0]);
        qb.orderDesc(LessonRecordBeanDao.Properties.recordTime);
        List<LessonRecordBean> list = qb.list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public BookRecordBean getLatestBookRecord() {
        BookRecordBeanDao dao = (BookRecordBeanDao) daoSession.getDao(BookRecordBean.class);
        Pair<Long, Long> ids = getCurrentUserIds();
        QueryBuilder<BookRecordBean> qb = dao.queryBuilder();
        qb.where(BookRecordBeanDao.Properties.enterpriseId.eq(ids.second), new WhereCondition[0]);
        qb.where(BookRecordBeanDao.Properties.userId.eq(ids.first), new WhereCondition[0]);
        qb.orderDesc(BookRecordBeanDao.Properties.recordTime);
        List<BookRecordBean> list = qb.list();
        if (list == null || list.size() == 0) {
            return null;
        }
        return list.get(0);
    }

    public void saveResource(LocalStorageResource obj) {
        Message msg = downloadHandler.obtainMessage();
        msg.what = MSG_SAVE_RESOURCE;
        msg.obj = obj;
        downloadHandler.sendMessage(msg);
    }

    public boolean removeDownload(String key) {

        Pair<Long, Long> ids = getCurrentUserIds();
        String newKey = buildRecordId(ids, key);
        DownloadBeanDao recordDao = (DownloadBeanDao) daoSession.getDao(DownloadBean.class);
        recordDao.deleteByKey(newKey);
        QueryBuilder<DownloadBean> qb = recordDao.queryBuilder();
        List<DownloadBean> list = qb.where(DownloadBeanDao.Properties.resourceId.eq((Object) key), new WhereCondition[0]).list();
        // The resource itself is removed once no user holds a download of it
        if (list == null || list.size() == 0) {
            if (resourceDao == null) {
                resourceDao = (LocalStorageResourceDao) daoSession.getDao(LocalStorageResource.class);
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
        DownloadHandler(Looper Looper) {
            super(Looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (resourceDao == null) {
                resourceDao = (LocalStorageResourceDao) daoSession.getDao(LocalStorageResource.class);
            }
            if (msg.what == MSG_SAVE_RESOURCE) {
                LocalStorageResource resource = (LocalStorageResource) msg.obj;
                if (resource != null && resource.getContentType() != null) {
                    String title = resource.getContentType();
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
                    switch (c) {
                        case 0:
                            resource.setJson(((BookBean) resource.getData()).json());
                            break;
                        case 1:
                            resource.setJson(((CourseBean) resource.getData()).json());
                            break;
                        case 2:
                            resource.setJson(((LessonBean) resource.getData()).json());
                            break;
                    }
                    DownloadBeanDao recordDao = (DownloadBeanDao) daoSession.getDao(DownloadBean.class);
                    DownloadBean bean = new DownloadBean();
                    Pair<Long, Long> ids = getCurrentUserIds();
                    bean.setUserId(ids.first.longValue());
                    bean.setEnterpriseId(ids.second.longValue());
                    bean.setId(buildRecordId(ids, resource.getResourceId()));
                    bean.setResourceId(resource.getResourceId());
                    bean.setRealContentId(resource.getRealContentId());
                    bean.setContentType(resource.contentType);
                    bean.setMediaType(resource.mediaType);
                    CourseDownloadRecordDao classRecordDao = (CourseDownloadRecordDao) daoSession.getDao(CourseDownloadRecord.class);
                    CourseDownloadRecord classRecord = null;
                    DownloadBean recordBean = null;
                    try {
                        QueryBuilder<CourseDownloadRecord> classRecordQb = classRecordDao.queryBuilder();
                        classRecord = classRecordQb.where(CourseDownloadRecordDao.Properties.courseId.eq(resource.realContentId), new WhereCondition[0]).unique();
                        QueryBuilder<DownloadBean> qb = recordDao.queryBuilder();
                        qb.where(DownloadBeanDao.Properties.userId.eq(ids.first), DownloadBeanDao.Properties.enterpriseId.eq(ids.second), DownloadBeanDao.Properties.realContentId.eq(resource.realContentId));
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
                    recordDao.insertOrReplace(bean);
                    resourceDao.insertOrReplace(resource);
                    return;
                }
            }
        }
    }

    class ProgressHandler extends Handler {
        ProgressHandler(Looper Looper) {
            super(Looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SAVE_BOOK_RECORD: {
                    BookRecordBean record = (BookRecordBean) msg.obj;
                    BookRecordBeanDao recordDao = (BookRecordBeanDao) daoSession.getDao(BookRecordBean.class);
                    BookRecordBean newRecord = (BookRecordBean) recordDao.load(record.getId());
                    double newProgress = PlayRecordUtils.calcProgress(record.level, record.count);
                    // Stored progress never goes backwards
                    if (newRecord != null && newRecord.progress > newProgress) {
                        newProgress = newRecord.progress;
                    }
                    record.progress = newProgress;
                    recordDao.insertOrReplace(record);
                    break;
                }
                case MSG_SAVE_COURSE_RECORD: {
                    CourseRecordBean record = (CourseRecordBean) msg.obj;
                    boolean continuity = msg.arg1 == 1;
                    CourseRecordBeanDao recordDao = (CourseRecordBeanDao) daoSession.getDao(CourseRecordBean.class);
                    int level = 1;
                    CourseRecordBean newRecord = (CourseRecordBean) recordDao.load(record.getId());
                    double newProgress = 0d;
                    if (newRecord != null) {
                        if (continuity) {
                            level = record.level + newRecord.getLevel();
                        } else {
                            level = record.level;
                        }
                        newProgress = PlayRecordUtils.calcProgress(level, record.count);
                        if (newRecord.getProgress() > newProgress) {
                            newProgress = newRecord.getProgress();
                        }
                    } else {
                        level = record.level == 0 ? 1 : record.level;
                        newProgress = PlayRecordUtils.calcProgress(level, record.count);
                    }
                    record.setProgress(newProgress);
                    recordDao.insertOrReplace(record);
                    break;
                }
                case MSG_SAVE_LESSON_RECORD: {
                    LessonRecordBean record = (LessonRecordBean) msg.obj;
                    LessonRecordBeanDao recordDao = (LessonRecordBeanDao) daoSession.getDao(LessonRecordBean.class);
                    try {
                        LessonRecordBean newRecord = (LessonRecordBean) recordDao.load(record.getId());
                        double newProgress = PlayRecordUtils.calcProgress(record.level, record.count);
                        if (newRecord != null && newRecord.progress > newProgress) {
                            newProgress = newRecord.progress;
                        }
                        record.progress = newProgress;
                        recordDao.insertOrReplace(record);
                    } catch (Exception e) {

                    }
                    break;
                }
                case MSG_UPDATE_COURSE_TIME: {
                    String key = (String) msg.obj;
                    CourseRecordBeanDao recordDao = (CourseRecordBeanDao) daoSession.getDao(CourseRecordBean.class);
                    CourseRecordBean newRecord = (CourseRecordBean) recordDao.load(key);
                    if (newRecord == null) {
                        return;
                    }
                    newRecord.lastTime = System.currentTimeMillis();
                    recordDao.insertOrReplace(newRecord);
                }
            }
        }
    }
}
