/*
 * Converts lesson, course, book, study-training and download-record beans into player Track
 * objects, and turns download records back into lesson and book beans. Each converter builds new
 * objects field by field and, where it can, attaches a local file path by matching against records
 * from the course download manager. That manager comes from the static downloadService field in
 * lessonDetailToTrack, and from getService("download") at call time in the other methods. The
 * lesson-list converters also return, as the second element of a Pair, a trial count adjusted for
 * skipped lessons. All methods are static, and the only shared state is the downloadService field
 * set when the class is initialised.
 */
package com.ximalaya.kidknowledge.track;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.ServiceKeys;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.LessonDetailDataBean;
import com.ximalaya.kidknowledge.bean.lessson.lessondetail.ListLessonDetailBean;
import com.ximalaya.kidknowledge.bean.lessson.listlesson.ListLessonDataBean;
import com.ximalaya.kidknowledge.bean.record.BookRecordEntity;
import com.ximalaya.kidknowledge.bean.train.studytrain.StudyTrainContent;
import com.ximalaya.kidknowledge.service.download.CourseDownloadManager;
import com.ximalaya.kidknowledge.service.resource.ResourceManager;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;
import com.ximalaya.kidknowledge.storage.dao.CourseRecord;
import com.ximalaya.kidknowledge.storage.dao.MessageRecord;
import com.ximalaya.kidknowledge.storage.dao.PlaybackRecord;
import com.ximalaya.kidknowledge.utils.JsonUtils;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Lessson与Track之间的转换器。
 */
public class TrackConverter {

    /**
     * Resolved once, during class initialisation, from the MainApplication instance. Only
     * lessonDetailToTrack reads this field; the other methods fetch the service again on each
     * call.
     */
    private static CourseDownloadManager downloadService = (CourseDownloadManager) MainApplication.getInstance().getService(ServiceKeys.downloadKey);

    /**
     * Returns the playable lessons as Tracks, plus a trial count that counts only those tracks. A
     * lesson is skipped when it is a prevue or has no audio, and a skip at an index below
     * trailCount lowers the count by one. Example: with trailCount 3 and lessons [prevue, audio,
     * no-audio, audio, audio], indices 0 and 2 are skipped, both below 3, so three tracks come
     * back with a count of 1. A null or empty list gives an empty list and the unchanged count.
     */
    public static Pair<List<Track>, Integer> lessonsToTracks(CourseBean courseBean, List<LessonBean> listLessons, int trailCount) {
        List<Track> tracks = new ArrayList<>();
        if (listLessons != null && listLessons.size() > 0) {
            CourseDownloadManager manager = (CourseDownloadManager) MainApplication.getInstance().getService("download");
            // Download state for every lesson is looked up under the first lesson's courseId, so
            // the list is taken to hold lessons of a single course.
            long courseId = listLessons.get(0).courseId;
            CourseRecord courseRecord = manager.getCourseRecord(courseId);
            List<ContentItem> lessons = null;
            // A course with no download record leaves lessons null, so no track in this call gets
            // a local path.
            if (courseRecord != null) {
                lessons = courseRecord.tasks;
            }
            int sum = trailCount;
            for (int i = 0; i < listLessons.size(); i++) {
                LessonBean value = listLessons.get(i);
                if (value.prevue == 1 || !value.hasAudio) {
                    // This compares against the original trailCount, not sum, because trailCount
                    // is only overwritten after the loop.
                    if (trailCount > i) {
                        sum--;
                    }
                } else {
                    // lessonToTrack reads courseBean's auth info and covers directly, so
                    // courseBean has to be non-null here.
                    Track transform = lessonToTrack(courseBean, value);
                    // 添加下载状态
                    if (lessons != null && lessons.size() > 0) {
                        for (ContentItem item : lessons) {
                            // A task matches when mediaType is 22, realContentId equals lessonId and status
                            // equal 4. If several tasks match, the last one's path wins.
                            if (item.getMediaType() == 22 && item.getRealContentId() == value.lessonId && item.getStatus() == 4) {
                                transform.setDownloadedSaveFilePath(item.getLocalPath());
                            }
                        }
                    }
                    tracks.add(transform);
                }
            }
            // The adjusted count replaces the parameter so that the returned Pair carries it.
            trailCount = sum;
        }
        return new Pair<>(tracks, trailCount);
    }

