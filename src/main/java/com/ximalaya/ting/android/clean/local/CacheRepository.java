/*
 * Keeps raw HTTP response bytes in two SQLite tables reached through generated DAOs: a persistent
 * table and a five-minute table whose older entries are treated as missing. Async reads and writes
 * are queued as Messages to one background HandlerThread, so they run one at a time in the order
 * sent, while sync puts and the *Response getters do the database work on the caller's thread. A
 * cache hit is wrapped in a synthetic 200 OkHttp Response, so callers can handle it like a network
 * reply. Both tables share one lazily opened database, and each write evicts the oldest rows by
 * time once a table passes the row cap.
 */
package com.ximalaya.ting.android.clean.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.util.Preconditions;

import com.ximalaya.ting.android.clean.contract.Entity;
import com.ximalaya.ting.android.clean.local.bean.CacheFiveMinutesHttpBean;
import com.ximalaya.ting.android.clean.local.bean.CachePersistentHttpBean;
import com.ximalaya.ting.android.clean.local.gen.CacheFiveMinutesHttpBeanDao;
import com.ximalaya.ting.android.clean.local.gen.CachePersistentHttpBeanDao;
import com.ximalaya.ting.android.clean.local.gen.DaoMaster;
import com.ximalaya.ting.android.clean.local.gen.DaoSession;
import com.ximalaya.ting.android.storage.StorageProvider;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Callback;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class CacheRepository implements Entity {

    // Message codes handled on the "cache-repository" thread
    public static final int MSG_SAVE_PERSISTENT = 10;
    public static final int MSG_GET_PERSISTENT = 11;
    public static final int MSG_SAVE_FIVE_MINUTES = 12;
    public static final int MSG_GET_FIVE_MINUTES = 13;

    /**
     * Bound to the background thread's looper in the constructor; every async get and put goes
     * through it.
     */
    private Handler handler;
    /**
     * volatile so that the double-checked read in getInstance never sees a half-built instance.
     */
    private static volatile CacheRepository instance;
    private Context context;
    private Lock lock = new ReentrantLock();

    /**
     * Only the first call's context is used; later calls return the same instance and ignore cxt.
     */
    public static CacheRepository getInstance(Context cxt) {
        if (instance == null) {
            synchronized (CacheRepository.class) {
                if (instance == null) {
                    instance = new CacheRepository(cxt);
                }
            }
        }
        return instance;
    }

    private CacheRepository(Context cxt) {
        Preconditions.checkNotNull(cxt, "init localRepository should not be null");
        // The application context is kept so that the singleton does not hold on to an Activity.
        this.context = cxt.getApplicationContext();

        // Messages sent to handler run one after another on this single thread, in the order they
        // were sent.
        HandlerThread thread = new HandlerThread("cache-repository");
        thread.start();
        handler = new CacheHandler(thread.getLooper());
    }

    /**
     * Created on first DAO access, so the database is opened on whichever thread first reads or
     * writes.
     */
    private DatabaseHolder holder;

    /**
     * synchronized so that the handler thread and sync callers on other threads cannot open two
     * databases.
     */
    private synchronized DatabaseHolder getHolder() {
        if (holder == null) {
            holder = new DatabaseHolder(context, "PersistentCache");
        }
        return holder;
    }

    private CachePersistentHttpBeanDao getPersistentDao() {
        return (CachePersistentHttpBeanDao) getHolder().getDao(CachePersistentHttpBean.class);
    }

    private CacheFiveMinutesHttpBeanDao getFiveMinutesDao() {
        return (CacheFiveMinutesHttpBeanDao) getHolder().getDao(CacheFiveMinutesHttpBean.class);
    }

    /**
     * Returns at once; the callback is invoked later on the background thread, not on the caller's
     * thread.
     */
    public void getPersistentAsync(String key, long time, Callback callback) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_GET_PERSISTENT;
        msg.obj = new CallbackMessage(key, time, callback);
        handler.sendMessage(msg);
    }

    /**
     * Runs on the background thread. A null callback means there is nothing to report to, so the
     * lookup is skipped; an empty key or a missing row yields onFailure with a null Call and an
     * IOException.
     */
    private void fetchPersistent(String key, long time, Callback callback) {
        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            callback.onFailure(null, new IOException("没有缓存"));
            return;
        }

        CachePersistentHttpBean bean = getPersistentDao().load(key);
        if (bean == null) {
            callback.onFailure(null, new IOException("没有缓存"));
            return;
        }

        // OkHttp's Response.Builder requires a request, protocol, code and message before build(),
        // so fixed values are filled in; the body is the stored bytes with no media type.
        Response.Builder builder = new Response.Builder();
        builder.body(ResponseBody.create(null, bean.getData()));
        builder.request(new Request.Builder().url("http://local").build());
        builder.protocol(Protocol.HTTP_1_1);
        builder.code(200);
        builder.message("local");
        // An IOException thrown by the callback is printed and swallowed so the handler thread
        // keeps processing later messages.
        try {
            callback.onResponse(null, builder.build());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void getFiveMinutesAsync(String key, long time, Callback callback) {
        Message msg = handler.obtainMessage();
        msg.what = MSG_GET_FIVE_MINUTES;
        msg.obj = new CallbackMessage(key, time, callback);
        handler.sendMessage(msg);
    }

    /**
     * Same flow as fetchPersistent, plus an age check against the time the entry was saved.
     */
    private void fetchFiveMinutes(String key, long time, Callback callback) {

        if (callback == null) {
            return;
        }

        if (TextUtils.isEmpty(key)) {
            callback.onFailure(null, new IOException("没有缓存"));
            return;
        }

        CacheFiveMinutesHttpBean bean = getFiveMinutesDao().load(key);

        if (bean == null) {
            callback.onFailure(null, new IOException("没有缓存"));
            return;
        }

        // Expired entries are removed and reported as missing
        if (time - bean.getTime() > CacheUtils.EXPIRE_MILLIS) {
            // Example: saved at 1,000,000 and read with time 1,300,001 gives 300,001 > 300,000, so
            // the row is deleted; read at exactly 1,300,000 it is still returned.
            getFiveMinutesDao().deleteByKey(key);
            callback.onFailure(null, new IOException("没有缓存"));
            return;
        }

        Response.Builder builder = new Response.Builder();
        builder.body(ResponseBody.create(null, bean.getData()));
        builder.request(new Request.Builder().url("http://local").build());
        builder.protocol(Protocol.HTTP_1_1);
        builder.code(200);
        builder.message("local");

        try {
            callback.onResponse(null, builder.build());
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Synchronous: the database is read on the caller's thread, and a miss or an empty key returns
     * null instead of calling a callback.
     */
    public Response getPersistentResponse(String key, long time) {

        if (TextUtils.isEmpty(key)) {
            return null;
        }

        CachePersistentHttpBean bean = getPersistentDao().load(key);
        if (bean == null) {
            return null;
        }

        Response.Builder builder = new Response.Builder();
        builder.body(ResponseBody.create(null, bean.getData()));
        builder.request(new Request.Builder().url("http://local").build());
        builder.protocol(Protocol.HTTP_1_1);
        builder.code(200);
        builder.message("local");

        return builder.build();
    }

    public Response getFiveMinutesResponse(String key, long time) {

        if (TextUtils.isEmpty(key)) {
            return null;
        }

        CacheFiveMinutesHttpBean bean = getFiveMinutesDao().load(key);

        if (bean == null) {
            return null;
        }

        // A stale read deletes the row as a side effect, on the caller's thread.
        if (time - bean.getTime() > CacheUtils.EXPIRE_MILLIS) {
            getFiveMinutesDao().deleteByKey(key);
            return null;
        }

        Response.Builder builder = new Response.Builder();
        builder.body(ResponseBody.create(null, bean.getData()));
        builder.request(new Request.Builder().url("http://local").build());
        builder.protocol(Protocol.HTTP_1_1);
        builder.code(200);
        builder.message("local");

        return builder.build();
    }

    /**
     * The load*, query*, store* and cache* methods below are plain aliases that forward to the
     * get* and put* methods.
     */
    public void loadPersistentAsync(String key, long time, Callback callback) {
        getPersistentAsync(key, time, callback);
    }

    public void loadFiveMinutesAsync(String key, long time, Callback callback) {
        getFiveMinutesAsync(key, time, callback);
    }

    public Response loadPersistentResponse(String key, long time) {
        return getPersistentResponse(key, time);
    }

    public Response loadFiveMinutesResponse(String key, long time) {
        return getFiveMinutesResponse(key, time);
    }

    public void queryPersistentAsync(String key, long time, Callback callback) {
        getPersistentAsync(key, time, callback);
    }

    public void queryFiveMinutesAsync(String key, long time, Callback callback) {
        getFiveMinutesAsync(key, time, callback);
    }

    public Response queryFiveMinutesResponse(String key, long time) {
        return getFiveMinutesResponse(key, time);
    }

    public Response queryPersistentResponse(String key, long time) {
        return getPersistentResponse(key, time);
    }

    /**
     * Runs on the background thread for async puts, or on the caller's thread when sync is true.
     */
    private void savePersistent(String key, boolean overwrite, String extra, long time, byte[] bytes) {
        CachePersistentHttpBean bean = new CachePersistentHttpBean();
        bean.setKey(key);
        bean.setTime(time);
        bean.setData(bytes);

        // With overwrite and no extra, every row whose key matches is removed before the new bean
        // is written.
        if (overwrite && TextUtils.isEmpty(extra)) {
            List<CachePersistentHttpBean> oldBeans = getPersistentDao().queryBuilder().where(CachePersistentHttpBeanDao.Properties.key.eq(key)).list();
            if (oldBeans != null && !oldBeans.isEmpty()) {
                getPersistentDao().deleteInTx(oldBeans);
            }
        }

        // extra is stored only when non-empty; otherwise the bean's extra is left unset.
        if (!TextUtils.isEmpty(extra)) {
            bean.setExtra(extra);
        }

        // Evict the surplus entries, ordered by time, once the table exceeds the limit
        if (getPersistentDao().count() > CacheUtils.MAX_CACHE_COUNT) {
            // Example: with 1,030 rows and a cap of 1,024, min is 6, so the six rows with the
            // smallest time are deleted. The count is taken before the new bean is inserted below.
            long min = getPersistentDao().count() - CacheUtils.MAX_CACHE_COUNT;
            List<CachePersistentHttpBean> deleteBeans = getPersistentDao().queryBuilder().orderAsc(CachePersistentHttpBeanDao.Properties.time).limit((int) min).build().list();

            if (deleteBeans != null && !deleteBeans.isEmpty()) {
                getPersistentDao().deleteInTx(deleteBeans);
            }
        }

        getPersistentDao().insertOrReplace(bean);
    }

    /**
     * sync true writes immediately on the caller's thread; false queues the write. The bytes array
     * is passed by reference into CacheWriteMessage, so changing it before the queued write runs
     * changes what is stored.
     */
    public void putPersistent(String key, boolean overwrite, String extra, long time, byte[] bytes, boolean sync) {

        if (sync) {
            savePersistent(key, overwrite, extra, time, bytes);
        } else {
            Message message = handler.obtainMessage();
            message.what = MSG_SAVE_PERSISTENT;
            message.obj = new CacheWriteMessage(key, overwrite, extra, time, bytes);
            handler.sendMessage(message);
        }
    }

    public void putFiveMinutes(String key, boolean overwrite, String extra, long time, byte[] bytes, boolean sync) {
        if (sync) {
            saveFiveMinutes(key, overwrite, extra, time, bytes);
        } else {
            Message message = handler.obtainMessage();
            message.what = MSG_SAVE_FIVE_MINUTES;
            message.obj = new CacheWriteMessage(key, overwrite, extra, time, bytes);
            handler.sendMessage(message);
        }
    }

    /**
     * Mirrors savePersistent on the five-minute table: optional removal of same-key rows, eviction
     * of the oldest rows by time, then insertOrReplace.
     */
    private void saveFiveMinutes(String key, boolean overwrite, String extra, long time, byte[] bytes) {
        CacheFiveMinutesHttpBean bean = new CacheFiveMinutesHttpBean();
        bean.setKey(key);
        bean.setTime(time);
        bean.setData(bytes);

        if (overwrite && TextUtils.isEmpty(extra)) {
            List<CacheFiveMinutesHttpBean> oldBeans = getFiveMinutesDao().queryBuilder().where(CacheFiveMinutesHttpBeanDao.Properties.key.eq(key)).list();
            if (oldBeans != null && !oldBeans.isEmpty()) {
                getFiveMinutesDao().deleteInTx(oldBeans);
            }
        }

        // Same eviction rule as the persistent table: count minus MAX_CACHE_COUNT rows, smallest
        // time first.
        if (getFiveMinutesDao().count() > CacheUtils.MAX_CACHE_COUNT) {
            long min = getFiveMinutesDao().count() - CacheUtils.MAX_CACHE_COUNT;
            List<CacheFiveMinutesHttpBean> deleteBeans = getFiveMinutesDao().queryBuilder().orderAsc(CacheFiveMinutesHttpBeanDao.Properties.time).limit((int) min).build().list();

            if (deleteBeans != null && !deleteBeans.isEmpty()) {
                getFiveMinutesDao().deleteInTx(deleteBeans);
            }
        }

        getFiveMinutesDao().insertOrReplace(bean);
    }

    public void storePersistent(String key, boolean overwrite, String extra, long time, byte[] bytes, boolean sync) {
        putPersistent(key, overwrite, extra, time, bytes, sync);
    }

    public void storeFiveMinutes(String key, boolean overwrite, String extra, long time, byte[] bytes, boolean sync) {
        putFiveMinutes(key, overwrite, extra, time, bytes, sync);
    }

    public void cachePersistent(String key, boolean overwrite, String extra, long time, byte[] bytes, boolean sync) {
        putPersistent(key, overwrite, extra, time, bytes, sync);
    }

    public void cacheFiveMinutes(String key, boolean overwrite, String extra, long time, byte[] bytes, boolean sync) {
        putFiveMinutes(key, overwrite, extra, time, bytes, sync);
    }

    /**
     * Runs on the caller's thread, not through the handler, so a save queued before this call can
     * still run afterwards and add its row back.
     */
    public void clearAll() {
        getPersistentDao().deleteAll();
        getFiveMinutesDao().deleteAll();
    }

    /**
     * Dispatches on msg.what to the private save and fetch methods; a null obj is skipped and
     * unknown codes are ignored.
     */
    class CacheHandler extends Handler {

        CacheHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SAVE_PERSISTENT: {
                    // The obj type is set by the sender that chose the code: CacheWriteMessage for
                    // saves, CallbackMessage for reads.
                    CacheWriteMessage message = (CacheWriteMessage) msg.obj;
                    if (message != null) {
                        savePersistent(message.getKey(), message.isOverwrite(), message.getExtra(), message.getTime(), message.getData());
                    }
                    break;
                }
                case MSG_GET_PERSISTENT: {
                    CallbackMessage message = (CallbackMessage) msg.obj;
                    if (message != null) {
                        fetchPersistent(message.getKey(), message.getTimestamp(), message.callback);
                    }

                    break;
                }
                case MSG_SAVE_FIVE_MINUTES: {
                    CacheWriteMessage message = (CacheWriteMessage) msg.obj;
                    if (message != null) {
                        saveFiveMinutes(message.getKey(), message.isOverwrite(), message.getExtra(), message.getTime(), message.getData());
                    }
                    break;
                }
                case MSG_GET_FIVE_MINUTES: {
                    CallbackMessage message = (CallbackMessage) msg.obj;
                    if (message != null) {
                        fetchFiveMinutes(message.getKey(), message.getTimestamp(), message.callback);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Carries the arguments of one queued write from putPersistent or putFiveMinutes to the
     * handler thread.
     */
    class CacheWriteMessage {
        public String key;
        public boolean overwrite;
        public String extra;
        public long time;
        public byte[] data;

        public String getKey() {
            return key;
        }

        public boolean isOverwrite() {
            return overwrite;
        }

        public String getExtra() {
            return extra;
        }

        public long getTime() {
            return time;
        }

        public byte[] getData() {
            return data;
        }

        public CacheWriteMessage(String key, boolean overwrite, String extra, long time, byte[] data) {
            this.key = key;
            this.overwrite = overwrite;
            this.extra = extra;
            this.time = time;
            this.data = data;
        }
    }

    /**
     * Carries one queued read: the key, the caller's time used for the expiry check, and the
     * callback to answer.
     */
    class CallbackMessage {
        public String key;
        public Callback callback;
        public long timestamp;

        public String getKey() {
            return key;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public CallbackMessage(String key, long timestamp, Callback callback) {
            this.key = key;
            this.callback = callback;
            this.timestamp = timestamp;
        }

    }

    /**
     * Opens the named database once, in its constructor, and hands out DAOs from a single session
     * shared by both tables.
     */
    class DatabaseHolder implements StorageProvider {
        private Context context;
        private DaoMaster.DevOpenHelper openHelper;
        private SQLiteDatabase database;
        private DaoMaster master;
        private DaoSession session;

        DatabaseHolder(Context cxt, String dbName) {
            openHelper = new DaoMaster.DevOpenHelper(cxt.getApplicationContext(), dbName, null);
            // Opening a writable database here means the disk work happens on the first getHolder
            // call.
            database = openHelper.getWritableDatabase();
            master = new DaoMaster(database);
            session = master.newSession();
            this.context = cxt.getApplicationContext();
        }

        @Override
        public <T> T getDao(Class<?> entity) {
            return (T) session.getDao(entity);
        }

        @Override
        public SharedPreferences getSharedPreferences(String name) {
            // Preferences are opened in private mode from the application context.
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }

}
