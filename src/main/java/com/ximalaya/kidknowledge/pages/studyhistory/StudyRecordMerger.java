/*
 * Merges the study records in a given bean with the device's local play records, separately for
 * books and courses. Each merge asks ResourceManager for up to maxCount recent local records. When
 * the bean is empty, it builds a new bean purely from local records. Otherwise it raises each bean
 * record's progress, position and time to the larger of the two sources and puts local records
 * newer than the bean's latest recordTime in front. Titles and covers for local records come from
 * DAOs of the LocalStorage service fetched in the constructor.
 */
package com.ximalaya.kidknowledge.pages.studyhistory;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.record.BookRecordEntity;
import com.ximalaya.kidknowledge.bean.record.BookRecordsDataBean;
import com.ximalaya.kidknowledge.bean.record.CourseRecordEntity;
import com.ximalaya.kidknowledge.bean.record.CourseRecordsDataBean;
import com.ximalaya.kidknowledge.bean.record.LastPlayRecord;
import com.ximalaya.kidknowledge.bean.record.LessonRecordEntity;
import com.ximalaya.kidknowledge.service.record2.PlaybackRecord;
import com.ximalaya.kidknowledge.service.record2.PlaybackState;
import com.ximalaya.kidknowledge.service.record2.PlaybackSummary;
import com.ximalaya.kidknowledge.service.resource.ResourceManager;
import com.ximalaya.kidknowledge.service.record.PlayRecordBinderMaster;
import com.ximalaya.kidknowledge.storage.LocalStorage;
import com.ximalaya.kidknowledge.storage.dao.ProgressRecord;
import com.ximalaya.kidknowledge.storage.dao.ResourceRecord;
import com.ximalaya.kidknowledge.storage.databases.BookDbRecordDao;
import com.ximalaya.kidknowledge.storage.databases.CourseDbRecordDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StudyRecordMerger {
    private ResourceManager playRecordManager;
    private LocalStorage storage;

    /**
     * The storage service is looked up by the "storage" key and cast to LocalStorage; both merges
     * read their DAOs from it.
     */
    public StudyRecordMerger() {
        playRecordManager = ResourceManager.getInstance();
        storage = (LocalStorage) MainApplication.getInstance().getService("storage");
    }

    /**
     * Returns a bean of at most maxCount books. With no bean records, it is built from local
     * records. Without local records, the given bean is returned as is, including null. Otherwise
     * local-only newer books precede the bean's books, each bean book is raised to its local
     * progress, and the list is sorted.
     */
    public BookRecordsDataBean mergeBookRecords(BookRecordsDataBean dataBean, int maxCount) {
        List<PlaybackRecord> recordList = playRecordManager.queryRecentBooks(maxCount);
        // A null and an empty local result both mean there is nothing local to merge.
        boolean enablePlayRecord = recordList != null && recordList.size() != 0;

        BookRecordsDataBean resultBean;

        // A null bean, a zero totalCount, a null list or an empty list all count as an empty bean.
        if (dataBean == null || dataBean.totalCount == 0 || dataBean.dataList == null || dataBean.dataList.size() == 0) {
            // the given bean has no records
            if (enablePlayRecord) {
                // build the result from local play records
                int size = recordList.size();
                BookDbRecordDao dao = (BookDbRecordDao) storage.getDao(ResourceRecord.class);
                List<BookRecordEntity> bookRecordList = new ArrayList<>();

                for (int i = 0; i < size; i++) {
                    PlaybackRecord record = recordList.get(i);
                    // A play record's startTime serves as the book id key here; records whose book
                    // details are missing locally are skipped.
                    ResourceRecord resourceRecord = dao.load(record.startTime);
                    if (resourceRecord == null) {
                        continue;
                    }
                    BookRecordEntity book = new BookRecordEntity(resourceRecord.getBookId(), resourceRecord.getTitle(), resourceRecord.getCover(), resourceRecord.getBigCover(),
                            resourceRecord.getMidCover(), resourceRecord.getSmallCover(), resourceRecord.getAuthor(),
                            resourceRecord.getLecturer(), resourceRecord.getDuration(), record.level, record.progress, resourceRecord.getPlayUrlAac64(), resourceRecord.getPlayUrlAac24());
                    book.subTitle = resourceRecord.getSubTitle();
                    book.recordTime = resourceRecord.getRecordTime();

                    bookRecordList.add(book);
                }

                resultBean = new BookRecordsDataBean();
                // totalCount is the number of local records fetched, including any skipped above,
                // so it can be larger than dataList's size.
                resultBean.totalCount = size;
                resultBean.dataList = bookRecordList;
                return resultBean;
            } else {
                return dataBean;
            }
        }

        if (!enablePlayRecord) {
            return dataBean;
        }

        List<BookRecordEntity> bookList = new ArrayList<>();
        List<BookRecordEntity> resultList = dataBean.dataList;
        List<Long> idList = new ArrayList<>();
        Map<Long, Integer> map = new HashMap<>();
        long recordTime = 0;

        // idList, bookList and map record each bean book's id, entry and index, and recordTime
        // ends as the newest recordTime among them.
        int i = 0;
        for (BookRecordEntity record : resultList) {
            idList.add(record.bookId);
            bookList.add(record);

            if (recordTime < record.recordTime) {
                recordTime = record.recordTime;
            }

            map.put(record.bookId, i);
            i++;
        }

        // keep only local records newer than the given ones and not among them
        Iterator<PlaybackRecord> iterator = recordList.iterator();
        while (iterator.hasNext()) {
            PlaybackRecord record = iterator.next();
            // A local record survives only if it is at least as new as the newest bean book and
            // names a book not already in the bean. For example, with bean times 100 and 250, a
            // local record at 250 for a new id is kept and one at 240 is removed. This removes
            // entries from the list ResourceManager returned.
            if (record.lastTime >= recordTime && !idList.contains(record.startTime)) {
            } else {
                iterator.remove();
            }
        }
        // books of the remaining local records
        List<BookRecordEntity> queryBooks = new ArrayList<>();
        if(recordList != null && recordList.size() > 0){
            BookDbRecordDao dao = (BookDbRecordDao) storage.getDao(ResourceRecord.class);
            for (PlaybackRecord playRecord : recordList) {
                ResourceRecord resourceRecord = dao.load(playRecord.startTime);
                if (resourceRecord == null) {
                    continue;
                }
                BookRecordEntity bookRecord = new BookRecordEntity(resourceRecord.getBookId(), resourceRecord.getTitle(), resourceRecord.getCover(), resourceRecord.getBigCover(),
                        resourceRecord.getMidCover(), resourceRecord.getSmallCover(), resourceRecord.getAuthor(),
                        resourceRecord.getLecturer(), resourceRecord.getDuration(), playRecord.level, playRecord.progress, resourceRecord.getPlayUrlAac64(), resourceRecord.getPlayUrlAac24());
                bookRecord.subTitle = resourceRecord.getSubTitle();
                bookRecord.recordTime = resourceRecord.getRecordTime();
                queryBooks.add(bookRecord);
            }
        }

        // Local records for books already in the bean are fetched by id so that their progress can
        // be merged in; each returned startTime must be one of the requested ids, because map
        // supplies its index.
        List<PlaybackRecord> modifyRecordList = playRecordManager.queryBookRecords(idList.toArray(new Long[0]));
        if (modifyRecordList != null) {
            for (PlaybackRecord start : modifyRecordList) {
                Integer index = map.get(start.startTime);
                BookRecordEntity bookRecordEntity = bookList.get(index);

                // Each field keeps the larger value. For example, a bean progress of 60 beats a
                // local 40, and a local lastTime of 300 beats a bean recordTime of 200. The
                // returned PlaybackRecord objects are overwritten with the merged values.
                if(start.level < bookRecordEntity.lastPlayLoc) {
                    start.level = bookRecordEntity.lastPlayLoc;
                }

                if (start.progress < bookRecordEntity.progress) {
                    start.progress = bookRecordEntity.progress;
                }

                if (start.lastTime < bookRecordEntity.recordTime) {
                    start.lastTime = bookRecordEntity.recordTime;
                }

                // The new entity keeps the bean book's descriptive fields, takes the merged
                // position, progress and time, and replaces the old entry at the same index.
                BookRecordEntity entity = new BookRecordEntity(start.startTime, bookRecordEntity.title, bookRecordEntity.cover, bookRecordEntity.bigCover,
                        bookRecordEntity.midCover, bookRecordEntity.smallCover, bookRecordEntity.author, bookRecordEntity.lecturer, bookRecordEntity.duration,
                        start.level, start.progress, bookRecordEntity.playUrlAac64, bookRecordEntity.playUrlAac24);
                entity.subTitle = bookRecordEntity.subTitle;
                entity.recordTime = start.lastTime;
                bookList.set(map.get(start.startTime), entity);
            }
        }

        // Newer local-only books go in front of the bean's books before truncation, so when the
        // total exceeds maxCount the end of the bean's list is dropped first.
        queryBooks.addAll(bookList);
        if (queryBooks.size() > maxCount) {
            queryBooks = queryBooks.subList(0, maxCount);
        }
        resultBean = new BookRecordsDataBean();
        // totalCount keeps the bean's count when it exceeds maxCount, and otherwise it is the
        // merged list's size. For example, with maxCount 20, a bean total of 35 gives 35, while a
        // bean total of 5 with 7 merged books gives 7.
        resultBean.totalCount = dataBean.totalCount > maxCount ? dataBean.totalCount : queryBooks.size();
        // Sorting uses BookRecordEntity's natural ordering and happens after truncation, so it
        // only reorders the books that were kept.
        Collections.sort(queryBooks);
        resultBean.dataList = queryBooks;

        return resultBean;
    }

    /**
     * Follows the same outline as the book merge, with these differences. Bean courses are merged
     * with local progress before the local-records check. Local courses are taken as a leading run
     * newer than the merged records, with no check against ids already in the bean. Each such
     * course gets its last played lesson attached, and the result is not sorted.
     */
    public CourseRecordsDataBean mergeCourseRecords(CourseRecordsDataBean dataBean, int maxCount) {
        CourseRecordsDataBean resultBean;
        List<PlaybackSummary> recordList = playRecordManager.queryRecentCourses(maxCount);

        boolean enablePlayRecord = recordList != null && recordList.size() != 0;
        if (dataBean == null || dataBean.totalCount == 0 || dataBean.dataList == null || dataBean.dataList.size() == 0) {
            // the given bean has no records
            if (enablePlayRecord) {
                // build the result from local play records
                int size = recordList.size();
                CourseDbRecordDao dao = (CourseDbRecordDao) storage.getDao(ProgressRecord.class);
                List<CourseRecordEntity> courseRecordList = new ArrayList<>();

                for (int i = 0; i < size; i++) {
                    PlaybackSummary record = recordList.get(i);
                    // startTime is the course id key here; records with missing course details are
                    // skipped, while totalCount below still counts them.
                    ProgressRecord progressRecord = dao.load(record.startTime);
                    if (progressRecord == null) {
                        continue;
                    }
                    CourseRecordEntity course = new CourseRecordEntity(record.startTime, progressRecord.getTitle(), progressRecord.getCover(), progressRecord.getLecturer(),
                            progressRecord.getUpdateTime(), record.progress, record.lastTime, record.count, record.level, progressRecord.getUpdateCount());
                    courseRecordList.add(course);
                }

                resultBean = new CourseRecordsDataBean();
                resultBean.totalCount = size;
                resultBean.dataList = courseRecordList;
                return resultBean;
            } else {
                return dataBean;
            }
        }

        List<CourseRecordEntity> courseList = new ArrayList<>();
        List<CourseRecordEntity> courseRecordList = dataBean.dataList;
        List<Long> idList = new ArrayList<>();
        Map<Long, Integer> map = new HashMap<>();
        long recordTime = 0;

        int i = 0;
        for (CourseRecordEntity entity : courseRecordList) {
            idList.add(entity.courseId);
            courseList.add(entity);

            if (recordTime < entity.recordTime) {
                recordTime = entity.recordTime;
            }

            map.put(entity.courseId, i);
            i++;
        }

        // Local summaries for the bean's courses are merged into courseList before the
        // recent-records check below, and that check returns the original bean rather than
        // courseList.
        List<PlaybackSummary> modifyRecordList = playRecordManager.queryCourseRecords(idList.toArray(new Long[0]));
        if (modifyRecordList != null) {
            for (PlaybackSummary start : modifyRecordList) {
                Integer index = map.get(start.startTime);
                CourseRecordEntity entity = courseList.get(index);

                // Time, progress and learned count each take the larger of the local and bean
                // values. lastPlay and mediaType are copied from the bean entity because the
                // constructor has no parameters for them.
                if (start.lastTime < entity.recordTime) {
                    start.lastTime = entity.recordTime;
                }

                if (start.progress < entity.progress) {
                    start.progress = entity.progress;
                }
                if(start.level < entity.learnedCount){
                    start.level = entity.learnedCount;
                }

                CourseRecordEntity record = new CourseRecordEntity(start.startTime, entity.title, entity.cover,
                        entity.lecturer, entity.latestUpdateTime, start.progress, start.lastTime, start.count, start.level, entity.updateCount);
                record.lastPlay = entity.lastPlay;
                record.mediaType = entity.mediaType;
                // recordTime is raised to the newest merged time, so a local course must be newer
                // than the merged records, not just the bean's originals, to be placed in front.
                if (recordTime < record.recordTime) {
                    recordTime = record.recordTime;
                }
                courseList.set(map.get(start.startTime), record);
            }
        }

        if (!enablePlayRecord) {
            return dataBean;
        }

        // count the leading local records newer than the merged ones
        int recordCount = 0;
        // Counts local summaries from the start of the list while their lastTime is strictly newer
        // than recordTime, and stops at the first that is not. The order ResourceManager returns
        // therefore decides which ones are taken; for example, with recordTime 500 and lastTimes
        // 900, 700, 400, 800, the count is 2.
        Iterator<PlaybackSummary> iterator = recordList.iterator();
        while (iterator.hasNext()) {
            PlaybackSummary record = iterator.next();
            if (record.lastTime > recordTime) {
                recordCount++;
            } else {
                break;
            }
        }

        // courses of those local records
        List<CourseRecordEntity> queryCourseList = new ArrayList<>();
        if(recordCount > 0) {
            CourseDbRecordDao dao = (CourseDbRecordDao) storage.getDao(ProgressRecord.class);
            for (int j = 0; j < recordCount; j++) {
                PlaybackSummary record = recordList.get(j);
                if(record == null){
                    continue;
                }
                ProgressRecord progressRecord = dao.load(record.startTime);
                if(progressRecord == null){
                    continue;
                }
                CourseRecordEntity course = new CourseRecordEntity(progressRecord.getCourseId(), progressRecord.getTitle(), progressRecord.getCover(), progressRecord.getLecturer(),
                        progressRecord.getUpdateTime(), record.progress, record.lastTime, record.count, record.level, progressRecord.getUpdateCount());
                // The last played lesson is resolved in two steps: ResourceManager gives the
                // lesson id for the course, and PlayRecordBinderMaster gives that lesson's title
                // and position. If either step finds nothing, lastPlay stays unset.
                PlaybackState courseRecord = ResourceManager.getInstance().getLessonRecord(progressRecord.getCourseId());
                if (courseRecord != null) {
                    LessonRecordEntity lessonRecordEntity = PlayRecordBinderMaster.getInstance(MainApplication.getInstance()).getLesson(courseRecord.getLessonId());
                    if (lessonRecordEntity != null) {
                        LastPlayRecord lastPlayRecord = new LastPlayRecord();
                        lastPlayRecord.lessonId = lessonRecordEntity.lessonId;
                        lastPlayRecord.title = lessonRecordEntity.title;
                        lastPlayRecord.lastLoc = lessonRecordEntity.lastLoc;
                        course.lastPlay = lastPlayRecord;
                    }
                }
                queryCourseList.add(course);
            }
        }

        // Local courses go in front, then the list is cut to maxCount, and totalCount follows the
        // same rule as for books.
        queryCourseList.addAll(courseList);
        if (queryCourseList.size() > maxCount) {
            queryCourseList = queryCourseList.subList(0, maxCount);
        }
        resultBean = new CourseRecordsDataBean();
        resultBean.totalCount = dataBean.totalCount > maxCount ? dataBean.totalCount : queryCourseList.size();
        resultBean.dataList = queryCourseList;
        return resultBean;
    }
}
