/*
 * Wraps the FileDownloader library for lesson, book and video downloads and keeps their database
 * rows in step with task events. A DownloadTaskWrapper builds a task for a ContentItem, using
 * either its stored url or a placeholder url made by buildUrl. It attaches a DownloadListener that
 * is shared per item key through a weak-reference cache. The listener forwards each event to an
 * optional callback and writes status, percent and size into the item's row; network failures get
 * status 6, and the course manager is signalled to restart. connect turns placeholder urls into
 * real ones through resolveUrl once the singleton exists.
 */
package com.ximalaya.kidknowledge.service.download;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadConnection;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.service.resource.ResourceManager;
import com.ximalaya.kidknowledge.storage.LocalStorage;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.storage.databases.CommonDownLoadRecordDao;
import com.ximalaya.kidknowledge.utils.AudioUrlHelper;
import com.ximalaya.kidknowledge.utils.XiMaCookieManager;
import com.ximalaya.ting.android.opensdk.util.NetworkType;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 下载器包装
 */

public class DownloadManager2 {
    public static final String TAG = "c";
    /**
     * Marks urls made by buildUrl; connect resolves only urls that start with it.
     */
    private static final String DOWNLOAD_URL_PREFIX = "http://download.example?";
    private static volatile DownloadManager2 instance;
    /**
     * Set by the constructor, so connect resolves placeholder urls only after getInstance has run
     * once. Before that, they are opened as they are.
     */
    private static volatile DownloadManager2 urlResolver;
    private AccountDelegate accountService;

    private DownloadManager2() {
        accountService = (AccountDelegate) MainApplication.getInstance().getService("account");
        urlResolver = this;
    }

