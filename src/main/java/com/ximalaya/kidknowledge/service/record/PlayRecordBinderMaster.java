/*
 * Records playback of books and lessons, both locally and in a separate record service that it
 * binds to over AIDL. A single background HandlerThread does the local database writes,
 * ResourceManager progress updates, remote calls and flushes. Public record calls first overwrite
 * a per-user "latest played" marker on the caller's thread, then post a message to that handler.
 * The handler does its work only while mIsBindedToService is true. The service-connection
 * callbacks and the death recipient set and clear that flag and mPlayRecordServiceStub, and after
 * a binder death the service is bound again. getInstance must run first, because it assigns the
 * static storage and account services that the other methods use.
 */
package com.ximalaya.kidknowledge.service.record;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.kidknowledge.bean.record.BookRecordEntity;
import com.ximalaya.kidknowledge.bean.record.CourseRecordEntity;
import com.ximalaya.kidknowledge.bean.record.LessonRecordEntity;
import com.ximalaya.kidknowledge.bean.record.RecordData;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.wrapper.ResponseWrapper;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.aidl.PlayRecord;
import com.ximalaya.kidknowledge.service.record2.PlaybackState;
import com.ximalaya.kidknowledge.service.record2.PlaybackSummary;
import com.ximalaya.kidknowledge.service.record2.TrackRecord;
import com.ximalaya.kidknowledge.service.resource.ResourceManager;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager;
import com.ximalaya.kidknowledge.storage.LocalStorage;
import com.ximalaya.kidknowledge.storage.dao.LessonRecord2;
import com.ximalaya.kidknowledge.storage.dao.MessageRecord;
import com.ximalaya.kidknowledge.storage.dao.ProgressRecord;
import com.ximalaya.kidknowledge.storage.dao.ResourceRecord;
import com.ximalaya.kidknowledge.storage.databases.BookDbRecordDao;
import com.ximalaya.kidknowledge.storage.databases.CourseDbRecordDao;
import com.ximalaya.kidknowledge.storage.databases.LatestPlayRecordBeanDao;
import com.ximalaya.kidknowledge.storage.databases.LessonsDbRecordDao;
import com.ximalaya.kidknowledge.storage.databases.LocalStorageResourceDao;
import com.ximalaya.kidknowledge.utils.JsonUtils;
import com.ximalaya.ting.android.clean.remote.RemoteProvider;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.account.service.AccountService;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;

import retrofit2.Response;

/**
 * Implements AccountChangeListener because the constructor registers this instance with the
 * account delegate, so onAccountChanged runs on every account switch.
 */
public class PlayRecordBinderMaster implements AccountChangeListener<Account> {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PlayRecordBinderMaster instance;
    private Context mContext;
    private MyServiceConnection mConnection;
    /**
     * Set while a bind attempt is pending or live, so connectToRecordService starts only one bind.
     * Disconnect and binder death clear it so a new bind can start.
     */
    private boolean mIsStartService = false;
    /**
     * Gate read by the handler on every message. Set by onServiceConnected and by the bind thread
     * after the latch opens. Cleared on disconnect or binder death.
     */
    private boolean mIsBindedToService = false;
    /**
     * Delay in milliseconds (1000) between forwarding a record to the service and the delayed
     * flush that follows it.
     */
    public static final long FLUSH_GAP_TIME = 1 * 1000;
    /**
     * Action of the local broadcast sent when the signed-in account changes.
     */
    public static final String CLEAN_CACHE = "clean-cache-when-account-changed";
    /**
     * Created by the bind thread just before bindService, and counted down by onServiceConnected.
     */
    private CountDownLatch mCountDownLatch;
    /**
     * Remote proxy; null until the first connection and set to null again when the binder dies.
     */
    private PlayRecord mPlayRecordServiceStub;
    private HandlerThread mDataToRecordProcessThread;
    private Handler mHandler;
    /**
     * Static fields that getInstance assigns after construction, not the constructor; the handler
     * and the record methods read them.
     */
    private static LocalStorage mStorageService;
    private static AccountService<Account> mAccountService;
    private ResourceManager mResourceManager;
    private AccountDelegate mAccountServiceProxy = null;