    /**
     * Same filtering and trial-count logic as lessonsToTracks. Because the items are
     * LessonDetailDataBean, lessonToTrack takes its detail branch: the album and course name come
     * from each lesson's own course, while the rect-cover override and fiveLesson still read
     * courseBean.
     */
    public static Pair<List<Track>, Integer> lessonDetailsToTracks(CourseBean courseBean, List<LessonDetailDataBean> listLessons, int trailCount) {
        List<Track> tracks = new ArrayList<>();
        if (listLessons != null && listLessons.size() > 0) {
            CourseDownloadManager manager = (CourseDownloadManager) MainApplication.getInstance().getService("download");
            long courseId = listLessons.get(0).courseId;
            CourseRecord courseRecord = manager.getCourseRecord(courseId);
            List<ContentItem> lessons = null;
            if (courseRecord != null) {
                lessons = courseRecord.tasks;
            }
            int sum = trailCount;
            for (int i = 0; i < listLessons.size(); i++) {
                LessonDetailDataBean value = listLessons.get(i);
                if (value.prevue == 1 || !value.hasAudio) {
                    if (trailCount > i) {
                        sum--;
                    }
                } else {
                    Track transform = lessonToTrack(courseBean, value);
                    // 添加下载状态
                    if (lessons != null && lessons.size() > 0) {
                        for (ContentItem item : lessons) {
                            if (item.getMediaType() == 22 && item.getRealContentId() == value.lessonId && item.getStatus() == 4) {
                                transform.setDownloadedSaveFilePath(item.getLocalPath());
                            }
                        }
                    }
                    tracks.add(transform);
                }
            }
            trailCount = sum;
        }
        return new Pair<>(tracks, trailCount);
    }

    /**
     * Converts every lesson that has audio, with no prevue filtering, and returns trailCount
     * untouched. Each track gets its download path from lessonDetailToTrack and is flagged as a
     * five-lesson track.
     */
    public static Pair<List<Track>, Integer> fiveLessonDetailsToTracks(long courseId, List<LessonDetailDataBean> listLessons, int trailCount) {
        List<Track> tracks = new ArrayList<>();
        if (listLessons != null && listLessons.size() > 0) {
            for (int i = 0; i < listLessons.size(); i++) {
                LessonDetailDataBean value = listLessons.get(i);
                if (value.hasAudio) {
                    Track track = lessonDetailToTrack(value);
                    // Only courseId 5 gets play source 1007; every other id keeps the play source
                    // the new Track already had.
                    if (courseId == 5) {
                        track.setPlaySource(1007);
                    }
                    // Set after lessonDetailToTrack, so it replaces the fiveLesson value copied
                    // from the course there.
                    track.setFiveLession(1);
                    tracks.add(track);

                }
            }
        }
        return new Pair<>(tracks, trailCount);
    }

    /**
     * Uses lesson.course as the course, so both the album and the cover override come from the
     * same course object. Returns null for a null lesson.
     */
    public static Track lessonDetailToTrack(LessonDetailDataBean lesson) {
        Track track = null;
        if (lesson != null) {
            track = lessonToTrack(lesson.course, lesson);
            // Reads the class-level downloadService and asks for a record with status 4. When none
            // is found the path is set to null.
            ContentItem downloadRecord = downloadService.findRecordWithStatus(lesson.lessonId, 4);
            track.setDownloadedSaveFilePath(downloadRecord != null ? downloadRecord.getLocalPath() : null);
        }
        return track;
    }

    /**
     * Builds the album from the course, with bigCover used for both the large and middle sizes and
     * no rectCover substitution. It does nothing when either argument is null.
     */
    private static void applyCourseAlbum(Track track, CourseBean course) {
        if (course != null && track != null) {
            SubordinatedAlbum album = new SubordinatedAlbum();
            album.setAlbumId(course.courseId);
            album.setAlbumTitle(course.title);
            album.setCoverUrlLarge(course.bigCover);
            album.setCoverUrlSmall(course.smallCover);
            album.setCoverUrlMiddle(course.bigCover);
            track.setAlbum(album);
            track.setFiveLession(course.fiveLesson);
        }
    }

