/*
 * Keeps per-user download records in a local greenDAO database and turns them into download tasks
 * for the FileDownloader library. Most queries join content records to the bean table on resource
 * id and filter by the current account's uid and enterprise id. Most then reset any record with
 * priority 4 whose file and temp file are both gone, and write that change back.
 * createDownloadTask saves an item under a key built from content id, content type and media type,
 * and registers its URL against the key's hash so the id generator from initDownloader reuses that
 * id. DownloadBatch groups such tasks by key so they can be started, paused or deleted together.
 */
package com.ximalaya.kidknowledge.service.download;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadHelper;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.resource.ResourceManager;
import com.ximalaya.kidknowledge.service.download.bean.DownloadBean;
import com.ximalaya.kidknowledge.storage.LocalStorage;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.storage.dao.MessageRecord;
import com.ximalaya.kidknowledge.storage.databases.CommonDownLoadRecordDao;
import com.ximalaya.kidknowledge.storage.databases.DownloadBeanDao;

import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.greenrobot.greendao.Property;

public class DownloadRecordManager {
    public static final int REQUEST_CODE = 1001;
    public static final String TAG = "b";

    /**
     * Stays empty until getDownloadDir first runs; after that it holds the cached directory, which
     * always ends in "/".
     */
    private static String downloadDir = "";

    /**
     * Filled lazily by getAccountService; volatile so the double-checked lookup publishes a fully
     * set reference to other threads.
     */
    @Nullable
    private volatile AccountDelegate accountService;
    @Nullable
    private CommonDownLoadRecordDao commonRecordDao;
    /**
     * Fetched once when the manager is constructed, unlike the lazily looked-up services above.
     */
    private DownloadManager2 downloadService = DownloadManager2.getInstance(MainApplication.getInstance());
    @Nullable
    private DownloadBeanDao downloadBeanDao;
    /**
     * Static, so every manager instance and the id generator share one table; concurrent because
     * the generator may read it on downloader threads while registerUrl writes it.
     */
    private static ConcurrentHashMap<String, Integer> urlToId = new ConcurrentHashMap<>();
    /**
     * Inverse of urlToId, keyed by download id; registerUrl reads it to find a URL already bound
     * to an id.
     */
    private static ConcurrentHashMap<Integer, String> idToUrl = new ConcurrentHashMap<>();


    @Nullable
    private volatile LocalStorage storage;

    @NonNull
    public AccountDelegate getAccountService() {
        // Double-checked lookup: the unlocked check skips the lock once the service is cached, and
        // the locked check stops two threads from both fetching it.
        if (this.accountService == null) {
            synchronized (DownloadRecordManager.class) {
                if (this.accountService == null) {
                    // The cast assumes the application registers an AccountDelegate under
                    // "account"; anything else throws ClassCastException here.
                    this.accountService = (AccountDelegate) MainApplication.getInstance().getService("account");
                }
            }
        }

        return this.accountService;
    }

    @NonNull
    public CommonDownLoadRecordDao getCommonRecordDao() {
        if (this.commonRecordDao == null) {
            synchronized (CommonDownLoadRecordDao.class) {
                if (this.commonRecordDao == null) {
                    // Each lazy getter locks on a different class object, so the three lookups
                    // don't block one another.
                    this.commonRecordDao = (CommonDownLoadRecordDao) this.getStorage().getDao(ContentItem.class);
                }
            }
        }

        return this.commonRecordDao;
    }

    @NonNull
    public DownloadBeanDao getDownloadBeanDao() {
        if (this.downloadBeanDao == null) {
            synchronized (DownloadBeanDao.class) {
                if (this.downloadBeanDao == null) {
                    this.downloadBeanDao = (DownloadBeanDao) this.getStorage().getDao(DownloadBean.class);
                }
            }
        }

        return this.downloadBeanDao;
    }

    /**
     * Package-private so DownloadBatch.addRecords can wrap a task that is already in the
     * downloader's list.
     */
    DownloadManager2 getDownloadService() {
        return this.downloadService;
    }

    @NonNull
    public LocalStorage getStorage() {
        if (this.storage == null) {
            synchronized (LocalStorage.class) {
                if (this.storage == null && this.storage == null) {
                    this.storage = (LocalStorage) MainApplication.getInstance().getService("storage");
                }
            }
        }

        return this.storage;
    }

