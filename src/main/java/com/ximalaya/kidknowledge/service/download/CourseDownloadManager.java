/*
 * Keeps the current user's downloaded-course records and restarts unfinished downloads on a
 * background HandlerThread. scheduleDownload posts a restart message for one second later. The
 * handler thread then calls processQueue, which asks the "download" service for unfinished items,
 * optionally keeps only those with status 6, and starts each of them through one batch. The shared
 * busy flag ties these steps together: signalRestart raises it and wakes a waiting handler, while
 * scheduleDownload, the handler and processQueue lower it. The query methods join course records
 * with download beans for the current user, then fill each record's flags, status and version with
 * lesson counts and total size.
 */
package com.ximalaya.kidknowledge.service.download;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.filedownloader.FileDownloader;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.user.UserInfo;
import com.ximalaya.kidknowledge.service.download.bean.DownloadBean;
import com.ximalaya.kidknowledge.service.resource.ResourceManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.kidknowledge.storage.dao.MessageRecord;
import com.ximalaya.kidknowledge.storage.databases.CourseDownloadRecordDao;
import com.ximalaya.kidknowledge.storage.databases.DownloadBeanDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.greendao.query.QueryBuilder;

public class CourseDownloadManager extends DownloadRecordManager {
    /**
     * Message codes for the handler thread. MSG_RESTART_ALL drops every queued restart and always
     * runs processQueue(true). MSG_RESTART_ONE runs with the boolean carried in msg.obj.
     */
    public static final int MSG_RESTART_ALL = 11;
    public static final int MSG_RESTART_ONE = 12;


    /**
     * Filled lazily by getCourseDao, so it is null until the first call.
     */
    @Nullable
    private CourseDownloadRecordDao courseDao;

    /**
     * Only signalRestart sets this to true, and only from false. scheduleDownload, the
     * MSG_RESTART_ONE case and processQueue lower it. Its monitor is also what the handler thread
     * waits on and what signalRestart notifies.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private Handler handler;


    public CourseDownloadManager() {
        // Caps FileDownloader at three concurrent network threads. The setting is made on the
        // library's shared instance, so it applies to every download that instance runs.
        FileDownloader.getImpl().setMaxNetworkThreadCount(3);

        // Every posted restart runs on this single thread one message at a time, so calls to
        // processQueue, which only the handler makes, never overlap.
        HandlerThread handlerThread = new HandlerThread(CourseDownloadManager.class.getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_RESTART_ALL:
                        // Clearing both codes first folds a burst of scheduled restarts into this
                        // one pass. msg.obj is not read here, so the pass always restarts only
                        // network-failed items.
                        removeMessages(MSG_RESTART_ALL);
                        removeMessages(MSG_RESTART_ONE);
                        processQueue(true);
                        break;
                    case MSG_RESTART_ONE:
                        // busy being true means signalRestart has already signalled. Otherwise
                        // this waits up to 2 seconds for that signal and then runs anyway. The
                        // wait blocks later messages on this thread.
                        if (busy.compareAndSet(true, false)) {
                            processQueue((boolean) msg.obj);
                        } else {
                            // 等待 signalRestart() 的通知，最多2秒
                            synchronized (busy) {
                                try {
                                    // Object.wait needs the monitor of busy, hence the
                                    // synchronized block. An interrupt is only printed, and
                                    // processing still follows.
                                    busy.wait(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            processQueue((boolean) msg.obj);
                        }
                }
            }
        };
    }

    @NonNull
    private CourseDownloadRecordDao getCourseDao() {
        // Double-checked so the DAO is looked up from storage only once. The lock is the DAO
        // class, so all instances share it.
        if (courseDao == null) {
            synchronized (CourseDownloadRecordDao.class) {
                if (courseDao == null) courseDao = (CourseDownloadRecordDao) getStorage().getDao(CourseRecord.class);
            }
        }
        return courseDao;
    }

    public void signalRestart() {
        // Only a change from false to true notifies. A second call while busy is already true does
        // nothing until something lowers the flag.
        if (this.busy.compareAndSet(false, true)) {
            synchronized (busy) {
                this.busy.notifyAll();
            }
        }
    }

    /**
     * 延迟1秒后重新调度下载任务
     */
    public boolean isBusy() {
        // True from a signalRestart until scheduleDownload, the handler or processQueue lowers the
        // flag again.
        return busy.get();
    }

