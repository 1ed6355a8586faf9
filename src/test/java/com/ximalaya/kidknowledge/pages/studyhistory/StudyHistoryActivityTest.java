package com.ximalaya.kidknowledge.pages.studyhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.record.CourseRecordsDataBean;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.placeholder.RequestFactory;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

/**
 * bily://study_course lists the courses the user studied, newest first, once each at the share of their lessons heard,
 * from the backend's play records, then the books with their progress (a finished book reads 已学完).
 */
@RunWith(RobolectricTestRunner.class)
public class StudyHistoryActivityTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void courseTabListsStudiedCourses() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        // a second of Team leadership basics' three lessons heard: the course shows once, at 2 of 3
        QxtRetrofitManager.Companion.getInstance().getServerApi().batchRecordPlayRecords(
                "{\"lessonRecords\": [{\"lessonId\": 3002, \"courseId\": 201, \"location\": 1, \"recordTime\": 1765600000000}]}").blockingGet();
        StudyHistoryActivity activity = Robolectric.buildActivity(StudyHistoryActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_course")).putExtra("_fragment", StudyTabCourseFragment.class)).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("Consultative selling")));
        List<String> texts = Screens.texts(screen);
        assertTrue(texts.toString(), texts.indexOf("Team leadership basics") < texts.indexOf("Consultative selling"));
        assertEquals(texts.toString(), 1, Collections.frequency(texts, "Team leadership basics"));
        assertTrue(texts.toString(), texts.contains("已学习 67%"));

        Screens.click(screen, "书籍");
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("The effective manager")));
        texts = Screens.texts(screen);
        assertEquals("已学完", texts.get(texts.indexOf("The effective manager") + 1));
    }

    /** Someone who studied nothing sees the empty tab, whose button takes them to the good courses. */
    @Test
    public void anEmptyTabLeadsToTheGoodCourses() throws Exception {
        Screens.signIn("13800000003", "harbor77");
        StudyHistoryActivity activity = Robolectric.buildActivity(StudyHistoryActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_course")).putExtra("_fragment", StudyTabCourseFragment.class)).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("还没有学习记录")));
        Screens.click(screen, "去学习");
        assertEquals(Uri.parse("bily://discover_good_course"), Screens.nextStarted().getData());
    }

    /** A further page of studied courses goes in after the ones shown. */
    @Test
    public void aFurtherPageOfCoursesIsAppended() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        StudyHistoryActivity activity = Robolectric.buildActivity(StudyHistoryActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://study_course")).putExtra("_fragment", StudyTabCourseFragment.class)).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("Consultative selling")));
        StudyTabCourseFragment courses = (StudyTabCourseFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StudyTabCourseFragment).findFirst().get();
        CourseRecordsDataBean page = QxtRetrofitManager.Companion.getInstance().getServerApi()
                .listCourseRecords(0, 1).blockingFirst().getTypedValue().data;
        courses.appendCourseRecords(page);
        String title = page.dataList.get(0).title;
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Collections.frequency(Screens.texts(screen), title) == 2));
    }

    /** The request factory's record delete sends the records' ids under the server's name for them, ids (its template's {id}). */
    @Test
    public void theFactorysRecordDeleteSendsTheIdsAsIds() {
        Uri url = Uri.parse(RequestFactory.getWithArgs("deleteRecords", "id", "[3002]", "type", "1").getPath());
        assertEquals(url.toString(), "[3002]", url.getQueryParameter("ids"));
        assertEquals(url.toString(), "1", url.getQueryParameter("type"));
    }
}