    /**
     * Builds a lesson Track whose covers are written several times, and the last write wins. The
     * lesson covers are replaced by the course covers, then by rectCover when bizType is not 1,
     * and detail lessons then reset the large and small covers. Example: a detail lesson whose
     * course has bizType 2 and rectCover R ends with middle R, large course.bigCover and small the
     * lesson's smallCover.
     */
    private static Track lessonToTrack(CourseBean courseBean, LessonBean lesson) {
        Track track = null;
        if (lesson != null) {

            track = new Track();

            if (lesson.getAuthInfo() != null) {
                track.setAuthCode(lesson.getAuthInfo().authCode);
                track.setAuthMsg(lesson.getAuthInfo().authMsg);
            }
            // courseBean must not be null: its auth info and covers are read here and below before
            // any null check on it.
            if (courseBean.getAuthInfo() != null) {
                track.setCourseAuthCode(courseBean.getAuthInfo().authCode);
            }

            track.setRank(lesson.rank);
            track.setDataId(lesson.lessonId);
            track.setCourseId(lesson.courseId);
            track.setTrackTitle(lesson.title);
            track.setDuration(lesson.duration);
            // Paid is cleared when either play URL is present. With both empty, it keeps whatever
            // the new Track holds.
            if (!TextUtils.isEmpty(lesson.playUrlAac64)) {
                track.setPlayUrl64M4a(lesson.playUrlAac64);
                track.setPaid(false);
            }
            if (!TextUtils.isEmpty(lesson.playUrlAac24)) {
                track.setPlayUrl24M4a(lesson.playUrlAac24);
                track.setPaid(false);
            }
            // The saved play location is scaled by 1000 for the millisecond field.
            track.setLastPlayedMills(lesson.lastPlayLoc * 1000);
            track.setTrackTitle(lesson.title);
            track.setKind("lesson");
            track.setCoverUrlLarge(lesson.bigCover);
            track.setCoverUrlSmall(lesson.smallCover);
            // Overwrites the lesson covers set just above, so from this point the covers come from
            // courseBean.
            track.setCoverUrlLarge(courseBean.bigCover);
            track.setCoverUrlSmall(courseBean.smallCover);
            track.setHasSample(lesson.isSample());

            // For any bizType other than 1 with a non-null rectCover, all three cover sizes switch
            // to rectCover.
            if (courseBean.bizType != 1 && courseBean.rectCover != null) {
                track.setCoverUrlMiddle(courseBean.rectCover);
                track.setCoverUrlLarge(courseBean.rectCover);
                track.setCoverUrlSmall(courseBean.rectCover);
            }

            // Detail lessons carry their own course, which supplies the course name, description
            // and album; bean.course must be non-null on this branch. Large and small covers are
            // reset here, so after a rect override only the middle cover keeps rectCover.
            if (lesson instanceof LessonDetailDataBean) {
                LessonDetailDataBean bean = (LessonDetailDataBean) lesson;
                track.setCourseName(bean.course.title);
                track.setCoverUrlLarge(bean.course.bigCover);
                track.setCoverUrlSmall(bean.smallCover);
                track.setCourseDescribe(bean.course.intro);

                SubordinatedAlbum album = new SubordinatedAlbum();
                album.setAlbumId(bean.course.courseId);
                album.setAlbumTitle(bean.course.title);
                album.setCoverUrlLarge(bean.course.bigCover);
                album.setCoverUrlSmall(bean.course.smallCover);
                album.setCoverUrlMiddle(bean.course.bigCover);

                // Unlike the non-detail branch, rectCover replaces only the album's large and
                // small covers; middle stays bigCover.
                if (bean.course.bizType != 1 && bean.course.rectCover != null) {
                    album.setCoverUrlLarge(bean.course.rectCover);
                    album.setCoverUrlSmall(bean.course.rectCover);
                }

                track.setAlbum(album);
                // fiveLesson is read from courseBean rather than bean.course. When called from
                // lessonDetailToTrack these are the same object.
                track.setFiveLession(courseBean.fiveLesson);
            } else if (courseBean != null) {

                SubordinatedAlbum album = new SubordinatedAlbum();
                album.setAlbumId(courseBean.courseId);
                album.setAlbumTitle(courseBean.title);
                album.setCoverUrlLarge(courseBean.bigCover);
                album.setCoverUrlSmall(courseBean.smallCover);
                album.setCoverUrlMiddle(courseBean.bigCover);

                // Here rectCover replaces all three album sizes, middle included.
                if (courseBean.bizType != 1 && courseBean.rectCover != null) {
                    album.setCoverUrlMiddle(courseBean.rectCover);
                    album.setCoverUrlLarge(courseBean.rectCover);
                    album.setCoverUrlSmall(courseBean.rectCover);
                }

                track.setAlbum(album);
                track.setFiveLession(courseBean.fiveLesson);
            }
        }
        return track;
    }

