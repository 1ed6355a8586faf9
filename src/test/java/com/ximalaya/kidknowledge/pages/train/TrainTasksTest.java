package com.ximalaya.kidknowledge.pages.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.exam.detail.ExamDetailActivity;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.train.examlist.Exam;
import com.ximalaya.kidknowledge.pages.train.detail.TrainDetailActivity;
import com.ximalaya.kidknowledge.pages.train.member.TrainMemberActivity;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A train opened as a class task shows its contents (a course and an exam) and opens its members with their progress. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class TrainTasksTest {
    @ClassRule
    @Rule
    public static final Screens.Backend backend = Screens.backend().signedIn("13800000001", "pass1234");

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aTrainShowsItsContentsAndItsMembersProgress() {
        Intent train = new Intent(RuntimeEnvironment.getApplication(), TrainDetailActivity.class).putExtra("trainId", 801L);
        TrainDetailActivity detail = Robolectric.buildActivity(TrainDetailActivity.class, train).setup().get();
        Screens.settle();
        List<String> contents = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(contents.contains("成员 1/2 已完成"));
        assertTrue(contents.contains("Team leadership basics"));
        assertTrue(contents.contains("Leadership quiz"));

        detail.findViewById(R.id.textViewTrainMembers).performClick();
        TrainMemberActivity members = Robolectric.buildActivity(TrainMemberActivity.class, nextStarted()).setup().get();
        Screens.settle();
        List<String> progress = Screens.texts(members.getWindow().getDecorView());
        assertTrue(progress.contains("已学习 50%"));
        assertTrue(progress.contains("已完成"));
    }

    /** The task page as the home's training-plan (1) and exam-task (2) buttons open it: its list. */
    private static View taskList(int page) throws Exception {
        TaskActivity tasks = (TaskActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class)
                .putExtra(TaskActivity.Companion.getDEFAULT_PAGE_EXTRA(), page));
        Screens.settle();
        return tasks.findViewById(R.id.viewpager);
    }

    @Test
    public void theTaskListsShowTheBackendsTrainsAndExams() throws Exception {
        assertTrue(Screens.texts(taskList(TaskActivity.TYPE_TRAINING)).containsAll(List.of("New manager training", "Sales bootcamp")));

        View exams = taskList(2);
        assertTrue(Screens.texts(exams).containsAll(List.of("Leadership quiz", "Sales quiz")));
        Screens.tapRow(exams, "Sales quiz");
        Intent detail = nextStarted();
        assertEquals(ExamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(602L, detail.getLongExtra("extra_long_exam_id", -1));
    }

    private static List<Long> ids(List<Object> items) {
        List<Long> ids = new ArrayList<>();
        for (Object item : items.subList(1, items.size())) ids.add(((Exam) item).getExamId());
        return ids;
    }

    /** The task page's exam list kept by its data store, page by page from the exam task endpoint. */
    @Test
    public void examPagesAppendAndAnOpenedExamIsDroppedOrMarked() {
        ApiService api = QxtRetrofitManager.Companion.getInstance().getServerApi();
        TrainDataStore store = new TrainDataStore();
        store.setExamList(api.listExamTasks(0, 0, 1).blockingGet().getData().toExamList(0, 2));
        List<Object> first = store.loadExamItems();
        assertSame(store.getExamList(), first.get(0));
        assertEquals(List.of(601L), ids(first));

        store.appendExamList(api.listExamTasks(0, 1, 1).blockingGet(), 0);
        assertEquals(List.of(601L, 602L), ids(store.loadExamItems()));

        store.updateExamItem(602, 5, 77);
        Exam marked = (Exam) store.loadExamItems().get(2);
        assertEquals(Integer.valueOf(5), marked.getUserExamResult());
        assertEquals(Long.valueOf(77), marked.getUserExamId());

        store.removeExamItem(601);
        assertEquals(List.of(602L), ids(store.loadExamItems()));

        store.clearExamList(0);
        assertEquals(0, store.loadExamItems().size());
        assertNull(store.getExamList());
    }
}
