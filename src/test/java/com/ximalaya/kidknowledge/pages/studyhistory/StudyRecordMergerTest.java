/*
 * Checks StudyRecordMerger.mergeCourseRecords against the backend's course records and the
 * progress saved on the device. With a user who has no records, the merger must hand back the
 * server's empty answer. With a second user, local progress is saved for courses 203 and 205, and
 * a device-only row is inserted for 205. The merged list must then put the newer local course
 * first and raise a server record's progress to the local value.
 */
package com.ximalaya.kidknowledge.pages.studyhistory;

import static org.junit.Assert.assertEquals;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.record.CourseRecordsDataBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.service.resource.ResourceManager;
import com.ximalaya.kidknowledge.storage.LocalStorage;
import com.ximalaya.kidknowledge.storage.dao.ProgressRecord;
import com.ximalaya.kidknowledge.storage.databases.CourseDbRecordDao;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The study history merges the server's course records with the play records kept on the device. */
@RunWith(RobolectricTestRunner.class)
public class StudyRecordMergerTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    /** One app start (the play records' store is made once a process): a user with no records, then one with some. */
    @Test
    public void withNoRecordsTheEmptyPageStandsElseANewerLocalCourseComesFirstAndEachFieldKeepsTheHigherValue() throws Exception {
        Screens.signIn("13800000002", "secret42");
        CourseRecordsDataBean none = QxtRetrofitManager.Companion.getInstance().getServerApi()
                .listCourseRecords(0, 100).blockingFirst().getTypedValue().data;
        assertEquals(0, none.dataList.size());
        // With nothing from the server or the device, the merge equals the server's empty bean, so
        // the empty page stays.
        assertEquals(none, new StudyRecordMerger().mergeCourseRecords(none, 100));

        Screens.signIn("13800000001", "pass1234");
        // The storage service is looked up by its name, "storage", and its DAO for ProgressRecord
        // stores the device-only course 205 with its title.
        LocalStorage storage = (LocalStorage) MainApplication.getInstance().getService("storage");
        ((CourseDbRecordDao) storage.getDao(ProgressRecord.class))
                .insertOrReplace(new ProgressRecord(205, "Time management", "", "Chen Jie", 0, 0, 0, 4, 1, 0));
        ResourceManager records = ResourceManager.getInstance();
        records.saveCourseProgress(203, 4, 5, false);
        // The pause makes 205's save later than 203's, which is what puts 205 first in the merged
        // list.
        Thread.sleep(5);
        records.saveCourseProgress(205, 1, 4, false);
        // The saves are checked through queryRecentCourses; only when it returns both courses are
        // they read by the merge.
        Screens.waitFor(() -> records.queryRecentCourses(10).size() == 2);

        CourseRecordsDataBean server = QxtRetrofitManager.Companion.getInstance().getServerApi()
                .listCourseRecords(0, 100).blockingFirst().getTypedValue().data;
        // The server's second record is at 40, below the local 4 of 5 (80) saved for 203, so the
        // merge has a higher value to keep.
        assertEquals(40, server.dataList.get(1).progress, 0.001);
        CourseRecordsDataBean merged = new StudyRecordMerger().mergeCourseRecords(server, 100);

        // Three courses: 205 exists only on the device, and 201 and 203 come from the server's
        // list.
        assertEquals(3, merged.totalCount);
        assertEquals(205, merged.dataList.get(0).courseId);
        assertEquals("Time management", merged.dataList.get(0).title);
        assertEquals(201, merged.dataList.get(1).courseId);
        assertEquals(203, merged.dataList.get(2).courseId);
        assertEquals("Consultative selling", merged.dataList.get(2).title);
        // 80 is 4 of 5 from the local save, kept over the server's 40.
        assertEquals(80, merged.dataList.get(2).progress, 0.001);
    }
}
