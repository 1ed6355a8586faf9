/*
 * Takes book and lesson playback progress from bound clients and passes it to a
 * PlayRecordSyncService. Calls on the PlayRecordImpl binder post messages to a ProcessHandler that
 * runs on one HandlerThread. The handler turns book and lesson entities into RecordData and
 * reposts them as update messages, which syncBookCourseStatusToServer sends to syncBook or
 * syncLesson. initRecordService runs from onCreate, onStartCommand, onBind and the MSG_INIT
 * message. It starts the thread, creates the handler and builds the sync service keyed by the
 * current user's uid, retrying every two seconds while that fails. onDestroy flushes the sync
 * service locally, then quits the thread.
 */
package com.ximalaya.kidknowledge.service.record;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.config.ChangeType;
import com.ximalaya.kidknowledge.bean.record.BookRecordEntity;
import com.ximalaya.kidknowledge.bean.record.LessonRecordEntity;
import com.ximalaya.kidknowledge.bean.record.RecordData;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.service.account.Account;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.cookie.ICookieSyncManager;
import com.ximalaya.kidknowledge.storage.LocalStorage;
import com.ximalaya.kidknowledge.utils.KidUtils;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.hybridview.util.FileUtils;
import com.ximalaya.ting.android.kidknowledge.account.AccountChangeListener;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.LogUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.m.b;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class NewPlayRecordService extends Service {
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Codes 10 and 11 carry raw entities and are converted into codes 12 and 13, which carry
     * RecordData and are handled identically. Code 100 uploads through syncItemNow, and code 101
     * retries initialisation.
     */
    static final int MSG_RECORDBOOK_FROM_LOCAL = 10;
    static final int MSG_RECORDLESSON_FROM_LOCAL = 11;
    static final int MSG_UPDATEBOOK_TO_SERVER = 12;
    static final int MSG_UPDATELESSON_TO_SERVER = 13;
    static final int MSG_DIRECT_UPLOAD_WEIKE_RECORD_TO_SERVER = 100;
    static final int MSG_INIT = 101;

    /**
     * Only this thread runs ProcessHandler, so every queued record is converted and synced in
     * order.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("playRcordServiceThread");
    /**
     * Assigned by initRecordService before onBind returns the binder, so recordBook and
     * recordLesson use it without a null check.
     */
    private ProcessHandler mHandler;
    LocalStorage mStorage;

    /**
     * Stays null while construction in initRecordService keeps throwing, so each user checks it
     * first.
     */
    @Nullable
    private PlayRecordSyncService mPlayRecordSyncService = null;

    private final PlayRecordImpl mPlayRecord = new PlayRecordImpl();


    private void uploadLessonRecord(@Nullable RecordData recordData) {
        Objects.requireNonNull(recordData);
        uploadLessonRecord(recordData.getLocation(), recordData.getId(), recordData.getCourseId(), recordData.getStudyTime(), recordData.getRecordTime(), recordData.getEnterpriseId());
    }

    /**
     * Unpacks the record into the six-argument overload, which uses syncItemNow. A null record
     * throws NullPointerException.
     */
    private void uploadItemRecord(@Nullable RecordData recordData) {
        Objects.requireNonNull(recordData);
        uploadItemRecord(recordData.getLocation(), recordData.getId(), recordData.getCourseId(), recordData.getStudyTime(), recordData.getRecordTime(), recordData.getEnterpriseId());
    }


    /**
     * Each method runs on the caller's thread. The record and upload methods only enqueue work,
     * while addStudyCount, deleteAllDbDataIfNeed and flush act right away.
     */
    class PlayRecordImpl extends Binder {

        public void recordBook(BookRecordEntity readItem) throws RemoteException {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_RECORDBOOK_FROM_LOCAL;
            msg.obj = readItem;
            // ProcessHandler never reads arg1.
            msg.arg1 = 0;
            mHandler.sendMessage(msg);
        }

        public void recordLesson(long courseId, LessonRecordEntity lessonItem) throws RemoteException {
            // Message.obj holds a single object, so the course id travels with the lesson in a Pair.
            Pair<Long, LessonRecordEntity> msgValue = new Pair<>(courseId, lessonItem);
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_RECORDLESSON_FROM_LOCAL;
            msg.obj = msgValue;
            msg.arg1 = 0;
            mHandler.sendMessage(msg);
        }

        /**
         * Empty body, so video lessons produce no record.
         */
        public void recordVideoLesson(LessonRecordEntity lessonItem) throws RemoteException {

        }


        /**
         * Uses the update code, not the direct path, so a record whose course id is -1 still ends
         * up in syncBook, not syncLesson.
         */
        public void uploadLessonRecord(RecordData data) {
            if (mHandler == null) {
                return;
            }
            // obtainMessage(what, obj) followed by sendToTarget is the short form of the
            // obtain/set/send steps used above.
            mHandler.obtainMessage(MSG_UPDATELESSON_TO_SERVER, data).sendToTarget();
        }

        public void uploadWeikeRecord(RecordData data) throws RemoteException {
            if (mHandler == null) {
                return;
            }
            mHandler.obtainMessage(MSG_DIRECT_UPLOAD_WEIKE_RECORD_TO_SERVER, data).sendToTarget();
        }


        /**
         * Sends all three ids as strings. The success callback ignores the response and a failure
         * only prints its stack trace, so callers get no result.
         */
        public void addStudyCount(long objId, int objType, int mediaType) throws RemoteException {
            Map<String, String> params = new HashMap<>();
            params.put("objId", String.valueOf(objId));
            params.put("objType", String.valueOf(objType));
            params.put("mediaType", String.valueOf(mediaType));
            QxtRetrofitManager.Companion.getServerApi()
                    .getApiService()
                    .addStudyCount(params)
                    .b(b.b())
                    .a(new Consumer<JsonObject>() {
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

        /**
         * Runs on the binder caller's thread, not on the record thread.
         */
        public void deleteAllDbDataIfNeed() throws RemoteException {
            deleteAllData();
        }


        /**
         * Does nothing before the sync service exists.
         */
        public void flush() throws RemoteException {
            if (mPlayRecordSyncService != null) {
                mPlayRecordSyncService.flushWithHandler();
            }
        }
    }


    /**
     * Wipes the sync data directory and leaves an empty one in its place. If the directory never
     * existed, it returns without creating it.
     */
    private void deleteAllData() {
        File syncDirectory = new File(getApplication().getFilesDir(), "syncplayrecorddata");
        if (!syncDirectory.exists()) {
            return;
        }
        FileUtils.delete(syncDirectory);

        // A fresh File is built after deletion, then the directory is recreated so later writers
        // find it.
        syncDirectory = new File(getApplication().getFilesDir(), "syncplayrecorddata");
        if (!syncDirectory.exists()) {
            syncDirectory.mkdirs();
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Initialising first makes sure mHandler exists before a client can call the returned
        // binder.
        initRecordService();
        return mPlayRecord;
    }

    // Adds a Cookie header for the request's host unless one is already present.
    static boolean syncCookieManager(HttpRequest httpRequest) {
        // Returns true at once when a Cookie header is already present. Otherwise it returns
        // whether the cookie service was reached. For example, if the service is present but has
        // no cookie for the host, no header is added and the method still returns true.
        String url = httpRequest.getUrl();
        Uri uri = Uri.parse(url);
        String cookie = null;
        boolean found = false;
        try {
            ICookieSyncManager cookieSyncManager = (ICookieSyncManager) MainApplication.getInstance().getService("cookie");
            if (cookieSyncManager != null) {
                cookie = cookieSyncManager.getCookie(uri.getHost());
                // Set only after getCookie returns, so a RemoteException leaves found false.
                found = true;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        List<Pair<String, String>> customHttpHeader;
        if (httpRequest.getHeaders() != null) {
            customHttpHeader = httpRequest.getHeaders();
        } else {
            customHttpHeader = new ArrayList<>();
        }

        if (customHttpHeader.size() > 0) {
            for (Pair<String, String> header : customHttpHeader) {
                if ("Cookie".equals(header.first)) {
                    return true;
                }
            }
        }
        if (cookie != null) {
            customHttpHeader.add(new Pair<String, String>("Cookie", cookie));
        }
        // Always stored back, so a request that had null headers now holds a list, possibly empty.
        httpRequest.setHeaders(customHttpHeader);
        return found;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initRecordService();
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // initRecordService again.
        return START_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        initRecordService();
    }

    /**
     * Synchronized because it is entered both from lifecycle callbacks on the main thread and from
     * MSG_INIT on the record thread. Each step is guarded, so repeated calls only finish what is
     * still missing.
     */
    private synchronized void initRecordService() {
        if (!mHandlerThread.isAlive()) {
            mHandlerThread.start();
        }
        if (mHandler == null) {
            // getLooper blocks until the started thread has prepared its looper.
            mHandler = new ProcessHandler(mHandlerThread.getLooper());
            mStorage = (LocalStorage) MainApplication.getInstance().getService("storage");
        }

        if (mPlayRecordSyncService == null) {
            // Stays -1 when there is no account service, account or user, giving the cache key
            // "user-1".
            long uid = -1;
            try {
                AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
                if (accountDelegate != null) {
                    Account account = accountDelegate.getAccount();
                    if (account != null) {
                        UserInfo mUser = account.getUserInfo();
                        if (mUser != null) {
                            uid = mUser.uid;
                        }
                    }
                }
                // The cache key is "user" plus the uid, so uid 42 gives "user42".
                mPlayRecordSyncService = new PlayRecordSyncService(this.getApplicationContext(), "", 6, 60, 60 * 1000, "user" + uid);
                if (accountDelegate != null) {
                    // Registered only after the sync service is built, so a failed attempt that is
                    // retried does not leave a listener behind.
                    accountDelegate.addAccountChangeListener(new AccountChangeListener<Account>() {
                        @Override
                        public void onAccountChanged(Account oldAccount, Account newAccount) {
                            // A null new account or a logout flushes pending records locally and
                            // keeps the current cache directory.
                            if (newAccount == null || !newAccount.isLogin()) {
                                mPlayRecordSyncService.localFlushSync();
                            } else {
                                if (KidUtils.compareAccounts(oldAccount, newAccount) == ChangeType.ACCOUNT_CHANGE) {
                                    UserInfo mUser = newAccount.getUserInfo();
                                    // Switches to the new user's uid string, without the "user"
                                    // prefix used at construction.
                                    mPlayRecordSyncService.changeCacheDir("" + mUser.uid);
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Retry initialisation later while the sync service could not be created.
        if (mPlayRecordSyncService == null) {
            // Removing first keeps at most one retry queued, however often this runs.
            mHandler.removeMessages(MSG_INIT);
            mHandler.sendEmptyMessageDelayed(MSG_INIT, 2000);
        } else {
            mHandler.removeMessages(MSG_INIT);
        }
    }


    private class ProcessHandler extends Handler {

        ProcessHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORDBOOK_FROM_LOCAL: {
                    BookRecordEntity item = (BookRecordEntity) msg.obj;
                    recordBookInfo(item);
                    break;
                }
                case MSG_RECORDLESSON_FROM_LOCAL: {
                    // Unchecked cast; recordLesson is the only sender of this code and always
                    // posts a Pair<Long, LessonRecordEntity>.
                    Pair<Long, LessonRecordEntity> msgValue = (Pair<Long, LessonRecordEntity>) msg.obj;
                    long courseId = msgValue.first;
                    LessonRecordEntity lessonItem = msgValue.second;
                    recordLessonInfo(courseId, lessonItem);
                    break;
                }
                case MSG_DIRECT_UPLOAD_WEIKE_RECORD_TO_SERVER: {
                    // The instanceof check drops a missing or mistyped payload instead of
                    // throwing.
                    RecordData recordData = msg.obj instanceof RecordData ? (RecordData) msg.obj : null;
                    if (recordData != null) {
                        uploadItemRecord(recordData);
                    }
                    break;
                }
                case MSG_UPDATEBOOK_TO_SERVER:
                case MSG_UPDATELESSON_TO_SERVER: {
                    syncBookCourseStatusToServer((RecordData) msg.obj);
                    break;
                }
                case MSG_INIT:
                    // Clears any duplicate retry. initRecordService queues a new one if creation
                    // still fails.
                    removeMessages(MSG_INIT);
                    initRecordService();
                    break;
                default:
                    break;
            }
        }
    }

    private void recordItemInfo() {
    }


    /**
     * Runs on the record thread and reposts the converted record, so the update is handled after
     * messages already in the queue. The five-argument constructor passes no course id.
     */
    private void recordBookInfo(BookRecordEntity bookEntity) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_UPDATEBOOK_TO_SERVER;
        msg.obj = new RecordData(bookEntity.bookId, bookEntity.lastPlayLoc, bookEntity.recordTime,
                bookEntity.studyTime, bookEntity.enterpriseId);
        mHandler.sendMessage(msg);
    }


    private void recordLessonInfo(long courseId, LessonRecordEntity lessonEntity) {
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_UPDATELESSON_TO_SERVER;
        // Unlike the book path, the course id is passed, so syncBookCourseStatusToServer sends
        // this record to syncLesson unless the course id is -1.
        msg.obj = new RecordData(lessonEntity.lessonId,courseId, lessonEntity.lastLoc,
                lessonEntity.recordTime, lessonEntity.studyTime, lessonEntity.enterpriseId);
        mHandler.sendMessage(msg);
    }

    /**
     * Syncs a single item at once through syncItemNow. Without a sync service the record is
     * dropped and only an error is logged.
     */
    private void uploadItemRecord(int location, long itemId, long courseId, int studyTime, long recordTime, long enterpriseId) {
        if (mPlayRecordSyncService != null) {
            mPlayRecordSyncService.syncItemNow(location, itemId, courseId, studyTime, recordTime, enterpriseId);
        } else {
            LogUtils.error(PlayRecordSyncService.class.getName(), "mPlayRecordSyncService is null");
        }
    }

    private void uploadLessonRecord(int location, long lessonId, long courseId, int studyTime, long recordTime, long enterpriseId) {
        if (mPlayRecordSyncService != null) {
            mPlayRecordSyncService.syncLesson(location, lessonId, courseId, studyTime, recordTime, enterpriseId);
        } else {
            LogUtils.error(PlayRecordSyncService.class.getName(), "mPlayRecordSyncService is null");
        }
    }


    /**
     * Book or lesson is decided only by course id: -1 goes to syncBook and any other value goes to
     * syncLesson. A null record or a missing sync service drops the update silently.
     */
    private void syncBookCourseStatusToServer(RecordData record) {
        if (record == null) {
            return;
        }
        if (mPlayRecordSyncService != null) {
            if (record.getCourseId() == -1) {
                mPlayRecordSyncService.syncBook(record);
            } else {
                mPlayRecordSyncService.syncLesson(record);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayRecordSyncService != null) {
            // Flushing before quitting the thread keeps buffered records from being lost on
            // shutdown.
            mPlayRecordSyncService.localFlushSync();
        }
        // quitSafely lets messages that are already due finish but drops delayed ones such as a
        // pending MSG_INIT.
        mHandlerThread.quitSafely();
    }
}
