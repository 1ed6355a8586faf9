/*
 * Supplies the course and its downloaded lessons to the detail presenter. loadCourse first asks
 * the download service for a local CourseRecord and attaches to it a CourseBean parsed from a
 * stored MessageRecord. When no local record exists, it posts courseDetail and builds a
 * CourseRecord from the reply. reloadLessons refreshes the task list of the cached record.
 */
package com.ximalaya.kidknowledge.pages.downloaddetail;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.course.coursedetail.CourseDetailBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback2;
import com.ximalaya.kidknowledge.pages.login.ApiClient;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.download.DownloadRecordManager;
import com.ximalaya.kidknowledge.storage.LocalStorage;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.kidknowledge.storage.dao.MessageRecord;
import com.ximalaya.kidknowledge.storage.databases.LocalStorageResourceDao;
import com.ximalaya.kidknowledge.utils.JsonUtils;

import java.util.HashMap;

public class DownloadDetailPresenter extends ApiClient implements DetailContract.Model {
    private DetailContract.Presenter controller;
    private CourseDownloadManager downloadService;
    private long courseId;
    private CourseRecord course;


    public DownloadDetailPresenter(long courseId) {
        this.courseId = courseId;
        // The service is looked up once per instance under the "download" key and cast to
        // CourseDownloadManager; every later call uses it.
        downloadService = (CourseDownloadManager) MainApplication.getInstance().getService("download");
    }

    @Override
    public void attachPresenter(DetailContract.Presenter presenter) {
        controller = presenter;
    }

    @Override
    public void loadCourse(ResultCallback2<CourseRecord> callback) {

        // Kept in a field so reloadLessons can later reload its task list.
        course = downloadService.getCourseRecord(courseId);

        LocalStorageResourceDao localStorage = (LocalStorageResourceDao) ((LocalStorage) MainApplication.getInstance().getService(ServiceKeys.storageKey)).getDao(MessageRecord.class);
        // The key is built from the course id with 13 and 22. The stored record must have been
        // written under a key from the same helper, or this lookup finds nothing.
        MessageRecord record = localStorage.load(DownloadRecordManager.buildKey(courseId,13,22));
        // Gson parses the record's url field as CourseBean JSON.
        CourseBean courseBean= record == null ? null : JsonUtils.JsonHelper.getGson().fromJson(record.getUrl(),CourseBean.class);

        // With no local record, a new CourseRecord is built from the server response. It is not
        // stored in the course field, so reloadLessons has no effect after this path.
        if (course == null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("courseId", courseId);
            postPlain("courseDetail", params, new ResultCallback2<CourseDetailBean>() {
                @Override
                public void onSuccess(CourseDetailBean data) {
                    // ret 0 is success. Any other ret goes to the caller's onError along with the
                    // server's message.
                    if (data.ret == 0) {
                        CourseBean item = data.data;
                        CourseRecord c = new CourseRecord(item.courseId,
                                item.title, item.intro, item.cover, item.latestUpdateTime,
                                item.updateCount, item.totalCount, item.bizType);
                        // On this path tag holds the whole CourseDetailBean response, while the
                        // local path stores a CourseBean, so code reading tag meets two different
                        // types.
                        c.tag = data;
                        // The lessons still come from the local download service even though the
                        // course data came from the server.
                        c.tasks = downloadService.getLessonsAll(courseId);
                        callback.onSuccess(c);
                    } else {
                        callback.onError(data.ret, data.msg);
                    }
                }

                @Override
                public void onError(int ret, String msg) {
                    callback.onError(ret, msg);
                }
            });

        } else {
            // courseBean is null when no stored message exists, so a local course can arrive with
            // a null tag.
            course.tag=courseBean ;
            callback.onSuccess(course);
        }
    }

    @Override
    public void reloadLessons() {
        if (course != null) {
            // Replaces the task list on the cached object in place. loadCourse must have found a
            // local record first; otherwise this does nothing.
            course.tasks = downloadService.getLessonsAll(courseId);
        }
    }
}