    /**
     * Stores the application context, so the singleton never holds a shorter-lived context.
     * Binding starts before the handler exists, but handleMessage drops messages until the bind
     * completes.
     */
    private PlayRecordBinderMaster(Context context) {
        mContext = context.getApplicationContext();
        connectToRecordService();
        mDataToRecordProcessThread = new HandlerThread("recordDataToRecordProcess-thread");
        mDataToRecordProcessThread.start();
        mHandler = new SendDataToRecordProcessHandler(mDataToRecordProcessThread.getLooper());
        mResourceManager = ResourceManager.getInstance();
        mAccountServiceProxy = (AccountDelegate) MainApplication.getInstance().getService("account");
        mAccountServiceProxy.addAccountListener(this);
    }

    /**
     * The context is used only when an instance is actually created. The two services are fetched
     * again whenever a caller finds instance null, for example after destroy.
     */
    public static PlayRecordBinderMaster getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayRecordBinderMaster.class) {
                if (instance == null) {
                    instance = new PlayRecordBinderMaster(context);
                }
            }

            mStorageService = (LocalStorage) MainApplication.getInstance().getService(ServiceKeys.storageKey);
            mAccountService = (AccountService<Account>) MainApplication.getInstance().getService(ServiceKeys.accountKey);
        }

        return instance;
    }

    /**
     * Binds from a separate thread that blocks on the latch, so the caller never waits for the
     * service. The await has no timeout, so that thread waits until onServiceConnected counts down
     * or the wait is interrupted.
     */
    private void connectToRecordService() {
        if (!mIsStartService) {
            mIsStartService = true;
            mConnection = new MyServiceConnection();
            Thread th = new Thread("playRecordService-start") {
                @Override
                public void run() {
                    Intent serviceIntent = new Intent(mContext, PlayRecordService.class);
                    // The latch is created before bindService. The connection callback comes later
                    // on the main thread, so by then it finds the latch non-null and releases the
                    // waiting thread.
                    mCountDownLatch = new CountDownLatch(1);
                    mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

                    try {
                        mCountDownLatch.await();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after countDown, or after await throws; in both cases the flag is
                    // raised.
                    mIsBindedToService = true;
                }
            };
            th.start();
        }
    }


    class MyServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // asInterface wraps the raw binder in a PlayRecord proxy that the handler and
            // addStudyCount call into.
            mPlayRecordServiceStub = PlayRecord.Stub.asInterface(iBinder);
            mIsBindedToService = true;
            try {
                // Links mDeathRecipient so that the service process dying triggers a rebind. If
                // the binder is already dead, the exception is only logged.
                mPlayRecordServiceStub.asBinder().linkToDeath(mDeathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (mCountDownLatch != null) {
                mCountDownLatch.countDown();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears both flags but keeps the stub. Handler work then pauses until a connection
            // comes back, and connectToRecordService is free to bind again.
            mIsBindedToService = false;
            mIsStartService = false;
        }
    }

    /**
     * Unlinks itself, drops the stub and clears both flags, then unbinds (an
     * IllegalArgumentException for a connection that is not registered is only logged). It clears
     * mIsStartService before calling connectToRecordService, because that method does nothing
     * while the flag is set.
     */
    private IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            mPlayRecordServiceStub.asBinder().unlinkToDeath(mDeathRecipient, 0);
            mPlayRecordServiceStub = null;

            mIsBindedToService = false;
            mIsStartService = false;
            try {
                mContext.unbindService(mConnection);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            connectToRecordService();
        }
    };

    /**
     * If either account is null, it goes straight to the broadcast. Login and logout also reach
     * it. Two signed-out states return early. Two users with the same uid and enterpriseId return
     * early. Example: uid 5 / enterprise 1 to uid 5 / enterprise 2 differs, so the caches are
     * cleared.
     */
    @Override
    public void onAccountChanged(Account oldAccount, Account newAccount) {
        // 登录 退出账号
        if (oldAccount != null && newAccount != null) {
            UserInfo oldUserInfo = oldAccount.getUserInfo();
            UserInfo newUserInfo = newAccount.getUserInfo();

            // The empty first branch exists so that login and logout fall through to the cache
            // clearing below.
            if ((oldUserInfo == null && newUserInfo != null) || (oldUserInfo != null && newUserInfo == null)) {
                // 登录/注销
            } else if (oldUserInfo == null) {
                // 登录前后都是未登录状态
                return;
            } else if (oldUserInfo.uid == newUserInfo.uid && oldUserInfo.enterpriseId == newUserInfo.enterpriseId) {
                // 账号未改变
                return;
            }
        }

        // 账号改变
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
        // Receivers registered for CLEAN_CACHE through LocalBroadcastManager get this within the
        // app process only.
        Intent intent = new Intent();
        intent.setAction(CLEAN_CACHE);
        manager.sendBroadcast(intent);

        // Clearing the shared local store happens synchronously on whatever thread delivered the
        // account change.
        RemoteProvider.getLocalStore().clearAll();
    }

    /**
     * Runs on mDataToRecordProcessThread, so messages are handled one at a time in posting order.
     * arg1 equal to 1 means "forward to the service and flush". arg2 is the remaining retry count
     * for RECORD_FLUSH.
     */
    class SendDataToRecordProcessHandler extends Handler {
        final static int RECORD_FLUSH = 15;
        final static int RECORD_DELAY_FLUSH = 16;
        final static int RECORD_BOOK = 10;
        final static int RECORD_LESSON = 11;
        final static int MSG_DIRECT_UPLOAD_WEIKE = 17;

        SendDataToRecordProcessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While unbound, every message except RECORD_FLUSH is discarded, including the local
            // database writes of book and lesson records.
            if (mIsBindedToService) {
                try {
                    switch (msg.what) {
                        case RECORD_BOOK:
                            // Copies the book entity field by field into a ResourceRecord.
                            // insertOrReplace overwrites any stored row with the same key.
                            BookRecordEntity bookRecord = (BookRecordEntity) msg.obj;
                            BookDbRecordDao bookRecordDao = (BookDbRecordDao) mStorageService.getDao(ResourceRecord.class);
                            ResourceRecord record = new ResourceRecord();
                            record.setBookId(bookRecord.bookId);
                            record.setTitle(bookRecord.title);
                            record.setSubTitle(bookRecord.subTitle);
                            record.setCover(bookRecord.cover);
                            record.setBigCover(bookRecord.bigCover);
                            record.setMidCover(bookRecord.midCover);
                            record.setSmallCover(bookRecord.smallCover);
                            record.setAuthor(bookRecord.author);
                            record.setLecturer(bookRecord.lecturer);
                            record.setDuration(bookRecord.duration);
                            record.setLastPlayLoc(bookRecord.lastPlayLoc);
                            record.setProgress(bookRecord.progress);
                            record.setRecordTime(bookRecord.recordTime);
                            record.setPlayUrlAac64(bookRecord.playUrlAac64);
                            record.setPlayUrlAac24(bookRecord.playUrlAac24);
                            bookRecordDao.insertOrReplace(record);

                            // Saves the position and duration to ResourceManager on top of the DAO
                            // row.
                            mResourceManager.saveBookProgress(bookRecord.bookId, bookRecord.lastPlayLoc, bookRecord.duration);

                            if (msg.arg1 == 1) {    //只有 监听到上报服务器 的操作才 认定为进行了“进度上报” 的操作
                                // Records arrive here only with arg1 set to 1 from recordBook. The
                                // remote call is followed by a delayed flush 1000 ms later.
                                mPlayRecordServiceStub.recordBook(bookRecord);
                                flushDelay(FLUSH_GAP_TIME);
                            }
                            return;
                        case RECORD_LESSON:
                            // obj is the Pair built by the private recordLesson: first is the
                            // course id, second is the lesson entity.
                            Pair<Long, LessonRecordEntity> lessonRecord = (Pair) msg.obj;
                            // Lesson progress is stored in ResourceManager before the
                            // LessonRecord2 row is replaced.
                            mResourceManager.saveLessonProgress(lessonRecord.second.lessonId, lessonRecord.first, lessonRecord.second.lastLoc, lessonRecord.second.duration);

                            LessonsDbRecordDao lessonsRecordDao = (LessonsDbRecordDao) mStorageService.getDao(LessonRecord2.class);
                            LessonRecord2 lesson = new LessonRecord2();
                            lesson.setLessonId(lessonRecord.second.lessonId);
                            lesson.setCourseId(lessonRecord.second.courseId);
                            lesson.setTitle(lessonRecord.second.title);
                            lesson.setCover(lessonRecord.second.cover);
                            lesson.setDuration(lessonRecord.second.duration);
                            lesson.setUpdateTime(lessonRecord.second.updateTime);
                            lesson.setLastLoc(lessonRecord.second.lastLoc);
                            lesson.setProgress(lessonRecord.second.progress);
                            lesson.setRecordTime(lessonRecord.second.recordTime);
                            lessonsRecordDao.insertOrReplace(lesson);

                            // May block this thread on a network request when the course has no
                            // playback summary yet.
                            recordCourseRecord(lessonRecord.first);

                            if (msg.arg1 == 1) {
                                mPlayRecordServiceStub.recordLesson(lessonRecord.first, lessonRecord.second);
                                flushDelay(FLUSH_GAP_TIME);
                            }
                            return;
                        // Immediate remote flush. It is reached from flush(), from a delayed
                        // flush, or from a retry.
                        case RECORD_FLUSH:
                            mPlayRecordServiceStub.flush();
                            return;
                        case RECORD_DELAY_FLUSH:
                            // Each record posts its own delayed flush. Example: records at 0 s and
                            // 0.5 s queue flushes for 1.0 s and 1.5 s. At 1.0 s the later one is
                            // removed and a single RECORD_FLUSH is queued.
                            removeMessages(RECORD_FLUSH);           //不管是存储成功还是失败，都先在handler清掉消息
                            removeMessages(RECORD_DELAY_FLUSH);
                            // This does not flush directly; it queues RECORD_FLUSH with three
                            // retries, behind any messages already waiting.
                            flush();
                            return;
                        case MSG_DIRECT_UPLOAD_WEIKE:
                            // Messages whose obj is not a RecordData are ignored.
                            RecordData recordData = getUploadLessonMsg(msg);
                            if (recordData != null) {
                                mPlayRecordServiceStub.uploadWeikeRecord(recordData);
                            }
                            return;
                        default:
                            return;
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (msg.what == RECORD_FLUSH) {
                    // The post-decrement gives exactly three resends for arg2 = 3: values 2, 1 and
                    // 0 are reposted one second apart, and a message arriving with 0 stops the
                    // chain.
                    if (msg.arg2-- > 0) {
                        // A fresh message is needed because the current one is recycled once
                        // handleMessage returns.
                        Message delayMsg = obtainMessage();
                        delayMsg.arg2 = msg.arg2;
                        delayMsg.what = msg.what;
                        sendMessageDelayed(delayMsg, 1000);
                    }
                }
            }

        }

        /**
         * 在这之前记录一份小专辑的播放记录 PlaybackSummary
         */
        private void recordCourseRecord(long courseId) {
            // totalCount stays 0 unless a course bean is read. save becomes false when a summary
            // already exists or when the server body has no data.
            int totalCount = 0;
            boolean save = true;

            // A course that already has a playback summary skips the fetch and the progress save;
            // only its time is updated.
            List<PlaybackSummary> list = mResourceManager.queryCourseRecords(new Long[]{courseId});
            if (list == null || list.size() == 0) {
                // Sits outside the try, so an exception here reaches handleMessage's catch and the
                // lesson's remote forward is skipped.
                QxtRetrofitManager retrofitManager = Objects.requireNonNull(QxtRetrofitManager.Companion.getInstance());
                try {
                    // blockingLast holds this handler thread until the request observable
                    // completes or fails.
                    Response response = ((ResponseWrapper) retrofitManager.getServerApi().getCourseDetailV2(courseId).blockingLast()).getResponse();
                    // A non-200 reply falls back to course JSON cached locally under the key that
                    // DownloadRecordManager.buildKey returns.
                    if (response.code() == 200) {
                        CourseDetailBean courseDetailBean = (CourseDetailBean) response.body();
                        if (courseDetailBean != null && courseDetailBean.data != null) {
                            CourseBean courseBean = courseDetailBean.data;
                            ProgressRecord record = new ProgressRecord();
                            record.setCourseId(courseBean.courseId);
                            record.setTitle(courseBean.title);
                            record.setCover(courseBean.cover);
                            record.setLecturer(courseBean.lecturer);
                            record.setUpdateTime(courseBean.latestUpdateTime);
                            record.setProgress(courseBean.progress);
                            record.setRecordTime(System.currentTimeMillis());
                            record.setTotalCount(courseBean.totalCount);
                            totalCount = courseBean.totalCount;
                            record.setUpdateCount(courseBean.updateCount);
                            CourseDbRecordDao courseRecordDao = (CourseDbRecordDao) mStorageService.getDao(ProgressRecord.class);
                            courseRecordDao.insertOrReplace(record);
                        } else {
                            save = false;
                        }
                    } else {
                        // The cached record's url field holds the course JSON that Gson parses
                        // into a CourseBean.
                        MessageRecord messageRecord = ((LocalStorageResourceDao) mStorageService.getDao(MessageRecord.class)).load(DownloadRecordManager.buildKey(courseId, 13, 22));
                        CourseBean courseBean = JsonUtils.JsonHelper.getGson().fromJson(messageRecord.getUrl(), CourseBean.class);
                        ProgressRecord record = new ProgressRecord();
                        record.setCourseId(courseBean.courseId);
                        record.setTitle(courseBean.title);
                        record.setCover(courseBean.cover);
                        record.setLecturer(courseBean.lecturer);
                        record.setUpdateTime(courseBean.latestUpdateTime);
                        record.setProgress(courseBean.progress);
                        record.setRecordTime(System.currentTimeMillis());
                        record.setTotalCount(courseBean.totalCount);
                        totalCount = courseBean.totalCount;
                        record.setUpdateCount(courseBean.updateCount);
                        CourseDbRecordDao courseRecordDao = (CourseDbRecordDao) mStorageService.getDao(ProgressRecord.class);
                        courseRecordDao.insertOrReplace(record);
                    }

                } catch (Exception e) {
                    // A failed request or failed fallback lands here and tries the same cached
                    // lookup. If this throws too, the exception goes up to handleMessage's catch.
                    MessageRecord messageRecord = ((LocalStorageResourceDao) mStorageService.getDao(MessageRecord.class)).load(DownloadRecordManager.buildKey(courseId, 13, 22));
                    CourseBean courseBean = JsonUtils.JsonHelper.getGson().fromJson(messageRecord.getUrl(), CourseBean.class);
                    ProgressRecord record = new ProgressRecord();
                    record.setCourseId(courseBean.courseId);
                    record.setTitle(courseBean.title);
                    record.setCover(courseBean.cover);
                    record.setLecturer(courseBean.lecturer);
                    record.setUpdateTime(courseBean.latestUpdateTime);
                    record.setProgress(courseBean.progress);
                    record.setRecordTime(System.currentTimeMillis());
                    record.setTotalCount(courseBean.totalCount);
                    totalCount = courseBean.totalCount;
                    record.setUpdateCount(courseBean.updateCount);
                    CourseDbRecordDao courseRecordDao = (CourseDbRecordDao) mStorageService.getDao(ProgressRecord.class);
                    courseRecordDao.insertOrReplace(record);
                }
            } else {
                save = false;
            }

            // Inside this branch the list is null or empty, because a non-empty list sets save to
            // false.
            if (save) {
                if (list != null && list.size() != 0) {
                    mResourceManager.saveCourseProgress(courseId, mResourceManager.countLessonRecords(), totalCount, false);
                } else {
                    // A newly added course starts with one learned lesson, and its total comes
                    // from the bean read above.
                    mResourceManager.saveCourseProgress(courseId, 1, totalCount, false);
                }
            }
            // Runs on every path, including courses that already have summaries, so the course's
            // recency is always bumped.
            mResourceManager.updateCourseTime(courseId);
        }
    }

    @Nullable
    private static RecordData getUploadLessonMsg(@NonNull Message msg) {
        Objects.requireNonNull(msg);
        if (msg.obj instanceof RecordData) {
            return ((RecordData)msg.obj);
        }

        return null;
    }

    /**
     * Enqueues on the handler's own looper, so uploads are ordered with book and lesson records.
     */
    private static void sendUploadWeikeMsg(@NonNull Handler handler, @NonNull RecordData data) {
        Objects.requireNonNull(handler);
        Objects.requireNonNull(data);
        handler.obtainMessage(SendDataToRecordProcessHandler.MSG_DIRECT_UPLOAD_WEIKE, data).sendToTarget();
    }

    /**
     * Goes through the same queue, so it runs after records that were posted earlier. If unbound,
     * it retries as traced in the handler.
     */
    public void flush() {
        Message msg = mHandler.obtainMessage();
        msg.what = SendDataToRecordProcessHandler.RECORD_FLUSH;
        msg.arg2 = 3;       //这里增加3次失败重试机会
        mHandler.sendMessage(msg);
    }

    /**
     * The delayed message is handled by the RECORD_DELAY_FLUSH case, which removes its duplicates
     * before queueing a real flush.
     */
    public void flushDelay(long delay) {
        Message msg = mHandler.obtainMessage();
        msg.what = SendDataToRecordProcessHandler.RECORD_DELAY_FLUSH;
        mHandler.sendMessageDelayed(msg, delay);
    }

    //上传播放记录
    public void recordBook(BookRecordEntity bookEntity) {
        // Writes the latest-played marker synchronously, keyed by user and enterprise id. Ids 42
        // and 7 give key "42+7". There is one marker per user, so each book or lesson call
        // overwrites the previous one.
        LatestPlayRecordBeanDao recorderRecordDao = (LatestPlayRecordBeanDao) mStorageService.getDao(TrackRecord.class);
        Pair<Long, Long> currentUserIds = mResourceManager.getCurrentUserIds();
        TrackRecord latestRecord = new TrackRecord();
        // Without current user ids, nothing is stored and no message is posted.
        if (currentUserIds == null) {
            return;
        }
        latestRecord.setId(currentUserIds.first + "+" + currentUserIds.second);
        latestRecord.setResourceType("book");
        latestRecord.setResourceId(bookEntity.bookId);
        latestRecord.setUserId(currentUserIds.first);
        latestRecord.setEnterpriseId(currentUserIds.second);
        latestRecord.setResourceTitle(bookEntity.title);
        recorderRecordDao.insertOrReplace(latestRecord);

        // The signed-in enterprise id is copied onto the entity before it crosses to the handler
        // thread.
        UserInfo userInfo = mAccountService.getAccount().getUserInfo();
        if (userInfo != null) {
            if (bookEntity != null)
                bookEntity.enterpriseId = userInfo.enterpriseId;
        }
        // The public path always requests forwarding and flushing (arg1 = 1).
        recordBook(bookEntity, true);
    }

    /**
     * arg1 is 1 to forward and flush, 2 for local storage only.
     */
    private void recordBook(BookRecordEntity entity, boolean shouldFlush) {
        Message msg = mHandler.obtainMessage();
        msg.what = SendDataToRecordProcessHandler.RECORD_BOOK;
        msg.obj = entity;
        msg.arg1 = shouldFlush ? 1 : 2;
        mHandler.sendMessage(msg);
    }

    public void uploadLessonReord(@NonNull RecordData data) {
        // Rejects null on the caller's thread instead of later on the handler thread. It posts the
        // same message as uploadWeikeRecord.
        Objects.requireNonNull(data);
        sendUploadWeikeMsg(mHandler, data);
    }

    /**
     * 上报"微课"播放记录
     */
    public void uploadWeikeRecord(@NonNull RecordData data){
        Objects.requireNonNull(data);
        sendUploadWeikeMsg(mHandler, data);
    }

    /**
     * This works like recordBook, with resourceType "lesson" and parentId holding the courseId. A null
     * element in the id pair also stops it before anything is stored.
     */
    public void recordLesson(long courseId, LessonRecordEntity lessonRecord) {
        LatestPlayRecordBeanDao recorderRecordDao = (LatestPlayRecordBeanDao) mStorageService.getDao(TrackRecord.class);
        Pair<Long, Long> currentUserIds = mResourceManager.getCurrentUserIds();
        TrackRecord latestRecord = new TrackRecord();
        if (currentUserIds == null || currentUserIds.first == null || currentUserIds.second == null) {
            return;
        }
        latestRecord.setId(currentUserIds.first + "+" + currentUserIds.second);
        latestRecord.setResourceType("lesson");
        latestRecord.setResourceId(lessonRecord.lessonId);
        latestRecord.setId(currentUserIds.first + "+" + currentUserIds.second);
        latestRecord.setUserId(currentUserIds.first);
        latestRecord.setEnterpriseId(currentUserIds.second);
        latestRecord.setResourceTitle(lessonRecord.title);
        latestRecord.setParentId(courseId);
        recorderRecordDao.insertOrReplace(latestRecord);

        UserInfo userInfo = mAccountService.getAccount().getUserInfo();
        if (userInfo != null) {
            lessonRecord.enterpriseId = userInfo.enterpriseId;
        }

        // As with books, this always asks the handler to forward the lesson to the service and
        // schedule a flush.
        recordLesson(courseId, lessonRecord, true);
    }

    private void recordLesson(long courseId, LessonRecordEntity lessonRecord, boolean shouldFlush) {
        Message msg = mHandler.obtainMessage();
        msg.what = SendDataToRecordProcessHandler.RECORD_LESSON;
        msg.arg1 = shouldFlush ? 1 : 2;
        // courseId is boxed into the Pair's Long first element, which the handler passes to
        // saveLessonProgress and recordCourseRecord.
        msg.obj = new Pair<>(courseId, lessonRecord);
        mHandler.sendMessage(msg);
    }

    public void resetPlayRecord() {
        // Deletes the latest-played marker stored under the current user's key. Does nothing when
        // either id is missing.
        LatestPlayRecordBeanDao recorderRecordDao = (LatestPlayRecordBeanDao) mStorageService.getDao(TrackRecord.class);
        Pair<Long, Long> currentUserIds = mResourceManager.getCurrentUserIds();
        if (currentUserIds == null || currentUserIds.first == null || currentUserIds.second == null) {
            return;
        }
        recorderRecordDao.deleteByKey(currentUserIds.first + "+" + currentUserIds.second);
    }

    /**
     * This returns null when the ids are missing or negative, no marker exists, or resourceType is
     * neither "book" nor "lesson". The rebuilt entity carries only the ids and title.
     */
    public Pair<String, ? extends Parcelable> getLastPlayRecord() {
        LatestPlayRecordBeanDao recorderRecordDao = (LatestPlayRecordBeanDao) mStorageService.getDao(TrackRecord.class);
        Pair<Long, Long> currentUserIds = mResourceManager.getCurrentUserIds();

        if (currentUserIds != null && currentUserIds.first != null && currentUserIds.second != null
                && currentUserIds.first >= 0 && currentUserIds.second >= 0) {
            // Loads by the same "userId+enterpriseId" key that recordBook and recordLesson write.
            TrackRecord latestRecord = recorderRecordDao.load(currentUserIds.first + "+" + currentUserIds.second);
            if (latestRecord == null) {
                return null;
            } else if (latestRecord.getResourceType().equals("book")) {
                BookRecordEntity bookEntity = new BookRecordEntity();
                bookEntity.bookId = latestRecord.getResourceId();
                bookEntity.title = latestRecord.getResourceTitle();
                return new Pair<>("book", bookEntity);
            } else if (latestRecord.getResourceType().equals("lesson")) {
                LessonRecordEntity lessonEntity = new LessonRecordEntity();
                lessonEntity.courseId = latestRecord.getParentId();
                lessonEntity.lessonId = latestRecord.getResourceId();
                lessonEntity.title = latestRecord.getResourceTitle();
                return new Pair<>("lesson", lessonEntity);
            }
        }

        return null;
    }

    public boolean hasAddedCourse(long courseId) {
        // True when ResourceManager holds at least one PlaybackSummary for the course. This is the
        // same test recordCourseRecord uses to skip fetching.
        List<PlaybackSummary> list = mResourceManager.queryCourseRecords(new Long[]{courseId});
        if (list != null && list.size() != 0) {
            return true;
        }
        return false;
    }

    /**
     * objType 2 is used for lessons and 1 for books. mediaType 1 is audio and 2 is video.
     */
    public void addStudyLessonAudioCount(long lessonId) {
        addStudyCount(lessonId, 2, 1);
    }

    public void addStudyLessonVideoCount(long lessonId) {
        addStudyCount(lessonId, 2, 2);
    }

    public void addStudyBookAudioCount(long bookId) {
        addStudyCount(bookId, 1, 1);
    }

    /**
     * Copies the stub to a local first, so a binder death that sets the field to null between the
     * check and the call cannot fail here. Unlike records, this call is made synchronously on the
     * caller's thread and is skipped silently while unbound.
     */
    private void addStudyCount(long objId, int objType, int mediaType) {
        PlayRecord stub = mPlayRecordServiceStub;
        if (mIsBindedToService && stub != null) {
            try {
                stub.addStudyCount(objId, objType, mediaType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unbinds and clears the singleton, so the next getInstance builds a new instance and a new
     * bind. Unbinding when no bind is registered throws IllegalArgumentException, which is logged.
     */
    public void destroy() {
        try {
            mContext.unbindService(mConnection);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        instance = null;
    }

    @Deprecated
    public List<CourseRecordEntity> getCourseRecords(int startIndex, int pageSize) {

        return null;
    }

    public LessonRecordEntity getLesson(long lessonId) {
        // Position and progress come from ResourceManager's first PlaybackState. Course id, title,
        // cover, duration and update time come from the stored LessonRecord2 row. Returns null
        // when there is no playback state.
        List<PlaybackState> list = mResourceManager.queryLessonRecords(new long[]{lessonId});
        if (list != null && list.size() != 0) {
            PlaybackState record = list.get(0);
            LessonsDbRecordDao lessonsRecordDao = (LessonsDbRecordDao) mStorageService.getDao(LessonRecord2.class);
            LessonRecord2 entity = lessonsRecordDao.load(lessonId);
            return new LessonRecordEntity(lessonId, entity.getCourseId(), entity.getTitle(), entity.getCover(), entity.getDuration(), entity.getUpdateTime(), record.getLastLoc(), record.getProgress());
        }
        return null;
    }

}