    /**
     * Deferred: the query runs only when the Single is subscribed, on the subscriber's thread, and
     * it does not reset records whose files are missing.
     */
    public Single<List<ContentItem>> observeRecords(long groupId) {
        return Single.create(emitter -> {
            QueryBuilder<ContentItem> queryBuilder = this.getCommonRecordDao().queryBuilder();
            queryBuilder.where(CommonDownLoadRecordDao.Properties.GroupContentId.eq(groupId));
            Account account = this.getAccountService().getCurrentAccount();
            if (account == null) {
                // With no account this emits an error rather than an empty list, unlike the
                // synchronous queries below.
                emitter.onError(new NullPointerException("User account is null."));
            } else {
                UserInfo userInfo = account.getUserInfo();
                queryBuilder.join(DownloadBean.class, DownloadBeanDao.Properties.resourceId).where(DownloadBeanDao.Properties.userId.eq(userInfo.uid)).where(DownloadBeanDao.Properties.enterpriseId.eq(userInfo.enterpriseId));
                // whereOr takes two conditions plus a varargs array and ORs all three, so a row
                // matches when status is 1, 0 or 4; that group is ANDed with the group and user
                // filters.
                queryBuilder.whereOr(CommonDownLoadRecordDao.Properties.Status.eq(1), CommonDownLoadRecordDao.Properties.Status.eq(0),
                        new WhereCondition[]{CommonDownLoadRecordDao.Properties.Status.eq(4)});
                List<ContentItem> collection = queryBuilder.list();
                emitter.onSuccess(collection);
            }

        });
    }

    /**
     * Returns records of one group for the current user, sorted by rank. For example,
     * queryRecords(7, 10, -1, 1024) returns every group-7 record with content type 10, any media
     * type and any status. With no user it returns an empty list.
     */
    public List<ContentItem> queryRecords(long groupId, int contentType, int mediaType, int status) {
        QueryBuilder<ContentItem> queryBuilder = this.getCommonRecordDao().queryBuilder();
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            return new ArrayList<>();
        }

        queryBuilder.join(DownloadBean.class, DownloadBeanDao.Properties.resourceId).where(DownloadBeanDao.Properties.userId.eq(userInfo.uid)).where(DownloadBeanDao.Properties.enterpriseId.eq(userInfo.enterpriseId));
        queryBuilder.where(CommonDownLoadRecordDao.Properties.GroupContentId.eq(groupId));
        // The value -1 for contentType or mediaType, and 1024 for status, means that filter is not applied.
        if (contentType != -1) {
            queryBuilder.where(CommonDownLoadRecordDao.Properties.ContentType.eq(contentType));
        }

        if (mediaType != -1) {
            queryBuilder.where(CommonDownLoadRecordDao.Properties.MediaType.eq(mediaType));
        }

        if (status != 1024) {
            queryBuilder.where(CommonDownLoadRecordDao.Properties.Status.eq(status));
        }

