/*
 * Turns a course and its lessons into download records and passes them to the course download
 * manager, which is looked up from the application's services under "download".
 * saveCourseDownloads maps each lesson to a ContentItem and creates a batch from them. It then
 * registers a CourseRecord for the course and starts the batch. reloadDownloads deletes every
 * downloaded course and then reschedules.
 */
package com.ximalaya.kidknowledge.utils

import com.ximalaya.kidknowledge.app.MainApplication
import com.ximalaya.kidknowledge.bean.MediaType
import com.ximalaya.kidknowledge.bean.course.CourseBean
import com.ximalaya.kidknowledge.bean.lessson.LessonBean
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager
import com.ximalaya.kidknowledge.storage.dao.ContentItem
import com.ximalaya.kidknowledge.storage.dao.CourseRecord

class DownloadHelper {

    companion object {

        private const val DEFAULT_PRIORITY = 10

        /**
         * Needs the download service to be registered, because the !! throws when the lookup
         * returns null.
         */
        fun reloadDownloads() {
            val downloadService = MainApplication.getInstance().getService("download") as CourseDownloadManager?
            downloadService!!.let {
                val courses = it.downloadedCourses
                // Every downloaded course is deleted before scheduling, which is
                // passed the manager's current busy state.
                it.deleteCourses(*courses.toTypedArray())
                it.scheduleDownload(it.isBusy)
            }
        }

        /**
         * If the service is null, the null-checked calls below skip batch creation, course
         * registration and task start without any error.
         */
        fun saveCourseDownloads(mediaType : MediaType, courseBean : CourseBean, dataList : List<LessonBean>) {
            val service = MainApplication.getInstance().getService("download") as CourseDownloadManager?
            val contents = ArrayList<ContentItem>()
            dataList.forEach {
                val item = ContentItem()
                item.index = it.rank
                item.maxPlayLoc = it.maxPlayLoc
                item.speed = it.progress
                item.isAntiCheat = courseBean.antiCheat
                item.realContentId = it.lessonId
                item.groupContentId = it.courseId
                item.priority = DEFAULT_PRIORITY
                item.duration = it.duration
                item.cover = it.bigCover
                // When bizType is not 1 and rectCover is present, rectCover replaces the lesson
                // cover. It is also written into courseBean.cover, so the CourseRecord built below
                // carries it as well.
                if (courseBean.bizType != 1 && courseBean.rectCover != null) {
                    item.cover = courseBean.rectCover
                    courseBean.cover = courseBean.rectCover
                }
                // AUDIO gets one media code, and every other MediaType, VIDEO included, gets the
                // other.
                item.mediaType = if (mediaType == MediaType.AUDIO) {
                    22
                } else {
                    23
                }
                item.title = it.title
                item.lecturer = courseBean.lecturer
                item.downloadUrl = it.downloadUrl

                item.contentType = 10
                item.label = it.type()
                // token keeps the lesson as JSON, and payload keeps the lesson object itself.
                item.token = it.json()
                item.payload = it

                // Video items are left with ContentItem's default totalSize.
                if (mediaType != MediaType.VIDEO) {
                    item.totalSize = it.downloadSize
                }
                contents.add(item)
            }
            // The batch is created before the course record is added, and its tasks start only
            // after that registration.
            val content = service?.createBatch(*contents.toTypedArray())

            val list = CourseRecord(courseBean.courseId, courseBean.title, courseBean.simpleIntro, courseBean.cover, courseBean.latestUpdateTime, courseBean.updateCount, courseBean.totalCount, courseBean.bizType)
            list.json = courseBean.json()
            list.tag = courseBean

            service?.addCourseDownload(list)
            content?.startTasks()
        }
    }
}
