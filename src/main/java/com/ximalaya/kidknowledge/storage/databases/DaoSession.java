/*
 * Builds one greenDAO session over a database. For each of the twelve DAOs, it copies the config
 * registered by DaoMaster, gives the copy the requested identity scope, creates the DAO from it
 * and registers the DAO under an entity class. The constructor must finish all twelve steps before
 * the session is usable, since the getters only return the DAOs built there. Entity caches live in
 * the per-session config copies, so two sessions from one DaoMaster do not share loaded objects,
 * and clearIdentityScopes empties only this session's caches.
 */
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

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configs registered in DaoMaster; each carries this session's
     * identity scope, and each backs exactly one DAO below.
     */
    private final DaoConfig lessonsDbRecordDaoConfig;
    private final DaoConfig bookDbRecordDaoConfig;
    private final DaoConfig commonDownLoadRecordDaoConfig;
    private final DaoConfig localStorageResourceDaoConfig;
    private final DaoConfig courseDownloadRecordDaoConfig;
    private final DaoConfig courseDbRecordDaoConfig;
    private final DaoConfig cacheDaoConfig;
    private final DaoConfig courseRecordBeanDaoConfig;
    private final DaoConfig bookRecordBeanDaoConfig;
    private final DaoConfig latestPlayRecordBeanDaoConfig;
    private final DaoConfig lessonRecordBeanDaoConfig;
    private final DaoConfig downloadBeanDaoConfig;

    /**
     * Created once in the constructor from the matching config above and handed out unchanged by
     * the getters for the life of the session.
     */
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
     * and the chained clone() then throws NullPointerException before any DAO is built.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone is a separate DaoConfig, so initIdentityScope puts the cache on this session's
        // copy rather than on the map entry that every session from the same DaoMaster is built
        // from.
        lessonsDbRecordDaoConfig = daoConfigMap.get(LessonsDbRecordDao.class).clone();
        // With IdentityScopeType.Session this gives the copy a key-to-entity cache; the same type
        // is applied to all twelve configs, so every DAO of the session uses one kind of scope.
        lessonsDbRecordDaoConfig.initIdentityScope(type);

        bookDbRecordDaoConfig = daoConfigMap.get(BookDbRecordDao.class).clone();
        bookDbRecordDaoConfig.initIdentityScope(type);

        commonDownLoadRecordDaoConfig = daoConfigMap.get(CommonDownLoadRecordDao.class).clone();
        commonDownLoadRecordDaoConfig.initIdentityScope(type);

        localStorageResourceDaoConfig = daoConfigMap.get(LocalStorageResourceDao.class).clone();
        localStorageResourceDaoConfig.initIdentityScope(type);

        courseDownloadRecordDaoConfig = daoConfigMap.get(CourseDownloadRecordDao.class).clone();
        courseDownloadRecordDaoConfig.initIdentityScope(type);

        courseDbRecordDaoConfig = daoConfigMap.get(CourseDbRecordDao.class).clone();
        courseDbRecordDaoConfig.initIdentityScope(type);

        cacheDaoConfig = daoConfigMap.get(CacheDao.class).clone();
        cacheDaoConfig.initIdentityScope(type);

        courseRecordBeanDaoConfig = daoConfigMap.get(CourseRecordBeanDao.class).clone();
        courseRecordBeanDaoConfig.initIdentityScope(type);

        bookRecordBeanDaoConfig = daoConfigMap.get(BookRecordBeanDao.class).clone();
        bookRecordBeanDaoConfig.initIdentityScope(type);

        latestPlayRecordBeanDaoConfig = daoConfigMap.get(LatestPlayRecordBeanDao.class).clone();
        latestPlayRecordBeanDaoConfig.initIdentityScope(type);

        lessonRecordBeanDaoConfig = daoConfigMap.get(LessonRecordBeanDao.class).clone();
        lessonRecordBeanDaoConfig.initIdentityScope(type);

        downloadBeanDaoConfig = daoConfigMap.get(DownloadBeanDao.class).clone();
        downloadBeanDaoConfig.initIdentityScope(type);

        // DAOs are created only after all twelve configs are cloned and scoped; each receives its
        // own config and this session.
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

        // Maps each entity class to its DAO, so the generic insert, update, delete and load calls
        // of AbstractDaoSession, which look up the DAO by the entity's class, reach the table
        // paired here. For example, passing a PlaybackRecord to insert uses bookRecordBeanDao, and
        // passing a TrackRecord uses latestPlayRecordBeanDao. An entity class not listed here has
        // no DAO in this session.
        registerDao(LessonRecord2.class, lessonsDbRecordDao);
        registerDao(ResourceRecord.class, bookDbRecordDao);
        registerDao(ContentItem.class, commonDownLoadRecordDao);
        registerDao(MessageRecord.class, localStorageResourceDao);
        registerDao(CourseRecord.class, courseDownloadRecordDao);
        registerDao(ProgressRecord.class, courseDbRecordDao);
        registerDao(Cache.class, cacheDao);
        registerDao(PlaybackSummary.class, courseRecordBeanDao);
        registerDao(PlaybackRecord.class, bookRecordBeanDao);
        registerDao(TrackRecord.class, latestPlayRecordBeanDao);
        registerDao(PlaybackState.class, lessonRecordBeanDao);
        registerDao(DownloadBean.class, downloadBeanDao);
    }
    
    /**
     * Empties the entity caches on all twelve config copies of this session, so later loads build
     * entities again from stored rows; sessions from the same DaoMaster keep their caches.
     */
    public void clearIdentityScopes() {
        lessonsDbRecordDaoConfig.clearIdentityScope();
        bookDbRecordDaoConfig.clearIdentityScope();
        commonDownLoadRecordDaoConfig.clearIdentityScope();
        localStorageResourceDaoConfig.clearIdentityScope();
        courseDownloadRecordDaoConfig.clearIdentityScope();
        courseDbRecordDaoConfig.clearIdentityScope();
        cacheDaoConfig.clearIdentityScope();
        courseRecordBeanDaoConfig.clearIdentityScope();
        bookRecordBeanDaoConfig.clearIdentityScope();
        latestPlayRecordBeanDaoConfig.clearIdentityScope();
        lessonRecordBeanDaoConfig.clearIdentityScope();
        downloadBeanDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the DAO built in the constructor, so repeated calls give the same
     * instance, sharing this session's identity scope.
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
