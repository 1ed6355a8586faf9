package com.ximalaya.kidknowledge.storage.databases;

import com.ximalaya.kidknowledge.network.cache.Cache;
import com.ximalaya.kidknowledge.service.download.bean.DownloadBean;
import com.ximalaya.kidknowledge.service.record2.PlaybackRecord;
import com.ximalaya.kidknowledge.service.record2.PlaybackState;
import com.ximalaya.kidknowledge.service.record2.PlaybackSummary;
import com.ximalaya.kidknowledge.service.record2.TrackRecord;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.kidknowledge.storage.dao.LessonRecord2;
import com.ximalaya.kidknowledge.storage.dao.MessageRecord;
import com.ximalaya.kidknowledge.storage.dao.ProgressRecord;
import com.ximalaya.kidknowledge.storage.dao.ResourceRecord;

import java.util.Map;

import org.b.a.a_2;
import org.b.a.c_2;
import org.b.a.d.a;
import org.b.a.e.d;

/**
 * Holds one DAO per table for a single session. All twelve share the db and the type passed to the
 * constructor.
 */
public class DaoSession extends c_2 {

    /**
     * Kept as fields so that clearIdentityScopes can reach each config after construction.
     */
    private final org.b.a.f.a lessonsDbRecordDaoConfig;
    private final org.b.a.f.a bookDbRecordDaoConfig;
    private final org.b.a.f.a commonDownLoadRecordDaoConfig;
    private final org.b.a.f.a localStorageResourceDaoConfig;
    private final org.b.a.f.a courseDownloadRecordDaoConfig;
    private final org.b.a.f.a courseDbRecordDaoConfig;
    private final org.b.a.f.a cacheDaoConfig;
    private final org.b.a.f.a courseRecordBeanDaoConfig;
    private final org.b.a.f.a bookRecordBeanDaoConfig;
    private final org.b.a.f.a latestPlayRecordBeanDaoConfig;
    private final org.b.a.f.a lessonRecordBeanDaoConfig;
    private final org.b.a.f.a downloadBeanDaoConfig;

    private final LessonsDbRecordDao lessonsDbRecordDao;
    private final BookDbRecordDao bookDbRecordDao;
    private final CommonDownLoadRecordDao commonDownLoadRecordDao;
    private final LocalStorageResourceDao localStorageResourceDao;
    private final CourseDownloadRecordDao courseDownloadRecordDao;
    private final CourseDbRecordDao courseDbRecordDao;
    private final CacheDao cacheDao;
    private final CourseRecordBeanDao courseRecordBeanDao;
    private final BookRecordBeanDao bookRecordBeanDao;
    private final LatestPlayRecordBeanDao latestPlayRecordBeanDao;
    private final LessonRecordBeanDao lessonRecordBeanDao;
    private final DownloadBeanDao downloadBeanDao;