    /**
     * Double-checked creation: FileDownloader.setup runs once, with the first caller's context,
     * before the instance is built.
     */
    public static DownloadManager2 getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager2.class) {
                if (instance == null) {
                    FileDownloader.setup(context);
                    instance = new DownloadManager2();
                }
            }
        }
        return instance;
    }

    /**
     * 将下载任务的状态转换为记录中保存的状态
     */
    private static int toStatusCode(int status) {
        // Maps a FileDownloadStatus to the stored code. Active states give 1, paused gives 2,
        // error 3 and completed 4. Pending, INVALID_STATUS and the two queueing states give 0, and
        // any other status throws. The listener stores 6 itself for network failures.
        int code = 0;
        if (status != FileDownloadStatus.toLaunchPool && status != FileDownloadStatus.toFileDownloadService) {
            switch (status) {
                case FileDownloadStatus.warn:
                case FileDownloadStatus.connected:
                case FileDownloadStatus.progress:
                case FileDownloadStatus.retry:
                case FileDownloadStatus.started:
                    code = 1;
                    break;
                case FileDownloadStatus.completed:
                case FileDownloadStatus.blockComplete:
                    code = 4;
                    break;
                case FileDownloadStatus.paused:
                    code = 2;
                    break;
                case FileDownloadStatus.error:
                    code = 3;
                    break;
                case FileDownloadStatus.INVALID_STATUS:
                    return 0;
                case FileDownloadStatus.pending:
                    break;
                default:
                    throw new RuntimeException("未知下载状态");
            }
        }
        return code;
    }

    private static int toPercent(int soFar, int total) {
        // Two decimals are floored and then dropped again. For example, soFar 1 of total 3 gives
        // 33.333, then 3333, then 33.33 and finally 33. A total of 0 gives 0 instead of dividing
        // by zero.
        return total == 0 ? 0 : (int) Math.floor(Math.floor((double) soFar * 100 / total * 100d) / 100d);
    }

    /**
     * 根据 buildUrl 生成的地址中的参数获取下载地址
     */
    public String resolveUrl(String url) throws Exception {
        // Returns null when no user is logged in. Otherwise it reads back the type, id and def
        // parameters that buildUrl wrote and asks AudioUrlHelper for the protected address of that
        // id. A missing or non-numeric id makes Long.parseLong throw, and connect turns that into
        // an IOException.
        if (!accountService.isLoggedIn()) return null;
        Uri uri = Uri.parse(url);
        String type = uri.getQueryParameter("type");
        String id = uri.getQueryParameter("id");
        String definition = uri.getQueryParameter("def");
        long uid = accountService.getCurrentAccount().getUserInfo().uid;
        HashMap<String, Object> params = new HashMap<>();
        params.put("isBackend", true);
        params.put("uid", uid);
        params.put("ts", System.currentTimeMillis());
        params.put("device", "android");
        params.put("dl", 1);
        // def is added only when present, which buildUrl arranges for video urls alone.
        if (definition != null) {
            params.put("def", definition);
        }
        params.put("type", type);
        return AudioUrlHelper.getProtectUrl(Long.parseLong(id), params);
    }


    /**
     * The downloader's connections: an address made by buildUrl is resolved to its download address first.
     */
    public static FileDownloadConnection connect(String url) throws IOException {
        // The static field is read once into a local, so the null check and the call use the same
        // instance. Urls without the prefix, such as stored download urls, pass through unchanged.
        DownloadManager2 resolver = urlResolver;
        if (resolver != null && url.startsWith(DOWNLOAD_URL_PREFIX)) {
            try {
                url = resolver.resolveUrl(url);
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return new FileDownloadUrlConnection(url);
    }

    private static String buildUrl(ContentItem item) {
        String def = null;
        String type;
        // A contentType of 12 selects book audio. Otherwise a mediaType of 22 selects lesson audio, and
        // any other mediaType selects video: SD only for 23, HD for everything else.
        if (12 == item.getContentType()) {
            type = "getBookAudioUrl";
        } else {
            int mediaType = item.getMediaType();
            if (mediaType == 22) {
                type = "getLessonAudioUrl";
            } else {
                type = "getVideoUrl";
                def = mediaType == 23 ? "SD" : "HD";
            }
        }
        // The query names type, id and def must match what resolveUrl reads back, and id must parse
        // there as a long. registerUrl receives getProgress() together with this exact string.
        String url = DOWNLOAD_URL_PREFIX + "type=" + type + "&id=" + (item.getRealContentId()) + (def != null ? "&def=" + def : "");
        DownloadRecordManager.registerUrl(item.getProgress(), url);
        return url;
    }


    public void startDownload(String url, String path, DownloadListenerAdapter listener) {
        // Nothing starts, and the listener hears nothing, while audio downloads are not allowed.
        // setPath with false treats path as the file itself, not as a directory.
        if (!NetworkAudioConditionManager.isAllowed()) return;
        List<Pair<String, String>> headers = XiMaCookieManager.Headers2.Companion.buildHeaders();
        BaseDownloadTask taskObject = FileDownloader.getImpl().create(url).setPath(path, false)
                .setListener(listener);
        // Cookie headers are added before the task is started on the task.
        for (Pair<String, String> pair : headers) {
            taskObject.addHeader(pair.first, pair.second);
        }
        taskObject.start();
    }

    /**
     * Wraps an existing task; the wrapper takes its tag from the task's listener.
     */
    DownloadTaskWrapper createTaskWrapper(BaseDownloadTask task) {
        return new DownloadTaskWrapper(task);
    }


    DownloadTaskWrapper createTaskWrapper(ContentItem item) {
        return new DownloadTaskWrapper(item);
    }

    /**
     * One listener serves each item key and is shared by all wrappers built for that key while it
     * is still reachable. Callback forwarding is guarded by lock. Row updates are serialized on
     * the DownloadManager2 class, so load-and-update pairs from different listeners do not
     * interleave.
     */
    private static class DownloadListener extends FileDownloadListener {
        private CommonDownLoadRecordDao recordDao;
        private String tag;
        private DownloadListenerAdapter callback;
        private final Object lock = new Object();
        /**
         * The wrapper's cache, kept here so that completed can drop this key.
         */
        private final ConcurrentMap<String, WeakReference<DownloadManager2.DownloadListener>> listenerCache;
        private final CourseDownloadManager downloadManager;

        DownloadListener(ConcurrentMap<String, WeakReference<DownloadListener>> cache) {
            // The course manager is looked up once, at construction, so that error can signal it.
            downloadManager = (CourseDownloadManager) MainApplication.getInstance().getService(ServiceKeys.downloadKey);
            this.listenerCache = cache;
        }

        private void setCallback(DownloadListenerAdapter callback) {
            synchronized (lock) {
                this.callback = callback;
            }
        }

        private void setTag(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }

        private void setRecordDao(CommonDownLoadRecordDao recordDao) {
            this.recordDao = recordDao;
        }

        public void clearCallback() {
            this.callback = null;
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            synchronized (lock) {
                if (callback != null) callback.pending(task, soFarBytes, totalBytes);
            }
            // With no tag there is no row to update, so only the callback is informed.
            if (TextUtils.isEmpty(tag)) return;

            synchronized (DownloadManager2.class) {
                final ContentItem record = recordDao.load(tag);
                if (record == null) return;
                record.setStatus(DownloadManager2.toStatusCode(task.getStatus()));
                // The percent is stored in the priority field. totalSize is written only when the
                // library reports a positive total.
                record.setPriority(DownloadManager2.toPercent(soFarBytes, totalBytes));
                if (totalBytes > 0) record.setTotalSize(totalBytes);
                recordDao.update(record);
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            synchronized (lock) {

                if (callback != null)
                    callback.progress(task, soFarBytes, totalBytes);
            }
            if (TextUtils.isEmpty(tag)) return;
            synchronized (DownloadManager2.class) {
                final ContentItem record = recordDao.load(tag);
                if (record == null) return;
                record.setStatus(DownloadManager2.toStatusCode(task.getStatus()));
                if (totalBytes > 0) record.setTotalSize(totalBytes);

                record.setPriority(DownloadManager2.toPercent(soFarBytes, totalBytes));
                recordDao.update(record);
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            synchronized (lock) {
                if (callback != null)
                    callback.paused(task, soFarBytes, totalBytes);
            }
            if (TextUtils.isEmpty(tag)) return;
            synchronized (DownloadManager2.class) {
                final ContentItem record = recordDao.load(tag);
                if (record == null) return;
                record.setStatus(DownloadManager2.toStatusCode(task.getStatus()));
                if (totalBytes > 0) record.setTotalSize(totalBytes);

                record.setPriority(DownloadManager2.toPercent(soFarBytes, totalBytes));
                recordDao.update(record);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {

            synchronized (lock) {
                if (callback != null)
                    callback.completed(task);
            }
            if (TextUtils.isEmpty(tag)) return;
            synchronized (DownloadManager2.class) {
                final ContentItem record = recordDao.load(tag);
                if (record != null) {
                    record.setStatus(DownloadManager2.toStatusCode(task.getStatus()));
                    // The percent is set to 100 outright rather than computed.
                    record.setPriority(100);
                    // getSmallFileTotalBytes() is only the fallback. The file length replaces it whenever File can be
                    // built. A missing file has length 0, so the record then keeps its earlier
                    // total.
                    int total = task.getSmallFileTotalBytes();
                    try {
                        File file = new File(task.getTargetFilePath());
                        total = (int) file.length();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (total > 0) record.setTotalSize(total);
                    recordDao.update(record);
                }
            }
            // The cache entry is removed even when the row is missing, so the next wrapper built
            // for this key gets a fresh listener.
            listenerCache.remove(tag);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            // warn only reaches the callback and leaves the row unchanged.
            synchronized (lock) {
                if (callback != null)
                    callback.warn(task);
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            synchronized (lock) {
                if (callback != null)
                    callback.error(task, e);
            }
            synchronized (DownloadManager2.class) {
                final ContentItem record = recordDao.load(tag);
                if (record == null) return;
                // A socket, timeout or unknown-host error, or having no usable network at all,
                // counts as a network failure. Status 6 is what processQueue's onlyNetworkFailed
                // filter selects. Any other error stores the mapped code, which is 3.
                if (e instanceof SocketException || e instanceof SocketTimeoutException || e instanceof UnknownHostException ||
                        !isNetworkUsable()) {
                    // 网络原因失败，标记为6并通知调度
                    record.setStatus(6);
                    downloadManager.signalRestart();
                } else {
                    record.setStatus(DownloadManager2.toStatusCode(task.getStatus()));
                }
                recordDao.update(record);
            }
        }


        /**
         * Wi-Fi always counts as usable. Mobile counts only when video or audio downloads are
         * allowed.
         */
        private boolean isNetworkUsable() {
            return NetworkType.isConnectToWifi(MainApplication.getInstance()) ||
                    isMobileUsable();
        }

        private boolean isMobileUsable() {
            return NetworkType.isConnectMOBILE(MainApplication.getInstance()) && ((NetworkVideoConditionManager.isAllowed() || NetworkAudioConditionManager.isAllowed()));
        }
    }


    public static class DownloadTaskWrapper {
        BaseDownloadTask task;
        String tag;
        DownloadListener listener;
        String path;
        /**
         * Keyed by item key. Weak values let a listener be collected once nothing holds it, after
         * which a new one is made for that key.
         */
        static ConcurrentMap<String, WeakReference<DownloadManager2.DownloadListener>> listenerCache = new ConcurrentHashMap<>();
        /**
         * Resolved once, when the class is initialized.
         */
        static LocalStorage storage = (LocalStorage) MainApplication.getInstance().getService("storage");

        public void setTask(BaseDownloadTask task) {
            this.task = task;
        }

        private DownloadTaskWrapper(BaseDownloadTask task) {
            // A null task leaves every field null. The task methods then do nothing, and startTask
            // returns -1.
            if (task == null) return;
            FileDownloadListener downListener = task.getListener();
            if (downListener != null && downListener instanceof DownloadListener) {
                this.listener = (DownloadListener) downListener;
            } else
                Log.e(TAG, "downlistener should not be empty or other type!!!");
            this.task = task;
            this.tag = listener != null ? listener.getTag() : null;
            this.path = task.getTargetFilePath();
        }

        private DownloadTaskWrapper(ContentItem item) {
            // A non-empty downloadUrl is used as the url as it is. Otherwise buildUrl makes one
            // and registers it.
            String url = !TextUtils.isEmpty(item.getDownloadUrl()) ? item.getDownloadUrl() : buildUrl(item);

            String key = item.getKey();
            // A cached listener is reused only while its weak reference is still set; otherwise a
            // new listener replaces the entry.
            if (listenerCache.containsKey(key) && listenerCache.get(key).get() != null) {
                listener = listenerCache.get(key).get();
            } else {
                listener = new DownloadListener(listenerCache);
                listener.setTag(key);
                listenerCache.put(key, new WeakReference<DownloadListener>(listener));
            }
            this.tag = listener.getTag();

            task = FileDownloader.getImpl().create(url).setPath(item.getLocalPath(), false).setListener(listener);

            this.path = item.getLocalPath();

            // The DAO is set on every construction, including when the listener came from the
            // cache.
            CommonDownLoadRecordDao dao = (CommonDownLoadRecordDao) storage.getDao(ContentItem.class);
            listener.setRecordDao(dao);
        }

        public boolean isRunning() {
            // True while the library reports the task in an ongoing state, and false when there is
            // no task.
            return task != null
                    && FileDownloadStatus.isIng(task.getStatus());
        }

        public double getProgress() {
            // Keeps two decimals: a soFar of 1 and a total of 3 give 33.33.
            return task != null && task.getSmallFileTotalBytes() != 0 ? Math.floor((double) task.getSmallFileSoFarBytes() * 100 / task.getSmallFileTotalBytes() * 100) / 100d : 0;
        }

        public int startTask() {
            // Returns -1 without starting anything when neither audio nor video downloads are
            // allowed, or when there is no task. The task id is returned even if start throws.
            if (!NetworkAudioConditionManager.isAllowed() && !NetworkVideoConditionManager.isAllowed()) return -1;
            if (task != null) {
                int taskId = task.getId();
                // 暂停或出错的任务
                if (task.getStatus() == FileDownloadStatus.paused || task.getStatus() == FileDownloadStatus.error) {
                    // reuse resets the paused or failed task so that start can run it again.
                    task.reuse();
                }
                try {
                    task.start();
                } catch (Exception e) {

                    Log.e("download-start", taskId + "=" + e.getMessage());
                }
                return taskId;
            }
            return -1;
        }

        public void pauseTask() {
            // Same as stopTask(false): the task is paused, and its file and row are kept.
            stopTask(false);
        }

        public void stopTask(boolean delete) {
            if (task != null) {
                task.pause();
            }
        }

        public void deleteTask() {
            if (task != null) {
                // Files and task are cleared only when ResourceManager reports the resource
                // removed. The row is deleted by tag in either case, provided a task existed on
                // entry.
                boolean result = ResourceManager.getInstance().removeDownload(tag);
                if (result) {
                    int taskId = task.getId();
                    // When FileDownloader.clear returns false, the target file and its .temp
                    // sibling are deleted by hand.
                    boolean completed = FileDownloader.getImpl().clear(taskId, task.getTargetFilePath());
                    if (!completed) {
                        String targetFilePath = task.getTargetFilePath();
                        File targetFile = new File(targetFilePath);
                        File tempFile = new File(targetFilePath + ".temp");
                        if (targetFile.exists()) {
                            targetFile.delete();
                        }
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }
                    // Nulling task makes later calls on this wrapper do nothing.
                    task = null;
                }
                CommonDownLoadRecordDao dao = (CommonDownLoadRecordDao) ((LocalStorage) MainApplication.getInstance()
                        .getService("storage")).getDao(ContentItem.class);
                dao.deleteByKey(tag);
            }
        }

        /**
         * @param callback 设置回调
         */
        public void setListener(DownloadListenerAdapter callback) {
            // Swaps the callback under the listener's lock. Because the listener is shared per
            // key, this also changes what other wrappers for the same item report.
            if (listener != null)
                listener.setCallback(callback);
        }

        public void detachListener() {
            // Drops the callback from the shared listener; row updates carry on without it.
            if (listener != null)
                listener.clearCallback();
        }
    }
}