    /**
     * A null list gives null rather than an empty list. Each book becomes its own album, keyed by
     * bookId. If several downloaded records match a book, the path of the last one wins.
     */
    public static List<Track> booksToTracks(List<BookBean> books) {
        List<Track> bookTracks = null;
        if (books != null) {
            bookTracks = new ArrayList<>();
            // Queried once and reused for every book, so the matching work is books times records.
            List<ContentItem> items = ((CourseDownloadManager) MainApplication.getInstance().getService("download")).queryDownloadedRecords();
            for (BookBean book : books) {
                Track bookTrack = new Track();
                bookTrack.setDataId(book.bookId);
                bookTrack.setTrackTitle(book.title);
                bookTrack.setTrackTags(book.subTitle);
                bookTrack.setAuthor(book.author);
                bookTrack.setLecturer(book.lecturer);

                if (!TextUtils.isEmpty(book.playUrlAac64)) {
                    bookTrack.setPlayUrl64M4a(book.playUrlAac64);
                    bookTrack.setPaid(false);
                }
                if (!TextUtils.isEmpty(book.playUrlAac24)) {
                    bookTrack.setPlayUrl24M4a(book.playUrlAac24);
                    bookTrack.setPaid(false);
                }
                if (book.getAuthInfo() != null) {
                    bookTrack.setAuthMsg(book.getAuthInfo().authMsg);
                    bookTrack.setAuthCode(book.getAuthInfo().authCode);
                }

                // Scaled by 1000 for the millisecond field, as in lessonToTrack.
                bookTrack.setLastPlayedMills(book.lastPlayLoc * 1000);
                bookTrack.setKind("book");
                bookTrack.setDuration(book.duration);

                // The track gets only the large and small covers; midCover goes only onto the
                // album below.
                bookTrack.setCoverUrlLarge(book.bigCover);
                bookTrack.setCoverUrlSmall(book.smallCover);

                SubordinatedAlbum album = new SubordinatedAlbum();
                album.setAlbumId(book.bookId);
                album.setAlbumTitle(book.title);
                album.setCoverUrlLarge(book.bigCover);
                album.setCoverUrlSmall(book.smallCover);
                album.setCoverUrlMiddle(book.midCover);

                bookTrack.setAlbum(album);
                if (items != null) {
                    for (ContentItem item : items) {
                        if (item.getMediaType() == 22 && item.getRealContentId() == book.bookId && item.getStatus() == 4) {
                            bookTrack.setDownloadedSaveFilePath(item.getLocalPath());
                        }
                    }
                }
                bookTracks.add(bookTrack);
            }
        }
        return bookTracks;
    }