    /**
     * daoConfigMap must hold an entry for every DAO class read below. A missing key yields null,
     * and the chained a() then throws NullPointerException before any DAO is built.
     */
    public DaoSession(a db, d type, Map<Class<? extends a_2<?, ?>>, org.b.a.f.a>
            daoConfigMap) {
        super(db);

        lessonsDbRecordDaoConfig = daoConfigMap.get(LessonsDbRecordDao.class).a();
        // The type is applied before the DAO is created from this config, so every DAO sees the
        // same type.
        lessonsDbRecordDaoConfig.a(type);

        bookDbRecordDaoConfig = daoConfigMap.get(BookDbRecordDao.class).a();
        bookDbRecordDaoConfig.a(type);

        commonDownLoadRecordDaoConfig = daoConfigMap.get(CommonDownLoadRecordDao.class).a();
        commonDownLoadRecordDaoConfig.a(type);

        localStorageResourceDaoConfig = daoConfigMap.get(LocalStorageResourceDao.class).a();
        localStorageResourceDaoConfig.a(type);

        courseDownloadRecordDaoConfig = daoConfigMap.get(CourseDownloadRecordDao.class).a();
        courseDownloadRecordDaoConfig.a(type);

        courseDbRecordDaoConfig = daoConfigMap.get(CourseDbRecordDao.class).a();
        courseDbRecordDaoConfig.a(type);

        cacheDaoConfig = daoConfigMap.get(CacheDao.class).a();
        cacheDaoConfig.a(type);

        courseRecordBeanDaoConfig = daoConfigMap.get(CourseRecordBeanDao.class).a();
        courseRecordBeanDaoConfig.a(type);

        bookRecordBeanDaoConfig = daoConfigMap.get(BookRecordBeanDao.class).a();
        bookRecordBeanDaoConfig.a(type);

        latestPlayRecordBeanDaoConfig = daoConfigMap.get(LatestPlayRecordBeanDao.class).a();
        latestPlayRecordBeanDaoConfig.a(type);

        lessonRecordBeanDaoConfig = daoConfigMap.get(LessonRecordBeanDao.class).a();
        lessonRecordBeanDaoConfig.a(type);

        downloadBeanDaoConfig = daoConfigMap.get(DownloadBeanDao.class).a();
        downloadBeanDaoConfig.a(type);

        // Built only after all twelve configs are set. Each DAO is also handed this session.
        lessonsDbRecordDao = new LessonsDbRecordDao(lessonsDbRecordDaoConfig, this);
        bookDbRecordDao = new BookDbRecordDao(bookDbRecordDaoConfig, this);
        commonDownLoadRecordDao = new CommonDownLoadRecordDao(commonDownLoadRecordDaoConfig, this);
        localStorageResourceDao = new LocalStorageResourceDao(localStorageResourceDaoConfig, this);
        courseDownloadRecordDao = new CourseDownloadRecordDao(courseDownloadRecordDaoConfig, this);
        courseDbRecordDao = new CourseDbRecordDao(courseDbRecordDaoConfig, this);
        cacheDao = new CacheDao(cacheDaoConfig, this);
        courseRecordBeanDao = new CourseRecordBeanDao(courseRecordBeanDaoConfig, this);
        bookRecordBeanDao = new BookRecordBeanDao(bookRecordBeanDaoConfig, this);
        latestPlayRecordBeanDao = new LatestPlayRecordBeanDao(latestPlayRecordBeanDaoConfig, this);
        lessonRecordBeanDao = new LessonRecordBeanDao(lessonRecordBeanDaoConfig, this);
        downloadBeanDao = new DownloadBeanDao(downloadBeanDaoConfig, this);

        // Each entity class is bound to one DAO by this list alone. Entity and DAO names follow no
        // shared pattern, so the pairing must be kept exactly as written.
        a(LessonRecord2.class, lessonsDbRecordDao);
        a(ResourceRecord.class, bookDbRecordDao);
        a(ContentItem.class, commonDownLoadRecordDao);
        a(MessageRecord.class, localStorageResourceDao);
        a(CourseRecord.class, courseDownloadRecordDao);
        a(ProgressRecord.class, courseDbRecordDao);
        a(Cache.class, cacheDao);
        a(PlaybackSummary.class, courseRecordBeanDao);
        a(PlaybackRecord.class, bookRecordBeanDao);
        a(TrackRecord.class, latestPlayRecordBeanDao);
        a(PlaybackState.class, lessonRecordBeanDao);
        a(DownloadBean.class, downloadBeanDao);
    }
    
    /**
     * Must cover the same twelve configs as the constructor. A config left out here is not touched
     * by this call.
     */
    public void clearIdentityScopes() {
        lessonsDbRecordDaoConfig.c();
        bookDbRecordDaoConfig.c();
        commonDownLoadRecordDaoConfig.c();
        localStorageResourceDaoConfig.c();
        courseDownloadRecordDaoConfig.c();
        courseDbRecordDaoConfig.c();
        cacheDaoConfig.c();
        courseRecordBeanDaoConfig.c();
        bookRecordBeanDaoConfig.c();
        latestPlayRecordBeanDaoConfig.c();
        lessonRecordBeanDaoConfig.c();
        downloadBeanDaoConfig.c();
    }

    /**
     * These getters return the instance built once in the constructor, so repeated calls give the
     * same DAO.
     */
    public LessonsDbRecordDao getLessonsDbRecordDao() {
        return lessonsDbRecordDao;
    }

    public BookDbRecordDao getBookDbRecordDao() {
        return bookDbRecordDao;
    }

    public CommonDownLoadRecordDao getCommonDownLoadRecordDao() {
        return commonDownLoadRecordDao;
    }

    public LocalStorageResourceDao getLocalStorageResourceDao() {
        return localStorageResourceDao;
    }

    public CourseDownloadRecordDao getCourseDownloadRecordDao() {
        return courseDownloadRecordDao;
    }

    public CourseDbRecordDao getCourseDbRecordDao() {
        return courseDbRecordDao;
    }

    public CacheDao getCacheDao() {
        return cacheDao;
    }

    public CourseRecordBeanDao getCourseRecordBeanDao() {
        return courseRecordBeanDao;
    }

    public BookRecordBeanDao getBookRecordBeanDao() {
        return bookRecordBeanDao;
    }

    public LatestPlayRecordBeanDao getLatestPlayRecordBeanDao() {
        return latestPlayRecordBeanDao;
    }

    public LessonRecordBeanDao getLessonRecordBeanDao() {
        return lessonRecordBeanDao;
    }

    public DownloadBeanDao getDownloadBeanDao() {
        return downloadBeanDao;
    }

}
