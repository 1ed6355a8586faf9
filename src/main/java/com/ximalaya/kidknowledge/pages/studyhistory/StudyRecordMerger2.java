/*
 * Merges a page of study history received as a bean with playback records returned by
 * ResourceManager, for books and for courses. Each merge method raises the bean entries' level,
 * progress and time to the larger of the bean's value and the local record's value. It then places
 * local records newer than the bean's latest time ahead of those entries, using metadata loaded
 * through the storage DAOs. The combined list is cut to pageSize and then sorted. A null or empty
 * bean gives a result built only from local records, and no recent local records gives back the
 * bean as passed.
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
import com.ximalaya.kidknowledge.storage.databases.BookRecordBeanDao;
import com.ximalaya.kidknowledge.storage.databases.CourseDbRecordDao;
import com.ximalaya.kidknowledge.storage.databases.CourseRecordBeanDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StudyRecordMerger2 {
    /**
     * Resolved once when the class loads, so the application instance and its storage service must
     * already exist when this class is first used; the static remove methods depend on it too.
     */
    private static LocalStorage storage =  (LocalStorage)MainApplication.getInstance().getService("storage");
    private ResourceManager recordService = ResourceManager.getInstance();
    
    /**
     * Returns a new bean in the merge case, the argument itself when there are no recent local
     * records, or a bean built only from local records when the argument is null or empty.
     * pageSize goes to the recent query and also caps the merged list.
     */
    public BookRecordsDataBean mergeBookRecords(BookRecordsDataBean bookRecordDataBean, int pageSize) {
        List<PlaybackRecord> records = recordService.queryRecentBooks(pageSize);
        // False for both a null and an empty result; later steps rely on it so they never iterate
        // a null list.
        boolean hasService = !(records == null || records.size() == 0);
        // The merge path needs both a non-zero totalCount and a non-empty list; a bean with
        // entries but totalCount 0 falls through to the local-only path.
        if(bookRecordDataBean != null && bookRecordDataBean.totalCount != 0 && bookRecordDataBean.dataList != null && bookRecordDataBean.dataList.size() != 0){
            //both ok
            List<Long> bookIds = new ArrayList<>();
            List<BookRecordEntity> bookRecords = new ArrayList<>();
            // Maps each book id to its position in bookRecords so a local record can replace that
            // exact entry; with duplicate ids the later position wins.
            Map<Long, Integer> bookRecordsIndexMap = new HashMap<>();
            int i = 0;
            // Ends as the largest recordTime in the bean and serves as the cutoff for which local
            // records count as newer.
            long serverLastTime = 0;
            for (BookRecordEntity entity : bookRecordDataBean.dataList) {
                bookIds.add(entity.bookId);
                bookRecords.add(entity);
                if(serverLastTime < entity.recordTime) {
                    serverLastTime = entity.recordTime;
                }
                bookRecordsIndexMap.put(entity.bookId, i);
                i++;
            }
    
            // The bean is returned untouched here, so the ids and copies collected above go unused
            // in this case.
            if(!hasService) {
                return bookRecordDataBean;
            }
    
            Iterator<PlaybackRecord> iterator = records.iterator();
            while (iterator.hasNext()) {
                PlaybackRecord next = iterator.next();
                // A local record's startTime is used as the book id, here and in the DAO lookups.
                // With a cutoff of 600, new ids with lastTime 600 or 700 stay, 599 is removed, and
                // so is any id already in the bean.
                boolean keep = next.lastTime >= serverLastTime && !bookIds.contains(next.startTime);
                if(!keep) {
                    iterator.remove();
                }
            }
    
            List<BookRecordEntity> mergeRecords = new ArrayList<>();
            //find beyond time records
            if(records != null && records.size() > 0) {
                // Book metadata comes from the stored ResourceRecord row; a record with no stored
                // row is skipped.
                BookDbRecordDao dao =(BookDbRecordDao) storage.getDao(ResourceRecord.class);
                for (PlaybackRecord record : records) {
                    ResourceRecord bookRecord = (ResourceRecord) dao.load(record.startTime);
                    if(bookRecord == null) {
                        continue;
                    }
                    
                    // Level and progress come from the playback record, every other field from the
                    // stored row.
                    BookRecordEntity bookRecordEntity = new BookRecordEntity(
                            bookRecord.getBookId(),
                            bookRecord.getTitle(),
                            bookRecord.getCover(),
                            bookRecord.getBigCover(),
                            bookRecord.getMidCover(),
                            bookRecord.getSmallCover(),
                            bookRecord.getAuthor(),
                            bookRecord.getLecturer(),
                            bookRecord.getDuration(),
                            record.level,
                            record.progress,
                            bookRecord.getPlayUrlAac64(),
                            bookRecord.getPlayUrlAac24()
                    );
                    bookRecordEntity.subTitle = bookRecord.getSubTitle();
                    // recordTime is taken from the stored row, not from the lastTime that passed
                    // the filter.
                    bookRecordEntity.recordTime = bookRecord.getRecordTime();
                    mergeRecords.add(bookRecordEntity);
                }
            }
            
            //update service to local
            List<PlaybackRecord> serviceRecords = recordService.queryBookRecords(bookIds.toArray(new Long[]{}));
            // A null result leaves every bean entry as received.
            if(serviceRecords != null) {
                for (PlaybackRecord serviceRecord : serviceRecords) {
                    BookRecordEntity server = bookRecords.get(bookRecordsIndexMap.get(serviceRecord.startTime));
                    // Level, progress and time each take the larger side, so progress never moves
                    // backwards; a local progress of 40 against a bean progress of 55 becomes 55.
                    // These assignments change the returned record objects themselves.
                    if(serviceRecord.level < server.lastPlayLoc) {
                        serviceRecord.level = server.lastPlayLoc;
                    }
                    if(serviceRecord.progress < server.progress) {
                        serviceRecord.progress = server.progress;
                    }
                    
                    if(serviceRecord.lastTime < server.recordTime) {
                        serviceRecord.lastTime = server.recordTime;
                    }
                    
                    // A fresh entity keeps the bean entry's metadata with the merged numbers.
                    BookRecordEntity entity = new BookRecordEntity(
                            serviceRecord.startTime,
                            server.title,
                            server.cover,
                            server.bigCover,
                            server.midCover,
                            server.smallCover,
                            server.author,
                            server.lecturer,
                            server.duration,
                            serviceRecord.level,
                            serviceRecord.progress,
                            server.playUrlAac64,
                            server.playUrlAac24
                    );
                    entity.subTitle = server.subTitle;
                    entity.recordTime = serviceRecord.lastTime;
                    // Replaces the entry in the copied list, so the caller's dataList keeps its
                    // original entries.
                    bookRecords.set(bookRecordsIndexMap.get(serviceRecord.startTime), entity);
                }
            }
            // Newer local entries go first, so truncating to pageSize drops bean entries from the
            // end before any of them.
            mergeRecords.addAll(bookRecords);
    
            // subList is a view of the merged list, which the sort below then reorders in place.
            if(mergeRecords.size() > pageSize) {
                mergeRecords = mergeRecords.subList(0, pageSize);
            }
            BookRecordsDataBean tempBean = new BookRecordsDataBean();
            // Keeps the bean's totalCount when it exceeds a page, else the merged size. For
            // example, totalCount 30 with pageSize 20 gives 30, and totalCount 5 with 7 merged
            // entries gives 7.
            tempBean.totalCount = bookRecordDataBean.totalCount > pageSize ? bookRecordDataBean
                                                                                    .totalCount : mergeRecords.size();
            // Sorting comes after truncation and uses BookRecordEntity's natural ordering, so only
            // the entries that survived the cut are ordered.
            Collections.sort(mergeRecords);
            tempBean.dataList = mergeRecords;
            return tempBean;
        }
        
        // Reached when the bean is null or empty; with no local records either, the argument is
        // returned, possibly null.
        if(!hasService) {
            return bookRecordDataBean;
        }
        // totalCount uses this size, which includes records skipped for lacking a stored row; 5
        // recent records with 2 missing rows give totalCount 5 and 3 entries.
        final int recordSize = records.size();
        BookDbRecordDao dao =(BookDbRecordDao) storage.getDao(ResourceRecord.class);
        List<BookRecordEntity> bookRecords = new ArrayList<>();
        for (int i = 0; i < recordSize; i++) {
            PlaybackRecord record = records.get(i);
            ResourceRecord bookRecord = (ResourceRecord) dao.load(record.startTime);
            if(bookRecord == null) {
                continue;
            }
            
            BookRecordEntity bookRecordEntity = new BookRecordEntity(
                    bookRecord.getBookId(),
                    bookRecord.getTitle(),
                    bookRecord.getCover(),
                    bookRecord.getBigCover(),
                    bookRecord.getMidCover(),
                    bookRecord.getSmallCover(),
                    bookRecord.getAuthor(),
                    bookRecord.getLecturer(),
                    bookRecord.getDuration(),
                    record.level,
                    record.progress,
                    bookRecord.getPlayUrlAac64(),
                    bookRecord.getPlayUrlAac24()
            );
            bookRecordEntity.subTitle = bookRecord.getSubTitle();
            bookRecordEntity.recordTime = bookRecord.getRecordTime();
            bookRecords.add(bookRecordEntity);
        }
        // This list is neither sorted nor cut to pageSize and keeps the order of queryRecentBooks.
        BookRecordsDataBean dataBean = new BookRecordsDataBean();
        dataBean.totalCount = recordSize;
        dataBean.dataList = bookRecords;
        return dataBean;
    }

    /**
     * Has the same three outcomes as mergeBookRecords. Here bean entries are updated from local
     * records before the check for recent local records, and newer local records are taken as a
     * leading run of the recent list rather than by filtering.
     */
    public CourseRecordsDataBean mergeCourseRecords(CourseRecordsDataBean courseRecordDataBean, int pageSize) {
        List<PlaybackSummary> recentCourses = recordService.queryRecentCourses(pageSize);
        boolean hasService = !(recentCourses == null || recentCourses.size() == 0);
        if (courseRecordDataBean != null && courseRecordDataBean.totalCount != 0 && courseRecordDataBean.dataList != null && courseRecordDataBean.dataList.size() != 0) {
            //both ok
            List<Long> courseIds = new ArrayList<>();
            List<CourseRecordEntity> courseRecords = new ArrayList<>();
            Map<Long, Integer> courseRecordsIndexMap = new HashMap<>();
            int i = 0;
            // Starts as the largest recordTime in the bean and is later raised by any merged
            // entity's recordTime.
            long serverLastTime = 0;
            for (CourseRecordEntity entity : courseRecordDataBean.dataList) {
                courseIds.add(entity.courseId);
                courseRecords.add(entity);
                if(serverLastTime < entity.recordTime) {
                    serverLastTime = entity.recordTime;
                }
                courseRecordsIndexMap.put(entity.courseId, i);
                i++;
            }
            
            //update service to local
            List<PlaybackSummary> serviceRecords = recordService.queryCourseRecords(courseIds.toArray(new Long[]{}));
            if(serviceRecords != null) {
                for (PlaybackSummary serviceRecord : serviceRecords) {
                    // Finds the bean entry for the course id carried in startTime.
                    CourseRecordEntity server = courseRecords.get(courseRecordsIndexMap.get(serviceRecord.startTime));
                    // Time, progress and level each take the larger side. Level is compared with
                    // the bean's learnedCount, so a local level of 3 against learnedCount 5
                    // becomes 5.
                    if(serviceRecord.lastTime < server.recordTime) {
                        serviceRecord.lastTime = server.recordTime;
                    }
                    if(serviceRecord.progress < server.progress) {
                        serviceRecord.progress = server.progress;
                    }
                    if(serviceRecord.level < server.learnedCount) {
                        serviceRecord.level = server.learnedCount;
                    }
                    
                    // count comes from the local record unchanged; title, cover, lecturer, update
                    // time and update count come from the bean entry.
                    CourseRecordEntity entity = new CourseRecordEntity(
                            serviceRecord.startTime,
                            server.title,
                            server.cover,
                            server.lecturer,
                            server.latestUpdateTime,
                            serviceRecord.progress,
                            serviceRecord.lastTime,
                            serviceRecord.count,
                            serviceRecord.level,
                            server.updateCount
                    );
                    // lastPlay and mediaType are not constructor arguments, so they are copied
                    // from the bean entry separately.
                    entity.lastPlay = server.lastPlay;
                    entity.mediaType = server.mediaType;
                    // Raising the cutoff here means a merged entry's time can shorten the run of
                    // newer recent records counted below.
                    if(serverLastTime < entity.recordTime) {
                        serverLastTime = entity.recordTime;
                    }
                    courseRecords.set(courseRecordsIndexMap.get(serviceRecord.startTime), entity);
                }
            }

            //no service ok
            if(!hasService) return courseRecordDataBean;

            //service + server
            //找到服务端没有但属于大于服务端最后一条记录记录时间的记录
            int newerCount = 0;
            // Counts the leading run of records newer than the cutoff and stops at the first one
            // that is not. This means recentCourses must be ordered newest first. For example,
            // lastTimes 900, 800, 500 with a cutoff of 600 give newerCount = 2. The comparison is strict,
            // unlike the book filter's >=.
            for (PlaybackSummary record : recentCourses) {
                if(record.lastTime > serverLastTime) {
                    newerCount++;
                    continue;
                }
                break;
            }
            
            List<CourseRecordEntity> mergeRecords = new ArrayList<>();
            // Unlike the book path, these records are not checked against courseIds; only the
            // first newerCount entries of the recent list are read.
            if(newerCount > 0) {
                CourseDbRecordDao dao =(CourseDbRecordDao) storage.getDao(ProgressRecord.class);
                for (int index = 0; index < newerCount; index++) {
                    PlaybackSummary record = recentCourses.get(index);
                    // Null entries are skipped, as are courses with no stored ProgressRecord row.
                    if(record == null) continue;
                    ProgressRecord courseRecord = (ProgressRecord) dao.load(record.startTime);
    
                    if (courseRecord != null) {
                        CourseRecordEntity entity = new CourseRecordEntity(
                                courseRecord.getCourseId(),
                                courseRecord.getTitle(),
                                courseRecord.getCover(),
                                courseRecord.getLecturer(),
                                courseRecord.getUpdateTime(),
                                record.progress,
                                record.lastTime,
                                record.count,
                                record.level,
                                courseRecord.getUpdateCount()
                                                                                       );

                        // lastPlay is filled only when both the lesson state and the lesson entity
                        // exist.
                        PlaybackState state = ResourceManager.getInstance().getLessonRecord(courseRecord.getCourseId());
                        if (state != null) {
                            LessonRecordEntity lessonEntity = PlayRecordBinderMaster.getInstance
                                    (MainApplication.getInstance()).getLesson(state.getLessonId());
                            if (lessonEntity != null) {
                                LastPlayRecord lastPlay = new LastPlayRecord();
                                lastPlay.lessonId = lessonEntity.lessonId;
                                lastPlay.title = lessonEntity.title;
                                lastPlay.lastLoc = lessonEntity.lastLoc;
                                entity.lastPlay = lastPlay;
                            }
                        }

                        mergeRecords.add(entity);
                    }
                }
                
            }
            // Newer local entries come first, so the cut to pageSize drops bean entries from the
            // end before any of them.
            mergeRecords.addAll(courseRecords);
            
            if(mergeRecords.size() > pageSize) {
                mergeRecords = mergeRecords.subList(0, pageSize);
            }
            CourseRecordsDataBean tempBean = new CourseRecordsDataBean();
            // Follows the same totalCount rule as books: the bean's count above a page, otherwise
            // the merged size.
            tempBean.totalCount = courseRecordDataBean.totalCount > pageSize ? courseRecordDataBean
                                                                                                 .totalCount : mergeRecords.size();
            // Sorted after the cut by CourseRecordEntity's natural ordering.
            Collections.sort(mergeRecords);
            tempBean.dataList = mergeRecords;
            return tempBean;
        }
        
        // Null or empty bean and no recent local records: the argument is returned, possibly null.
        if(!hasService) {
            return courseRecordDataBean;
        }
        // Counts all recent records, including those skipped for lacking a stored row.
        final int recordSize = recentCourses.size();
        CourseDbRecordDao dao =(CourseDbRecordDao) storage.getDao(ProgressRecord.class);
        List<CourseRecordEntity> courseRecords = new ArrayList<>();
        for (int i = 0; i < recordSize; i++) {
            PlaybackSummary record = recentCourses.get(i);
            ProgressRecord  courseRecord = (ProgressRecord) dao.load(record.startTime);
            if(courseRecord == null) {
                continue;
            }
            
            // Entities built here get no lastPlay or mediaType, unlike the merged entries above.
            CourseRecordEntity recordEntity = new CourseRecordEntity(
                    record.startTime,
                    courseRecord.getTitle(),
                    courseRecord.getCover(),
                    courseRecord.getLecturer(),
                    courseRecord.getUpdateTime(),
                    record.progress,
                    record.lastTime,
                    record.count,
                    record.level,
                    courseRecord.getUpdateCount()
            );
            
            courseRecords.add(recordEntity);
        }
        // Neither sorted nor cut to pageSize.
        CourseRecordsDataBean dataBean = new CourseRecordsDataBean();
        dataBean.totalCount = recordSize;
        dataBean.dataList = courseRecords;
        return dataBean;
    }
    
    /**
     * Deletes the local playback summary for a course id. The DAO key is the record's own id as a
     * String, not the course id. Only the first record returned is deleted, and nothing happens if
     * the DAO or the record is missing.
     */
    public static void removeCourseRecord(long id) {
        CourseRecordBeanDao dao =(CourseRecordBeanDao) storage.getDao(PlaybackSummary.class);
        if(dao != null) {
            List<PlaybackSummary> records = ResourceManager.getInstance().queryCourseRecords(new Long[]{ id });
            if(records != null && records.size() > 0) {
                dao.deleteByKey(String.valueOf(records.get(0).id));
            }
        }
    }

    /**
     * Same as removeCourseRecord, but for a book id and its playback record.
     */
    public static void removeBookRecord(long id) {
        BookRecordBeanDao dao =(BookRecordBeanDao) storage.getDao(PlaybackRecord.class);
        if(dao != null) {
            List<PlaybackRecord> records = ResourceManager.getInstance().queryBookRecords(new Long[]{ id });
            if(records != null && records.size() > 0) {
                dao.deleteByKey(String.valueOf(records.get(0).id));
            }
        }
    }
}