    /**
     * 与 booksToTracks 相同，另外把 trackStatus 设为 1005
     */
    public static List<Track> booksToTracksWithStatus(List<BookBean> books) {
        List<Track> bookTracks = null;
        if (books != null) {
            bookTracks = new ArrayList<>();
            List<ContentItem> items = ((CourseDownloadManager) MainApplication.getInstance()
                    .getService("download"))
                    .queryDownloadedRecords();
            for (BookBean book : books) {
                Track bookTrack = new Track();
                // Set before the other fields; nothing later in the loop overwrites it.
                bookTrack.setTrackStatus(1005);
                bookTrack.setDataId(book.bookId);
                bookTrack.setTrackTitle(book.title);
                bookTrack.setTrackTags(book.subTitle);
                bookTrack.setAuthor(book.author);
                bookTrack.setLecturer(book.lecturer);

                if (!TextUtils.isEmpty(book.playUrlAac64)) {
                    bookTrack.setPlayUrl64M4a(book.playUrlAac64);
                    bookTrack.setPaid(false);
                }
                if (!TextUtils.isEmpty(book.playUrlAac24)) {
                    bookTrack.setPlayUrl24M4a(book.playUrlAac24);
                    bookTrack.setPaid(false);
                }
                if (book.getAuthInfo() != null) {
                    bookTrack.setAuthMsg(book.getAuthInfo().authMsg);
                    bookTrack.setAuthCode(book.getAuthInfo().authCode);
                }

                bookTrack.setLastPlayedMills(book.lastPlayLoc * 1000);
                bookTrack.setKind("book");
                bookTrack.setDuration(book.duration);

                bookTrack.setCoverUrlLarge(book.bigCover);
                bookTrack.setCoverUrlSmall(book.smallCover);

                SubordinatedAlbum album = new SubordinatedAlbum();
                album.setAlbumId(book.bookId);
                album.setAlbumTitle(book.title);
                album.setCoverUrlLarge(book.bigCover);
                album.setCoverUrlSmall(book.smallCover);
                album.setCoverUrlMiddle(book.midCover);

                bookTrack.setAlbum(album);
                if (items != null) {
                    for (ContentItem item : items) {
                        if (item.getMediaType() == 22 && item.getRealContentId() == book.bookId && item.getStatus() == 4) {
                            bookTrack.setDownloadedSaveFilePath(item.getLocalPath());
                        }
                    }
                }
                bookTracks.add(bookTrack);
            }
        }
        return bookTracks;
    }

    /**
     * Builds lighter tracks than booksToTracks: no subtitle tags, auth info, last-played position
     * or album. A null list gives null.
     */
    public static List<Track> bookRecordsToTracks(List<BookRecordEntity> bookRecords) {
        List<Track> bookTracks = null;
        if (bookRecords != null) {
            bookTracks = new ArrayList<>();
            List<ContentItem> items = ((CourseDownloadManager) MainApplication.getInstance().getService("download")).queryDownloadedRecords();
            for (BookRecordEntity bookRecord : bookRecords) {

                Track bookTrack = new Track();
                bookTrack.setDataId(bookRecord.bookId);
                bookTrack.setTrackTitle(bookRecord.title);
                bookTrack.setAuthor(bookRecord.author);
                bookTrack.setLecturer(bookRecord.lecturer);

                bookTrack.setKind("book");

                bookTrack.setDuration(bookRecord.duration);
                // The large cover comes from the record's cover field and the small one from
                // getSmallCover.
                bookTrack.setCoverUrlLarge(bookRecord.cover);
                bookTrack.setCoverUrlSmall(bookRecord.getSmallCover());

                if (!TextUtils.isEmpty(bookRecord.playUrlAac64)) {
                    bookTrack.setPlayUrl64M4a(bookRecord.playUrlAac64);
                    bookTrack.setPaid(false);
                }
                if (!TextUtils.isEmpty(bookRecord.playUrlAac24)) {
                    bookTrack.setPlayUrl24M4a(bookRecord.playUrlAac24);
                    bookTrack.setPaid(false);
                }

                if (items != null) {
                    for (ContentItem item : items) {
                        // Same match rule as for books: mediaType 22, realContentId equal to bookId, status
                        // 4.
                        if (item.getMediaType() == 22 && item.getRealContentId() == bookRecord.bookId && item.getStatus() == 4) {
                            bookTrack.setDownloadedSaveFilePath(item.getLocalPath());
                        }
                    }
                }
                bookTracks.add(bookTrack);
            }
        }
        return bookTracks;
    }

