package com.ximalaya.kidknowledge.pages.train;

import static com.ximalaya.kidknowledge.Screens.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.exam.detail.ExamDetailActivity;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.ServerEnvironment;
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

import java.util.ArrayList;
import java.util.List;

/** A train opened as a class task shows its contents (a course and an exam not yet sat, which opens) and opens its members with their progress. */
@RunWith(RobolectricTestRunner.class)
public class TrainTasksTest {
    @ClassRule
    @Rule
    public static final Screens.Backend backend = Screens.backend().signedIn("13800000001", "pass1234");

    @Test
    public void aTrainShowsItsContentsAndItsMembersProgress() {
        Intent train = new Intent(RuntimeEnvironment.getApplication(), TrainDetailActivity.class).putExtra("trainId", 801L);
        TrainDetailActivity detail = Robolectric.buildActivity(TrainDetailActivity.class, train).setup().get();
        Screens.waitFor(() -> Screens.texts(detail.getWindow().getDecorView())
                .containsAll(List.of("成员 1/2 已完成", "Team leadership basics", "Leadership quiz", "未考试")));
        List<String> contents = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(contents.contains("成员 1/2 已完成"));
        assertTrue(contents.contains("Team leadership basics"));
        assertTrue(contents.contains("Leadership quiz"));

        Screens.tap(detail.findViewById(R.id.textViewTrainMembers));
        TrainMemberActivity members = Robolectric.buildActivity(TrainMemberActivity.class, nextStarted()).setup().get();
        Screens.waitFor(() -> Screens.texts(members.getWindow().getDecorView()).containsAll(List.of("已学习 50%", "已完成")));
        List<String> progress = Screens.texts(members.getWindow().getDecorView());
        assertTrue(progress.contains("已学习 50%"));
        assertTrue(progress.contains("已完成"));

        assertTrue(contents.contains("未考试"));
        Screens.tapRow(detail.getWindow().getDecorView(), "Leadership quiz");
        assertEquals(601L, nextStarted().getLongExtra("extra_long_exam_id", -1));
    }

    /** A train the backend doesn't hold shows the server's answer as the error page's title. */
    @Test
    public void aMissingTrainShowsTheServersMessage() throws Exception {
        Activity detail = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://train_detail?trainId=899")));
        assertTrue(Screens.waitFor(() -> Screens.texts(detail.getWindow().getDecorView()).contains("内容不存在")));
        // out of reach, the page passes no message (""): the error page keeps its own title
        System.setProperty(ServerEnvironment.LOCAL_SERVER_PROPERTY, "http://127.0.0.1:1");
        Activity offline = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://train_detail?trainId=802")));
        assertTrue(Screens.waitFor(() -> Screens.texts(offline.getWindow().getDecorView()).contains("加载失败")));
        backend.get().pointAppHere();
    }

    /** The task page as the home's training-plan (1) and exam-task (2) buttons open it: its list. */
    private static View taskList(int page) throws Exception {
        TaskActivity tasks = (TaskActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), TaskActivity.class)
                .putExtra(TaskActivity.Companion.getDEFAULT_PAGE_EXTRA(), page));
        return tasks.findViewById(R.id.viewpager);
    }

    @Test
    public void theTaskListsShowTheBackendsTrainsAndExams() throws Exception {
        View trains = taskList(TaskActivity.TYPE_TRAINING);
        assertTrue(Screens.waitFor(() -> Screens.texts(trains).containsAll(List.of("New manager training", "Sales bootcamp"))));

        View exams = taskList(2);
        assertTrue(Screens.waitFor(() -> Screens.texts(exams).containsAll(List.of("Leadership quiz", "Sales quiz"))));
        List<String> row = Screens.texts(exams).subList(Screens.texts(exams).indexOf("Leadership quiz") - 3, Screens.texts(exams).indexOf("Leadership quiz"));
        assertEquals(List.of("0/ 4人完成", "考试", "未知 至 未知"), row); // set to each of the four users; the exam has no dates
        Screens.tapRow(exams, "Sales quiz");
        Intent detail = nextStarted();
        assertEquals(ExamDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(602L, detail.getLongExtra("extra_long_exam_id", -1));

        // 切换 in the bar turns the page to the history tasks
        Screens.click(exams.getRootView(), "切换");
        assertTrue(Screens.texts(exams.getRootView()).contains("历史任务"));
        assertFalse(Screens.texts(exams.getRootView()).contains("切换"));
    }

    private static List<Long> ids(List<Object> items) {
        List<Long> ids = new ArrayList<>();
        for (Object item : items.subList(1, items.size())) ids.add(((Exam) item).getExamId());
        return ids;
    }

    /**
     * The exam list's next page (asked from the held count, as the presenter's load-more does) follows the first, behind
     * the list's header row. The screen asks pages of 10 and the backend holds two exams, so this runs on its store.
     */
    @Test
    public void theNextExamPageIsAppendedAfterTheFirst() {
        ApiService api = QxtRetrofitManager.Companion.getInstance().getServerApi();
        TrainDataStore store = new TrainDataStore();
        store.setExamList(api.listExamTasks(0, 0, 1).blockingGet().getData().toExamList(0, 2));
        store.appendExamList(api.listExamTasks(0, 1, 1).blockingGet(), 0);
        assertEquals(List.of(601L, 602L), ids(store.loadExamItems()));
    }
}
