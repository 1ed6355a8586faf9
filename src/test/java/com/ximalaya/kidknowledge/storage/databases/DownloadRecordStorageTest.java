package com.ximalaya.kidknowledge.storage.databases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ximalaya.kidknowledge.service.download.bean.DownloadBean;
import com.ximalaya.kidknowledge.storage.LocalStorageOpenHelper;
import com.ximalaya.kidknowledge.storage.dao.ContentItem;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadRecordStorageTest {

    private List<ContentItem> courseLessons(DaoSession session, long userId, long enterpriseId, long courseId) {
        QueryBuilder<ContentItem> queryBuilder = session.getCommonDownLoadRecordDao().queryBuilder();
        queryBuilder.join(DownloadBean.class, DownloadBeanDao.Properties.resourceId).where(DownloadBeanDao.Properties.userId.eq(userId)).where(DownloadBeanDao.Properties.enterpriseId.eq(enterpriseId));
        queryBuilder.where(CommonDownLoadRecordDao.Properties.GroupContentId.eq(courseId),
                new WhereCondition[]{CommonDownLoadRecordDao.Properties.ContentType.eq(10)});
        queryBuilder.orderAsc(CommonDownLoadRecordDao.Properties.Rank);
        return queryBuilder.list();
    }

    @Test
    public void lessonDownloadWrittenIsReadBackForItsUserAndDeleted() {
        DaoMaster master = new DaoMaster(new LocalStorageOpenHelper(RuntimeEnvironment.getApplication()).getWritableDb());
        DaoSession session = master.newSession();
        ContentItem second = new ContentItem("7+10+22", 7, 3, 0, 22, 10, 100, "/f/7.m4a", null, null, null, null, 60, "Lesson 7", 4, 0, null, 0, 0, false, 2, "lesson", "{\"lessonId\":7}");
        ContentItem first = new ContentItem("5+10+22", 5, 3, 0, 22, 10, 100, "/f/5.m4a", null, null, null, null, 60, "Lesson 5", 4, 0, null, 0, 0, false, 1, "lesson", "{\"lessonId\":5}");
        session.getCommonDownLoadRecordDao().insertOrReplace(second);
        session.getCommonDownLoadRecordDao().insertOrReplace(first);
        session.getDownloadBeanDao().insertOrReplace(new DownloadBean("1_2_7+10+22", 1, 2, "7+10+22", 7, 10, 22, 1000));
        session.getDownloadBeanDao().insertOrReplace(new DownloadBean("1_2_5+10+22", 1, 2, "5+10+22", 5, 10, 22, 2000));
        session.getDownloadBeanDao().insertOrReplace(new DownloadBean("9_2_5+10+22", 9, 2, "5+10+22", 5, 10, 22, 3000));
        session = master.newSession();

        List<ContentItem> lessons = courseLessons(session, 1, 2, 3);
        assertEquals(2, lessons.size());
        assertEquals("Lesson 5", lessons.get(0).getAuthToken());
        assertEquals("/f/7.m4a", lessons.get(1).getLocalPath());
        assertEquals("{\"lessonId\":5}", lessons.get(0).getToken());
        assertTrue(courseLessons(session, 1, 2, 4).isEmpty());

        session.getDownloadBeanDao().deleteByKey("1_2_5+10+22");
        session.getCommonDownLoadRecordDao().deleteByKey("7+10+22");
        assertTrue(courseLessons(session, 1, 2, 3).isEmpty());
        assertEquals(1, courseLessons(session, 9, 2, 3).size());
    }
}