    public void scheduleDownload(boolean onlyNetworkFailed) {
        // When a signal is pending (busy true), it is consumed here and a full restart is posted;
        // that restart ignores onlyNetworkFailed and retries only status-6 items. Otherwise a
        // single restart is posted, which may wait up to two seconds for a signal. Both are
        // delivered one second after this call.
        if (this.busy.compareAndSet(true, false)) {
            Message m = Message.obtain();
            m.what = MSG_RESTART_ALL;
            m.obj = onlyNetworkFailed;
            handler.sendMessageDelayed(m, 1000);
        } else {
            Message m = Message.obtain();
            m.what = MSG_RESTART_ONE;
            m.obj = onlyNetworkFailed;
            handler.sendMessageDelayed(m, 1000);
        }
    }

    private void processQueue(boolean onlyNetworkFailed) {
        // Unfinished items come from the service registered as "download", not from this instance.
        // When that service is absent the method returns early and busy keeps its value.
        DownloadRecordManager manager = (DownloadRecordManager) MainApplication.getInstance().getService("download");
        if (manager == null) return;
        List<ContentItem> tasks = manager.queryUnfinishedRecords();
        if (tasks != null && tasks.size() > 0) {
            List<ContentItem> items = new ArrayList<>();
            for (ContentItem task : tasks) {
                // onlyNetworkFailed 为 true 时只重启因网络原因失败(状态6)的任务
                if (onlyNetworkFailed && task.getStatus() != 6) {
                    continue;
                }
                items.add(task);
            }
            if (items.size() > 0) {
                // All kept items go into one batch, and each item's task is started from it. With
                // onlyNetworkFailed true and statuses 6, 3, 6, the first and third items are
                // started.
                DownloadBatch batch = manager.createBatch(items.toArray(new ContentItem[0]));
                for (ContentItem item : items) {
                    batch.getTask(item).startTask();
                }
            }
        }
        // Lowered even when nothing was started, so the next scheduleDownload posts
        // MSG_RESTART_ONE rather than MSG_RESTART_ALL.
        busy.set(false);
    }


    /** The downloaded courses that are books (bizType 1, a book course), which the books tab lists beside the books. */
    @NonNull
    public List<CourseRecord> getBookCourseRecords() {
        // Built on getDownloadedCourses, so the records already carry lesson counts and size and
        // keep the descending updateTime order.
        List<CourseRecord> books = new ArrayList<>();
        for (CourseRecord course : getDownloadedCourses()) {
            if (course.bizType == 1) {
                books.add(course);
            }
        }
        return books;
    }

    /**
     * 获取已下载的课程
     *
     * @return 不为空
     */
    @NonNull
    public List<CourseRecord> getDownloadedCourses() {
        // The builder is created before the user check. With no current user an empty list comes
        // back and no query runs.
        QueryBuilder<CourseRecord> builder = getCourseDao().queryBuilder();
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) return new ArrayList<>();
        // The join on realContentId, together with these filters, limits the courses to download
        // beans of this user and enterprise whose contentType is 13.
        builder.join(DownloadBean.class, DownloadBeanDao.Properties.realContentId)
                .where(DownloadBeanDao.Properties.userId.eq(userInfo.uid))
                .where(DownloadBeanDao.Properties.contentType.eq(13))
                .where(DownloadBeanDao.Properties.enterpriseId.eq(userInfo.enterpriseId));

        List<CourseRecord> results = null;
        try {
            // Any query failure is printed and treated as no results, so an empty list is
            // returned.
            results = builder.orderDesc(CourseDownloadRecordDao.Properties.updateTime).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (results != null && results.size() > 0) {
            for (Iterator<CourseRecord> it = results.iterator(); it.hasNext(); ) {
                CourseRecord record = it.next();
                // Only downloadState 1 is kept here, and getUnfinishedCourses keeps the rest. Both
                // methods drop courses that have no lessons.
                if (record.getDownloadState() != 1) {
                    it.remove();
                    continue;
                }
                long version = 0;
                int video = 0, audio = 0;
                List<ContentItem> tasks = getLessonsAll(record.courseId);

                for (ContentItem item : tasks) {
                    if (item.getMediaType() == 22) {
                        audio++;
                    } else
                        video++;
                    version = version + item.getTotalSize();
                }
                if (audio == 0 && video == 0) {
                    it.remove();
                    continue;
                }
                // These fields are reused for counts. flags holds the number of audio lessons
                // (mediaType 22), status the number of other lessons, and version the sum of
                // totalSize, which the listener fills with byte totals. Two audio lessons of 1000
                // and 2000 bytes plus one video of 5000 give 2, 1 and 8000.
                record.flags = audio;
                record.status = video;
                record.version = version;
            }
        }
        return results == null ? new ArrayList<>() : results;
    }