        queryBuilder.orderAsc(CommonDownLoadRecordDao.Properties.Rank);
        List<ContentItem> collection = queryBuilder.list();
        // The reset runs after the list is read, so the caller gets items whose status and
        // priority already match the files on disk.
        return this.resetMissingFilesAndSave(collection);
    }


    /**
     * Returns null only for null input. When any item was reset, the whole list is written back in
     * one transaction.
     */
    private List<ContentItem> resetMissingFilesAndSave(List<ContentItem> collection) {
        if (collection == null) {
            return null;
        }

        boolean changed = this.resetMissingFiles(collection);
        if (changed) {
            // updateInTx writes every item in the list, not just the ones that changed.
            this.getCommonRecordDao().updateInTx(collection);
        }

        return collection;
    }

    // Records marked as downloaded whose file and temp file are both gone are reset.
    private boolean resetMissingFiles(List<ContentItem> resourceRecords) {
        // A .temp file on its own is enough to keep a priority-4 record as it is; only when both
        // paths are missing is it reset.
        boolean changed = false;
        for (ContentItem ct : resourceRecords) {
            // getLocalPath must not be null, since new File(null) throws NullPointerException.
            File file = new File(ct.getLocalPath());
            File tmp = new File(ct.getLocalPath() + ".temp");
            if (ct.getPriority() == 4 && (!file.exists() && !tmp.exists())) {
                changed = true;
                ct.setStatus(-1);
                ct.setPriority(0);
            }
        }

        return changed;
    }

    /**
     * Callers treat a null result as having no user, and return an empty list or null without
     * querying.
     */
    @Nullable
    public UserInfo getCurrentUser() {
        Account account = this.getAccountService().getCurrentAccount();
        if (account == null) {
            return null;
        }
        UserInfo userInfo = account.getUserInfo();
        if (userInfo == null) {
            return null;
        }


        return userInfo;
    }

    @NonNull
    public List<ContentItem> queryRecordsByStatus(long groupId, int status) {
        QueryBuilder<ContentItem> queryBuilder = this.getCommonRecordDao().queryBuilder();
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            return new ArrayList<>();
        }


        queryBuilder.join(DownloadBean.class, DownloadBeanDao.Properties.resourceId).where(DownloadBeanDao.Properties.userId.eq(userInfo.uid)).where(DownloadBeanDao.Properties.enterpriseId.eq(userInfo.enterpriseId));
        queryBuilder.where(CommonDownLoadRecordDao.Properties.GroupContentId.eq(groupId));
        // A status of 1024 leaves the status unfiltered.
        if (status != 1024) {
            queryBuilder.where(CommonDownLoadRecordDao.Properties.Status.eq(status));
        }

        List<ContentItem> collection = null;
        try {
            collection = queryBuilder.list();
            boolean changed = this.resetMissingFiles(collection);
            if (changed) {
                this.getCommonRecordDao().updateInTx(collection);
            }

            return collection;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Starts from the current user's bean rows, newest downloadTime first, and follows each one to
     * its linked record, so the result keeps that time order.
     */
    public List<ContentItem> queryDownloadedRecords() {
        QueryBuilder<DownloadBean> queryBuilder = this.getDownloadBeanDao().queryBuilder();
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            return new ArrayList<>();
        }


        // Both conditions passed to where are ANDed: the user id and enterprise id must both
        // match.
        List<DownloadBean> downloadedBeans =
                queryBuilder.where(DownloadBeanDao.Properties.userId.eq(userInfo.uid), new WhereCondition[]{DownloadBeanDao.Properties.enterpriseId.eq(userInfo.enterpriseId)})
                        .orderDesc(DownloadBeanDao.Properties.downloadTime)
                        .list();

        List<ContentItem> commonRecords = new ArrayList<>(downloadedBeans.size());
        for (DownloadBean bean : downloadedBeans) {
            ContentItem item = bean.getCommonDownLoadRecord();
            if (item == null) {
                continue;
            }
            // Only records with priority 4 and contentType 12 are kept. Beans without a linked
            // record are skipped.
            if (item.getPriority() == 4 && item.getContentType() == 12) {
                commonRecords.add(item);
            }
        }
        // Only the filtered records are checked and written back; records dropped by the filter
        // are left untouched.
        boolean changed = this.resetMissingFiles(commonRecords);
        if (changed) {
            this.getCommonRecordDao().updateInTx(commonRecords);
        }

        return commonRecords;
    }


    /**
     * Same walk as queryDownloadedRecords, and also collects ids. With no user it returns null,
     * not an empty pair.
     */
    public Pair<List<ContentItem>, List<Long>> queryDownloadedRecordsWithIds() {
        QueryBuilder<DownloadBean> queryBuilder = this.getDownloadBeanDao().queryBuilder();
        List<Long> realIds = null;
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            return null;
        }


        List<DownloadBean> downloadBeans =
                queryBuilder.where(DownloadBeanDao.Properties.userId.eq(userInfo.uid), new WhereCondition[]{DownloadBeanDao.Properties.enterpriseId.eq(userInfo.enterpriseId)})
                        .orderDesc(DownloadBeanDao.Properties.downloadTime)
                        .list();

        List<ContentItem> commonRecords = new ArrayList<>(downloadBeans.size());
        realIds = new ArrayList<>();
        for (DownloadBean bean : downloadBeans) {
            // The id check reads the bean's content type, not the record's, and runs before the
            // record check. For example, a type-13 bean with no linked record adds its
            // realContentId to the ids but nothing to the records.
            if (bean.getContentType() == 12 || bean.getContentType() == 13) {
                realIds.add(bean.realContentId);
            }
            ContentItem item = bean.getCommonDownLoadRecord();
            if (item == null) {
                continue;
            }
            if (item.getPriority() == 4 && item.getContentType() == 12) {
                commonRecords.add(item);
            }
        }
        boolean changed = this.resetMissingFiles(commonRecords);
        if (changed) {
            this.getCommonRecordDao().updateInTx(commonRecords);
        }

        return new Pair<>(commonRecords, realIds);
    }


    /**
     * Builds a batch and deletes its tasks. Building the batch sends every item without a task in
     * the downloader's list through createDownloadTask, which saves its record first.
     */
    public void deleteAll(List<ContentItem> ctArray) {
        if (ctArray == null || ctArray.size() <= 0) {
            return;
        }
        if (ctArray != null && ctArray.size() > 0) {
            DownloadBatch batch = this.createBatch(ctArray.toArray(new ContentItem[0]));
            batch.deleteTasks();
        }
    }

    /**
     * Looks up the current user's single content-type-12 record for a content id. unique() fails
     * when more than one row matches, and the catch turns that into null.
     */
    @Nullable
    public ContentItem queryRecordForContent(long contentId, int status) {
        QueryBuilder<ContentItem> queryBuilder = this.getCommonRecordDao().queryBuilder();
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            return null;
        }

        queryBuilder.join(DownloadBean.class, DownloadBeanDao.Properties.resourceId).where(DownloadBeanDao.Properties.userId.eq(userInfo.uid)).where(DownloadBeanDao.Properties.enterpriseId.eq(userInfo.enterpriseId));
        queryBuilder.where(CommonDownLoadRecordDao.Properties.RealContentId.eq(contentId),
                new WhereCondition[]{CommonDownLoadRecordDao.Properties.ContentType.eq(12)});
        // A status of 1024 leaves the status unfiltered. Any exception during the lookup yields
        // null.
        if (status != 1024) {
            queryBuilder.where(CommonDownLoadRecordDao.Properties.Status.eq(status));
        }

        ContentItem contentItem = null;
        try {
            contentItem = queryBuilder.unique();

            // resetIfMissing may write a reset record back before it is returned.
            return this.resetIfMissing(contentItem);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same lookup as queryRecordForContent, but for content type 10 with media type 22; exceptions
     * are swallowed without logging.
     */
    @Nullable
    public ContentItem findRecordWithStatus(long id, int status) {
        QueryBuilder<ContentItem> queryBuilder = this.getCommonRecordDao().queryBuilder();
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            return null;
        }


        queryBuilder.join(DownloadBean.class, DownloadBeanDao.Properties.resourceId).where(DownloadBeanDao.Properties.userId.eq(userInfo.uid)).where(DownloadBeanDao.Properties.enterpriseId.eq(userInfo.enterpriseId));
        queryBuilder.where(CommonDownLoadRecordDao.Properties.RealContentId.eq(id),
                new WhereCondition[]{CommonDownLoadRecordDao.Properties.ContentType.eq(10),
                CommonDownLoadRecordDao.Properties.MediaType.eq(22)});
        if (status != 1024) {
            queryBuilder.where(CommonDownLoadRecordDao.Properties.Status.eq(status));
        }

        ContentItem record = null;
        try {
            record = queryBuilder.unique();
            return this.resetIfMissing(record);
        } catch (Exception e) {
        }
        return null;
    }


    @Nullable
    public ContentItem findRecordAlt(long id, int status) {
        QueryBuilder<ContentItem> queryBuilder = this.getCommonRecordDao().queryBuilder();
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            return null;
        }


        ContentItem record = null;

        try {
            queryBuilder.join(DownloadBean.class, DownloadBeanDao.Properties.resourceId).where(DownloadBeanDao.Properties.userId.eq(userInfo.uid)).where(DownloadBeanDao.Properties.enterpriseId.eq(userInfo.enterpriseId));
            queryBuilder.where(CommonDownLoadRecordDao.Properties.RealContentId.eq(id),
                    new WhereCondition[]{CommonDownLoadRecordDao.Properties.ContentType.eq(10)}
            );

            // mediaType 23 and 24 are both passed to queryBuilder.or, and the result is added as a
            // single condition.
            queryBuilder.where(queryBuilder.or(CommonDownLoadRecordDao.Properties.MediaType.eq(23),
                    CommonDownLoadRecordDao.Properties.MediaType.eq(24)));

            if (status != 1024) {
                queryBuilder.where(CommonDownLoadRecordDao.Properties.Status.eq(status));
            }

            record = queryBuilder.unique();
            return this.resetIfMissing(record);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the group's content-type-10 records with media type 23 or 24, ordered by rank
     * ascending, after resetting any whose files are missing.
     */
    @NonNull
    public List<ContentItem> queryRecordsForDownloading(long groupId, int status) {
        QueryBuilder<ContentItem> queryBuilder = this.getCommonRecordDao().queryBuilder();
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            return new ArrayList<>();
        }


        queryBuilder.join(DownloadBean.class, DownloadBeanDao.Properties.resourceId).where(DownloadBeanDao.Properties.userId.eq(userInfo.uid)).where(DownloadBeanDao.Properties.enterpriseId.eq(userInfo.enterpriseId));

        queryBuilder.where(CommonDownLoadRecordDao.Properties.GroupContentId.eq(groupId),
                new WhereCondition[]{CommonDownLoadRecordDao.Properties.ContentType.eq(10)});
        queryBuilder.where(queryBuilder.or(CommonDownLoadRecordDao.Properties.MediaType.eq(23),
                CommonDownLoadRecordDao.Properties.MediaType.eq(24)));
        if (status != 1024) {
            queryBuilder.where(CommonDownLoadRecordDao.Properties.Status.eq(status));
        }

        queryBuilder.orderAsc(CommonDownLoadRecordDao.Properties.Rank);
        List<ContentItem> collection = queryBuilder.list();
        return this.resetMissingFilesAndSave(collection);
    }

    /**
     * Single-record form of resetMissingFiles that also saves the reset. Null input returns null
     * without touching the database.
     */
    private ContentItem resetIfMissing(ContentItem record) {
        if (record == null) {
            return null;
        }
        boolean changed = false;
        File file = new File(record.getLocalPath());
        File tmp = new File(record.getLocalPath() + ".temp");
        if (record.getPriority() == 4 && !file.exists() && !tmp.exists()) {
            changed = true;
            record.setStatus(-1);
            record.setPriority(0);
        }

        if (changed) {
            this.getCommonRecordDao().updateInTx(new ContentItem[]{record});
        }
        return record;
    }


    /**
     * Returns every record of the current user whose status is not 4. It gives an immutable empty
     * list when there is no account, and null when the query throws, so callers must handle both.
     */
    public List<ContentItem> queryUnfinishedRecords() {
        QueryBuilder<ContentItem> queryBuilder = this.getCommonRecordDao().queryBuilder();
        Account account = this.getAccountService().getCurrentAccount();
        if (account == null) {
            return Collections.emptyList();
        }
        UserInfo userInfo = account.getUserInfo();
        // The account is read directly here instead of through getCurrentUser.
        queryBuilder.join(DownloadBean.class, DownloadBeanDao.Properties.resourceId).where(DownloadBeanDao.Properties.userId.eq(userInfo.uid), new WhereCondition[]{DownloadBeanDao.Properties.enterpriseId.eq(userInfo.enterpriseId)});

        List<ContentItem> list = null;
        try {
            // Unlike the other queries, status is passed to notEq() here rather than eq().
            List<ContentItem> resourceItems = queryBuilder.where(CommonDownLoadRecordDao.Properties.Status.notEq(4)).list();
            list = resourceItems;
        } catch (Exception e) {
        }

        return list;
    }

    public ContentItem refreshRecord(ContentItem item) {
        // realContentId, contentType and mediaType must all be positive, otherwise null is returned. The
        // stored key is used if present, otherwise it is rebuilt from those three values.
        if (item.getRealContentId() <= 0 || item.getContentType() <= 0 || item.getMediaType() <= 0) {
            return null;
        }
        String key = TextUtils.isEmpty(item.getKey()) ? buildKey(item.getRealContentId(), item.getContentType(), item.getMediaType()) : item.getKey();

        // The key is the DAO's primary key, so this loads the stored row, and the method returns
        // that row, not the argument.
        ContentItem record = (ContentItem) this.getCommonRecordDao().load(key);
        if (record == null) {
            return null;
        }

        File file = new File(record.getLocalPath());
        File tmp = new File(record.getLocalPath() + ".temp");
        boolean changed = false;
        if (record.getPriority() == 4 && !file.exists() && !tmp.exists()) {
            changed = true;
            record.setStatus(-1);
            record.setPriority(0);
        }

        if (changed) {
            // Uses a single-row update, where the other reset paths use updateInTx.
            this.getCommonRecordDao().update(record);
        }

        return record;
    }

    /**
     * Joins the three values with "+": buildKey(5, 10, 22) gives "5+10+22". The separators keep
     * (12, 3, 4) as "12+3+4" and (1, 23, 4) as "1+23+4" apart, where plain concatenation would
     * give "1234" for both.
     */
    public static final String buildKey(long contentId, int contentType, int mediaType) {
        StringBuilder sb = new StringBuilder();
        sb.append(contentId);
        sb.append("+");
        sb.append(contentType);
        sb.append("+");
        sb.append(mediaType);

        return sb.toString();
    }

    // Registered URLs keep the id they were registered with; others get the default generated id.
    public static void initDownloader() {
        // Installs the id generator and connection creator on the library, and commit() applies
        // them. Registered URLs are looked up each time an id is generated, so a URL registered
        // after setup still gets its registered id.
        FileDownloader.setupOnApplicationOnCreate(com.ximalaya.kidknowledge.app.MainApplication.getInstance()).idGenerator(new FileDownloadHelper.IdGenerator() {
            @Override
            public int generateId(String url, String path, boolean pathAsDirectory) {
                // A URL registered through registerUrl gets the id it was registered with. Any
                // other URL gets a hash of the URL and path. The "@dir" suffix keeps a directory
                // path and a file path with the same text from sharing an id.
                if (urlToId != null && urlToId.size() > 0) {
                    if (urlToId.containsKey(url)) {
                        return urlToId.get(url);
                    }
                }
                if (pathAsDirectory) {
                    return FileDownloadUtils.md5(FileDownloadUtils.formatString("%sp%s@dir", url, path)).hashCode();
                } else {
                    return FileDownloadUtils.md5(FileDownloadUtils.formatString("%sp%s", url, path)).hashCode();
                }
            }

            @Override
            public int transOldId(int id, String url, String path, boolean pathAsDirectory) {
                return 0;
            }
        }).connectionCreator(DownloadManager2::connect).commit();
    }


    /**
     * idToUrl and urlToId are kept as inverses. Registering the same pair again changes nothing.
     * Registering a new url for a known id drops the old url from urlToId, so the old URL falls
     * back to the default id.
     */
    static void registerUrl(int id, String url) {
        if (idToUrl.containsKey(id)) {
            String origin = idToUrl.get(id);
            if (origin.equals(url)) {
                return;
            } else {
                // For example, after registerUrl(100, "u1") and then registerUrl(100, "u2"),
                // urlToId holds only u2 to 100, and idToUrl maps 100 to u2.
                urlToId.remove(origin);
                urlToId.put(url, id);
                idToUrl.remove(id);
                idToUrl.put(id, url);
            }
        } else {
            idToUrl.put(id, url);
            urlToId.put(url, id);
        }
    }

    /**
     * Variables here are named after what the getters are used for: getMediaType() is read as
     * mediaType and getContentType() as contentType. contentType 10 is valid only with mediaType
     * 22, 23 or 24. contentType 12 and 13 are valid with any mediaType. Any other contentType
     * makes createDownloadTask return null.
     */
    private boolean isValidRecord(ContentItem item) {
        if (item == null) {
            return false;
        }

        int mediaType = item.getMediaType();
        int contentType = item.getContentType();
        boolean failed = false;
        switch (contentType) {
            case 10:
                switch (mediaType) {
                    case 22:
                    case 23:
                    case 24:
                        break;
                    default:
                        failed = true;
                }
                break;
            case 12:
            case 13:
                break;
            default:
                failed = true;
                break;
        }
        if (failed) {
            return false;
        }

        return true;
    }

    /**
     * Returns null for any item that isValidRecord rejects. Otherwise it saves the record, saves a
     * MessageRecord, registers the URL and returns a wrapper, whether or not a task for the key
     * already exists.
     */
    public DownloadManager2.DownloadTaskWrapper createDownloadTask(ContentItem item) {
        if (!this.isValidRecord(item)) {
            return null;
        }

        long id = item.getRealContentId();
        int type = item.getContentType();
        int kind = item.getMediaType();
        String key = buildKey(id, type, kind);
        // An existing stored row is reused, so fields not copied below, such as progress, priority
        // and status, keep their stored values.
        ContentItem itemRecord = (ContentItem) this.getCommonRecordDao().load(key);
        if (itemRecord == null) {
            itemRecord = new ContentItem();
        }


        itemRecord.setKey(key);
        itemRecord.setRealContentId(id);
        itemRecord.setContentType(type);
        itemRecord.setMediaType(kind);

        itemRecord.setAuthor(item.getAuthor());
        itemRecord.setTitle(item.getTitle());
        itemRecord.setCover(item.getCover());
        itemRecord.setIntro(item.getIntro());
        itemRecord.setDuration(item.getDuration());
        itemRecord.setLecturer(item.getLecturer());
        itemRecord.setGroupContentId(item.getGroupContentId());

        itemRecord.setTotalSize(item.getTotalSize());
        itemRecord.setLabel(item.getLabel());
        itemRecord.setToken(item.getToken());
        itemRecord.setPayload(item.getPayload());

        itemRecord.setSpeed(item.getSpeed());
        itemRecord.setMaxPlayLoc(item.getMaxPlayLoc());
        itemRecord.setAntiCheat(item.isAntiCheat());
        itemRecord.setIndex(item.getIndex());

        ResourceManager resourceManager = ResourceManager.getInstance();
        // Each call saves a new MessageRecord built from the key, type, media type, content id,
        // label and token, even when a task for this key is already running.
        MessageRecord msg = new MessageRecord();
        msg.setSenderName(key);
        msg.setStatus(type);
        msg.setKind(kind);
        msg.setSentAt(id);

        msg.setTitle(itemRecord.getLabel());
        msg.setUrl(itemRecord.getToken());
        msg.setUnreadCount(1);

        resourceManager.saveResource(msg);

        String url = item.getDownloadUrl();
        itemRecord.setDownloadUrl(url);

        // The download id is the hash of the key built from realContentId, contentType and mediaType. For
        // example, 5, 10 and 22 give the key "5+10+22", and that string's hashCode() is the id.
        // DownloadBatch.addRecords looks up an existing handle by the same hash, so both places
        // must derive the id the same way.
        int downloadId = key.hashCode();
        // A fresh record's progress of zero is replaced with the download id, for example the hash
        // of "5+10+22". A non-zero stored progress is left alone.
        if (itemRecord.getProgress() == 0) {
            itemRecord.setProgress(downloadId);
        }

        if (!TextUtils.isEmpty(url)) {
            // This maps the URL from getDownloadUrl() to the key-derived id. The id generator
            // installed by initDownloader then returns this id for that URL instead of its own.
            // The URL is registered only when it is non-empty.
            registerUrl(downloadId, url);
        }

        // hashCode can be negative, so the name can contain a minus sign, for example
        // "resource-12345" under the download directory.
        String localPath = getDownloadDir() + "resource" + downloadId;
        itemRecord.setLocalPath(localPath);


        BaseDownloadTask.IRunningTask handle = null;

        // Returns the task already in the library's list under this id, or null when there is
        // none.
        handle = FileDownloadList.getImpl().get(downloadId);

        File file = new File(localPath);
        // A file already at the path marks the record with priority 100 and status 4. This happens
        // before the record is saved below, so the stored row reflects the file on disk.
        if (file.exists()) {
            itemRecord.setPriority(100);
            itemRecord.setStatus(4);
        }

        // insertOrReplace replaces any row with the same key, so repeated calls keep one row per
        // key.
        this.getCommonRecordDao().insertOrReplace(itemRecord);
        DownloadManager2.DownloadTaskWrapper taskWrapper = null;
        // With no task in the list under this id, the wrapper is built from the saved record.
        if (handle == null) {
            taskWrapper = this.downloadService.createTaskWrapper(itemRecord);
        } else {
            BaseDownloadTask task = handle.getOrigin();
            if (task.isUsing()) {
                // An existing task whose status is -3, -2 or zero or above is reused through its
                // handle. Any other negative value pauses the task first, and the wrapper is
                // then rebuilt from the stored record.
                switch (task.getStatus()) {
                    case FileDownloadStatus.completed:
                    case FileDownloadStatus.paused:
                        taskWrapper = this.downloadService.createTaskWrapper(handle.getOrigin());
                        break;
                    default:
                        if (task.getStatus() >= 0) {
                            taskWrapper = this.downloadService.createTaskWrapper(handle.getOrigin());
                        } else {
                            task.pause();
                            taskWrapper = this.downloadService.createTaskWrapper(itemRecord);
                        }
                }
            } else {
                // A task that is not in use is wrapped as it is, whatever its status.
                taskWrapper = this.downloadService.createTaskWrapper(handle.getOrigin());
            }
        }


        return taskWrapper;
    }

    /**
     * The batch constructor adds the items at once, so creating a batch already saves records and
     * creates or wraps their tasks.
     */
    public DownloadRecordManager.DownloadBatch createBatch(ContentItem... items) {
        return new DownloadRecordManager.DownloadBatch(this, items);
    }

    /**
     * Returns null when there is no user, even for a non-null query. The conditions use
     * DownloadBeanDao properties, so they fit a query over DownloadBean.
     */
    @Nullable
    public <T> QueryBuilder<T> applyUserFilter(QueryBuilder<T> query) {
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) {
            return null;
        }

        if (query != null) {
            query.where(DownloadBeanDao.Properties.userId.eq(userInfo.uid))
                    .where(DownloadBeanDao.Properties.enterpriseId.eq(userInfo.enterpriseId));
        }

        return query;
    }

    /**
     * Computed once and cached in the static field. The trailing slash lets callers append
     * "resource" plus an id to get a file inside the directory.
     */
    private static final String getDownloadDir() {
        if (!TextUtils.isEmpty(DownloadRecordManager.downloadDir)) {
            return DownloadRecordManager.downloadDir;
        }

        // If getExternalFilesDir returns null, File treats the parent as absent and the path
        // becomes just "filedownloader".
        File root = new File(MainApplication.getInstance().getExternalFilesDir(null), "filedownloader");
        if (root.toString().endsWith("/")) {
            DownloadRecordManager.downloadDir = root.toString();
        } else {
            DownloadRecordManager.downloadDir = root.toString() + "/";
        }

        return DownloadRecordManager.downloadDir;
    }


    /**
     * Wraps a set of records as tasks and applies one listener and one action to all of them.
     */
    public static class DownloadBatch {

        /**
         * Holds only the items given to the constructor; records added later through addRecords
         * appear only in tasksByKey.
         */
        ContentItem[] records;
        /**
         * A TreeMap sorts by key string, so start, pause and delete walk the tasks in key order,
         * not in the order the items were given.
         */
        Map<String, DownloadManager2.DownloadTaskWrapper> tasksByKey;
        DownloadRecordManager owner;
        private DownloadListenerAdapter listener;

        /**
         * items must not be null; a call with no varargs passes an empty array and adds nothing.
         */
        DownloadBatch(DownloadRecordManager manager, ContentItem... items) {
            this.records = items;
            this.owner = manager;
            this.tasksByKey = new TreeMap<>();
            if (items.length > 0) {
                this.addRecords(manager, items);
            }

        }

        /**
         * Resolves each record's key the same way as createDownloadTask and stores one wrapper per
         * key, so a record repeated in the input replaces the earlier wrapper.
         */
        public void addRecords(DownloadRecordManager manager, ContentItem... records) {
            if (records == null || records.length == 0) {
                return;
            }

            for (ContentItem record : records) {
                String key = record.getKey();
                if (TextUtils.isEmpty(key)) {
                    key = DownloadRecordManager.buildKey(record.getRealContentId(), record.getContentType(), record.getMediaType());
                }

                int hash = key.hashCode();
                // A key whose hash is zero is skipped and gets no wrapper, so getTask returns null
                // for it.
                if (hash == 0) {
                    continue;
                }
                BaseDownloadTask.IRunningTask handle = FileDownloadList.getImpl().get(hash);
                // The lock is on the class, so task creation is serialized across all batches, not
                // just within this one.
                synchronized (DownloadRecordManager.DownloadBatch.class) {
                    DownloadManager2.DownloadTaskWrapper task = null;

                    if (handle != null) {
                        // Wrapping an existing task skips createDownloadTask, so the record is not
                        // re-saved and its URL is not registered again.
                        task = manager.getDownloadService().createTaskWrapper(handle.getOrigin());
                    } else {
                        task = this.owner.createDownloadTask(record);
                    }


                    // createDownloadTask returns null for records isValidRecord rejects; those
                    // leave no entry in tasksByKey.
                    if (task != null) {
                        if (listener != null) {
                            task.setListener(listener);
                        }
                        this.tasksByKey.put(key, task);
                    }
                }
            }
        }


        /**
         * Applies the listener to every wrapper already held and keeps it, so addRecords hands it
         * to wrappers added later.
         */
        public void setListener(DownloadListenerAdapter listener) {
            this.listener = listener;
            if (this.tasksByKey.size() > 0) {
                for (Map.Entry<String, DownloadManager2.DownloadTaskWrapper> entry : tasksByKey.entrySet()) {
                    entry.getValue().setListener(listener);
                }
            }
        }

        /**
         * Resolves the key the same way addRecords does, so a record with no stored key still
         * finds its wrapper. Returns null when the key has no entry.
         */
        public DownloadManager2.DownloadTaskWrapper getTask(ContentItem record) {
            String key = record.getKey();
            if (TextUtils.isEmpty(key)) {
                key = buildKey(record.getRealContentId(), record.getContentType(), record.getMediaType());
            }

            return tasksByKey.get(key);
        }

        /**
         * Calls startTask on every held wrapper in key order; an empty batch does nothing.
         */
        public void startTasks() {
            if (this.tasksByKey.size() > 0) {
                for (Map.Entry<String, DownloadManager2.DownloadTaskWrapper> entry : this.tasksByKey.entrySet()) {
                    entry.getValue().startTask();
                }
            }
        }

        /**
         * Stops only the wrappers whose isRunning is false, passing true to stopTask; running
         * tasks keep going.
         */
        public void pauseIdleTasks() {
            if (this.tasksByKey.size() > 0) {

                List<Integer> ids = new ArrayList<>();
                for (Map.Entry<String, DownloadManager2.DownloadTaskWrapper> entry : tasksByKey.entrySet()) {
                    DownloadManager2.DownloadTaskWrapper task = entry.getValue();
                    int id = entry.getKey().hashCode();
                    ids.add(id);
                    if (!task.isRunning()) {
                        task.stopTask(true);
                    }
                }

            }
        }

        /**
         * Deletes every held task but keeps the entries in tasksByKey, so getTask still returns
         * the wrappers afterwards.
         */
        public void deleteTasks() {
            if (this.tasksByKey.size() > 0) {
                List<Integer> ids = new ArrayList<>();
                for (Map.Entry<String, DownloadManager2.DownloadTaskWrapper> entry : tasksByKey.entrySet()) {
                    int id = entry.getKey().hashCode();
                    DownloadManager2.DownloadTaskWrapper task = entry.getValue();
                    ids.add(id);
                    task.deleteTask();
                }

            }
        }
    }

}