    /**
     * Maps download columns into track fields: realContentId to id, title to title, author to
     * author, lecturer to lecturer, duration to duration, and cover to both covers. Kind is
     * always "book", whatever the item's mediaType. A null list returns null.
     */
    public static List<Track> downloadItemsToTracks(List<ContentItem> items) {
        List<Track> saveTracks = null;
        if (items != null) {
            saveTracks = new ArrayList<>();
            for (ContentItem contentItem : items) {
                Track saveTrack = new Track();
                saveTrack.setDataId(contentItem.getRealContentId());
                saveTrack.setTrackTitle(contentItem.getTitle());
                saveTrack.setAuthor(contentItem.getAuthor());
                saveTrack.setLecturer(contentItem.getLecturer());
                saveTrack.setKind("book");
                saveTrack.setDuration(contentItem.getDuration());
                saveTrack.setCoverUrlLarge(contentItem.getCover());
                saveTrack.setCoverUrlSmall(contentItem.getCover());
                // The local path is set only for items whose status equals 4.
                if (contentItem.getStatus() == 4) {
                    saveTrack.setDownloadedSaveFilePath(contentItem.getLocalPath());
                }
                saveTracks.add(saveTrack);
            }
        }

        return saveTracks;
    }

    /**
     * A null book returns null. The record is looked up with status 4 and its status is checked
     * for 4 again before the path is used.
     */
    public static Track bookToTrack(BookBean book) {
        Track track = null;
        if (book != null) {
            // The lookup runs before the Track is built. Compared with booksToTracks, no album,
            // auth info or last-played position is set.
            ContentItem item = ((CourseDownloadManager) MainApplication.getInstance().getService("download")).queryRecordForContent(book.bookId, 4);
            track = new Track();
            track.setDataId(book.bookId);
            track.setTrackTitle(book.title);
            track.setTrackTags(book.subTitle);
            track.setAuthor(book.author);
            track.setLecturer(book.lecturer);
            if (!TextUtils.isEmpty(book.playUrlAac64)) {
                track.setPlayUrl64M4a(book.playUrlAac64);
                track.setPaid(false);
            }
            if (!TextUtils.isEmpty(book.playUrlAac24)) {
                track.setPlayUrl24M4a(book.playUrlAac24);
                track.setPaid(false);
            }
            track.setKind("book");
            track.setDuration(book.duration);
            track.setCoverUrlLarge(book.bigCover);
            track.setCoverUrlSmall(book.smallCover);
            if (item != null && item.getStatus() == 4) {
                track.setDownloadedSaveFilePath(item.getLocalPath());
            }
        }
        return track;
    }

    @Nullable
    public static Track studyTrainContentToTrack(StudyTrainContent studyTrainContent) {
        Track track = null;
        if (studyTrainContent != null) {
            Long bookId = studyTrainContent.getBookId();
            // Returning here avoids unboxing a null Long in the lookup below.
            if (bookId == null) {
                return null;
            }
            ContentItem item = ((CourseDownloadManager) MainApplication.getInstance()
                    .getService("download"))
                    .queryRecordForContent(bookId.longValue(), 4);
            track = new Track();
            // Auto-unboxes the Long, which is non-null at this point.
            track.setDataId(studyTrainContent.getBookId());
            track.setTrackTitle(studyTrainContent.getTitle());
            track.setTrackTags(studyTrainContent.getSubTitle());
            track.setAuthor(studyTrainContent.getAuthor());
            track.setLecturer(studyTrainContent.getLecturer());
            if (!TextUtils.isEmpty(studyTrainContent.getPlayUrlAac64())) {
                track.setPlayUrl64M4a(studyTrainContent.getPlayUrlAac64());
                track.setPaid(false);
            }
            if (!TextUtils.isEmpty(studyTrainContent.getPlayUrlAac24())) {
                track.setPlayUrl24M4a(studyTrainContent.getPlayUrlAac24());
                track.setPaid(false);
            }
            track.setKind("book");
            // A null duration leaves the track's duration as the new Track holds it.
            Integer durationSafe = studyTrainContent.getDuration();
            if (durationSafe != null) {
                track.setDuration(durationSafe);
            }
            track.setCoverUrlLarge(studyTrainContent.getBigCover());
            track.setCoverUrlSmall(studyTrainContent.getSmallCover());
            if (item != null && item.getStatus() == 4) {
                track.setDownloadedSaveFilePath(item.getLocalPath());
            }
        }
        return track;
    }

