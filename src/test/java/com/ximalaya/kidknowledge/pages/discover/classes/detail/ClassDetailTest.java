package com.ximalaya.kidknowledge.pages.discover.classes.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.classes.classesV2.ClassBeanV2;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.discover.classes.classlist.ClassListData;
import com.ximalaya.kidknowledge.pages.exam.detail.ExamDetailActivity;
import com.ximalaya.kidknowledge.pages.discover.classes.member.ClassMemberActivity;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A class opened by its id shows its name and learning tasks from the backend; a task row opens its exam, and
 * "more members" opens the member list.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailTest {
    @ClassRule
    @Rule
    public static final Screens.Backend backend = Screens.backend().signedIn("13800000001", "pass1234");

    @Test
    public void classShowsItsTasksWhichOpenAndItsMembers() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class).putExtra("class_id", 701L);
        ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, open).setup().get();
        Screens.settle();

        List<String> shown = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(shown.contains("Spring managers"));
        assertTrue(shown.contains("Leadership quiz"));

        Screens.tapRow(detail.findViewById(R.id.viewpager), "Leadership quiz");
        Intent exam = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExamDetailActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(601L, exam.getLongExtra("extra_long_exam_id", -1));

        detail.findViewById(R.id.viewMoreMember).performClick();
        Intent members = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("bily://class_member"), members.getData());
        ClassMemberActivity page = Robolectric.buildActivity(ClassMemberActivity.class, members).setup().get();
        Screens.settle();
        List<String> listed = Screens.texts(page.findViewById(R.id.recyclerViewMember));
        assertTrue(listed.contains("Lin Mei"));
        assertTrue(listed.contains("Zhao Gang"));
    }

    /** The class list page's data, filled page by page from the classes endpoint at the offset it gives. */
    @Test
    public void nextPageStartsAtTheHeldCountUntilAllClassesAreHeld() {
        ApiService api = QxtRetrofitManager.Companion.getInstance().getServerApi();
        ClassListData data = new ClassListData();
        assertEquals(0, data.getCount());
        assertTrue(data.copyClasses().isEmpty());

        data.setListBean(api.listClassesV2(data.getCount(), 1).blockingGet().getData());
        assertEquals(1, data.getCount());
        assertFalse(data.isAllLoaded());

        data.getListBean().getDataList().addAll(api.listClassesV2(data.getCount(), 1).blockingGet().getData().getDataList());
        assertTrue(data.isAllLoaded());
        List<String> names = new ArrayList<>();
        for (ClassBeanV2 one : data.copyClasses()) names.add(one.getClassName());
        assertEquals(List.of("Spring managers", "Sales onboarding"), names);
    }
}