    /**
     * 获取未下载完成的课程
     *
     * @return 不为空
     */
    public List<CourseRecord> getUnfinishedCourses() {
        // Same join, filters, ordering and counting as getDownloadedCourses; the only difference
        // is that downloadState 1 is removed rather than kept.
        QueryBuilder<CourseRecord> builder = getCourseDao().queryBuilder();
        UserInfo userInfo = getCurrentUser();
        if (userInfo == null) return new ArrayList<>();
        builder.join(DownloadBean.class, DownloadBeanDao.Properties.realContentId)
                .where(DownloadBeanDao.Properties.userId.eq(userInfo.uid))
                .where(DownloadBeanDao.Properties.contentType.eq(13))
                .where(DownloadBeanDao.Properties.enterpriseId.eq(userInfo.enterpriseId));

        List<CourseRecord> results = null;
        try {
            results = builder.orderDesc(CourseDownloadRecordDao.Properties.updateTime).list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (results != null && results.size() > 0) {
            for (Iterator<CourseRecord> it = results.iterator(); it.hasNext(); ) {
                CourseRecord record = it.next();
                if (record.getDownloadState() == 1) {
                    it.remove();
                    continue;
                }
                long version = 0;
                int video = 0, audio = 0;
                List<ContentItem> tasks = getLessonsAll(record.courseId);

                for (ContentItem item : tasks) {
                    if (item.getMediaType() == 22) {
                        audio++;
                    } else
                        video++;
                    version = version + item.getTotalSize();
                }
                if (audio == 0 && video == 0) {
                    it.remove();
                    continue;
                }
                record.flags = audio;
                record.status = video;
                record.version = version;
            }
        }
        return results == null ? new ArrayList<>() : results;
    }


    /**
     * Only the lesson downloads of the given courses are deleted; this method itself leaves the
     * course rows in place.
     */
    public void deleteCourses(CourseRecord... courses) {
        if (courses == null || courses.length <= 0) return;
        ArrayList<ContentItem> items = new ArrayList<>();
        for (CourseRecord record : courses) {
            List<ContentItem> tasks = getLessonsAll(record.getCourseId());
            if (tasks != null)
                items.addAll(tasks);
        }

        if (items.size() > 0) {
            DownloadBatch batch = createBatch(items.toArray(new ContentItem[0]));
            // Builds one batch across every given course's lessons and calls deleteTasks on it. Null
            // or empty input does nothing.
            batch.deleteTasks();
        }
    }

    public void addCourseDownload(CourseRecord record) {
        ResourceManager resourceManager = ResourceManager.getInstance();
        // The MessageRecord carries the course as a resource: senderName holds the key built from
        // courseId, 13 and 22, sentAt the course id, url the course JSON and payload the tag.
        // ResourceManager saves it before the course row is written.
        MessageRecord payload = new MessageRecord();
        payload.setSenderName(DownloadRecordManager.buildKey(record.courseId, 13, 22));
        payload.setSentAt(record.courseId);
        payload.setKind(22);
        payload.setStatus(13);
        payload.setTitle("course");
        payload.setUrl(record.getJson());
        payload.setUnreadCount(1);
        payload.setPayload(record.tag);
        resourceManager.saveResource(payload);
        // insertOrReplace makes a repeated add with the same primary key overwrite the row instead
        // of failing.
        getCourseDao().insertOrReplace(record);
    }


    public CourseRecord getCourseRecord(long courseId) {
        CourseRecord courseRecord = null;
        try {
            // unique() throws when more than one row matches. That case, like any other query
            // failure, is swallowed and null is returned.
            courseRecord = getCourseDao().queryBuilder()
                    .where(CourseDownloadRecordDao.Properties.courseId.eq(courseId))
                    .unique();
        } catch (Exception e) {
            // 查询失败时返回 null
        }
        if (courseRecord != null) {
            // Unlike the list queries, this also stores the lessons on the record in tasks. A
            // course with no lessons is still returned, with zero counts and size.
            List<ContentItem> tasks = courseRecord.tasks = getLessonsAll(courseId);
            long version = 0;
            int video = 0, audio = 0;
            if (tasks != null && tasks.size() > 0) for (ContentItem item : tasks) {
                if (item.getMediaType() == 22) {
                    audio++;
                } else
                    video++;
                version = version + item.getTotalSize();
            }
            courseRecord.flags = audio;
            courseRecord.status = video;
            courseRecord.version = version;
        }
        return courseRecord;
    }

    /**
     * Both lesson getters query with 10 and 4. getLessonsAll passes -1 where getLessonsAudio
     * passes 22, the mediaType that the counting loops treat as audio.
     */
    public List<ContentItem> getLessonsAll(long courseId) {
        return queryRecords(courseId, 10, -1, 4);
    }

    public List<ContentItem> getLessonsAudio(long courseId) {
        return queryRecords(courseId, 10, 22, 4);
    }

}