    /**
     * A null list returns null. totalCount is the item count. Field mapping: speed to progress,
     * maxPlayLoc to maxPlayLoc, realContentId to lessonId, groupContentId to courseId, duration to duration.
     */
    public static ListLessonDataBean downloadsToListLessonData(List<ContentItem> items) {

        if (items == null) {
            return null;
        }
        ListLessonDataBean dataBaseBean = new ListLessonDataBean();
        List<LessonBean> lessons = new ArrayList<>();
        dataBaseBean.dataList = lessons;
        dataBaseBean.totalCount = items.size();

        for (ContentItem item : items) {
            // Each item costs a resource lookup and a JSON parse. The record's url string is
            // parsed as LessonBean JSON, and only its isSample is kept.
            MessageRecord messageRecord = ResourceManager.getInstance().getResourceById(item.getRealContentId());
            LessonBean sample =  JsonUtils.JsonHelper.getGson().fromJson(messageRecord.getUrl(),LessonBean.class);
            LessonBean lesson = new LessonBean();
            lesson.progress = item.getSpeed();
            lesson.maxPlayLoc = item.getMaxPlayLoc();
            lesson.title = item.getTitle();
            lesson.lessonId = item.getRealContentId();
            lesson.courseId = item.getGroupContentId();
            lesson.bigCover = item.getCover();
            lesson.smallCover = item.getCover();
            lesson.cover = item.getCover();
            // 以item的时长为准
            lesson.duration = item.getDuration();
            // 下载表里的记录不带试听标记，从资源记录中取
            if (sample != null) {
                lesson.isSample = sample.isSample;
            }
            // A mediaType of 22 marks the lesson as audio; any other mediaType marks it as video.
            if (item.getMediaType() == 22) {
                lesson.hasAudio = true;
            } else {
                lesson.hasVideo = true;
            }
            lessons.add(lesson);
        }
        return dataBaseBean;
    }


    /**
     * Same mapping as downloadsToListLessonData except for the sample flag, which is not looked up
     * here. A null list gives null.
     */
    public static ListLessonDetailBean downloadsToListLessonDetail(List<ContentItem> items) {
        if (items == null) {
            return null;
        }

        ListLessonDetailBean dataBaseBean = new ListLessonDetailBean();
        List<LessonDetailDataBean> lessons = new ArrayList<>();
        // Writes through data, so a new ListLessonDetailBean must already hold a non-null data
        // object.
        dataBaseBean.data.dataList = lessons;
        dataBaseBean.data.totalCount = items.size();
        for (ContentItem item : items) {
            LessonDetailDataBean lesson = new LessonDetailDataBean();
            lesson.progress = item.getSpeed();
            lesson.maxPlayLoc = item.getMaxPlayLoc();
            lesson.title = item.getTitle();
            lesson.lessonId = item.getRealContentId();
            lesson.courseId = item.getGroupContentId();
            lesson.bigCover = item.getCover();
            lesson.smallCover = item.getCover();
            lesson.cover = item.getCover();
            // 以item的时长为准
            lesson.duration = item.getDuration();
            // Exactly one of hasAudio and hasVideo is set per lesson: 22 means audio, anything
            // else means video.
            if (item.getMediaType() == 22) {
                lesson.hasAudio = true;
            } else {
                lesson.hasVideo = true;
            }
            lessons.add(lesson);
        }
        return dataBaseBean;
    }

    /**
     * Rebuilds lesson detail from a download record with status 1024, chosen by assetType. 22 uses
     * findRecordWithStatus, and 23 or 24 use findRecordAlt. Any other assetType runs no lookup and
     * returns null.
     */
    public static LessonDetailDataBean downloadToLessonDetail(long lessonId, int assetType) {
        ContentItem item = null;
        // This local variable shadows the class field, so this method uses the service fetched at
        // call time.
        CourseDownloadManager downloadService = (CourseDownloadManager) MainApplication.getInstance().getService("download");
        if (assetType == 22) {
            item = downloadService.findRecordWithStatus(lessonId, 1024);
        } else if (assetType == 23 || assetType == 24) {
            item = downloadService.findRecordAlt(lessonId, 1024);
        }
        if (item == null) {
            return null;
        }

        // Looked up by the item's group id. When the result is present it fills in the course
        // title and covers.
        CourseRecord courseRecord = downloadService.getCourseRecord(item.getGroupContentId());
        LessonDetailDataBean lessonDetailDataBean = new LessonDetailDataBean();
        lessonDetailDataBean.course = new CourseBean();

        lessonDetailDataBean.duration = item.getDuration();
        lessonDetailDataBean.title = item.getTitle();
        lessonDetailDataBean.lessonId = item.getRealContentId();
        lessonDetailDataBean.courseId = item.getGroupContentId();
        lessonDetailDataBean.bigCover = item.getCover();
        lessonDetailDataBean.smallCover = item.getCover();
        lessonDetailDataBean.cover = item.getCover();
        lessonDetailDataBean.course.lecturer = item.getLecturer();
        lessonDetailDataBean.course.courseId = item.getGroupContentId();
        lessonDetailDataBean.course.antiCheat = item.isAntiCheat();

        // Without a course record, the course keeps only the lecturer, id and antiCheat copied
        // from the item.
        if (courseRecord != null) {
            lessonDetailDataBean.course.title = courseRecord.title;
            lessonDetailDataBean.course.bigCover = courseRecord.getCover();
            lessonDetailDataBean.course.smallCover = courseRecord.getCover();
        }
        // Only the opposite kind is checked, with status 4: a mediaType of 22 sets hasVideo, and 23 or
        // 24 sets hasAudio. The other flag keeps its default.
        if (item.getMediaType() == 22) {
            lessonDetailDataBean.hasVideo = downloadService.findRecordAlt(lessonDetailDataBean.lessonId, 4) != null;
        } else if (item.getMediaType() == 23 || item.getMediaType() == 24) {

            lessonDetailDataBean.hasAudio = downloadService.findRecordWithStatus(lessonDetailDataBean.lessonId, 4) != null;
        }
        return lessonDetailDataBean;
    }

    /**
     * Copies identity, covers, progress (from speed), antiCheat and maxPlayLoc into a new
     * BookBean. Play URLs and duration are not copied. A null item gives null.
     */
    public static BookBean downloadToBook(ContentItem item) {
        if (item == null) {
            return null;
        }
        BookBean bookBean = new BookBean();
        bookBean.bookId = item.getRealContentId();
        bookBean.title = item.getTitle();
        bookBean.author = item.getAuthor();
        bookBean.lecturer = item.getLecturer();
        bookBean.bigCover = item.getCover();
        bookBean.smallCover = item.getCover();
        bookBean.cover = item.getCover();
        bookBean.progress = item.getSpeed();
        bookBean.antiCheat = item.isAntiCheat();
        bookBean.maxPlayLoc = item.getMaxPlayLoc();

        return bookBean;
    }

    /**
     * Unwraps each playback record's ContentItem and delegates to downloadItemsToTracks. Both a
     * null and an empty list give null, whereas downloadItemsToTracks returns an empty list for
     * empty input.
     */
    public static List<Track> downloadEntitiesToTracks(List<PlaybackRecord> items) {
        if (items == null) {
            return null;
        }
        int size = items.size();
        if (size == 0) {
            return null;
        }
        List<ContentItem> temp = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // instanceof is false for null, so null entries are skipped rather than reaching
            // getRecord.
            if (items.get(i) instanceof PlaybackRecord) {
                temp.add(items.get(i).getRecord());
            }
        }
        return downloadItemsToTracks(temp);
    }
}
