/*
 * Drives exam taking through real screens against the Screens backend, signed in for the whole
 * class. The helpers chain: openExam opens the detail page for exam 601 and taps start, next
 * builds whichever screen the app started from its own intent and waits until it shows its data,
 * answer taps options and moves on, and handInDialog picks up the confirmation. Other tests cover
 * a detail page that is stopped while it loads, the unanswered count, the review against the key,
 * JSON parsing and the answer factory.
 */
package com.ximalaya.kidknowledge.pages.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.exam.Exam;
import com.ximalaya.kidknowledge.bean.exam.answer.Answer;
import com.ximalaya.kidknowledge.bean.exam.answer.choose.ChooseProblemAnswer;
import com.ximalaya.kidknowledge.bean.exam.answer.choose.JudgmentProblemAnswer;
import com.ximalaya.kidknowledge.bean.exam.answer.choose.MultiChooseProblemAnswer;
import com.ximalaya.kidknowledge.bean.exam.problem.choose.MultiChooseProblem;
import com.ximalaya.kidknowledge.bean.exam.problem.choose.single.JudgmentProblem;
import com.ximalaya.kidknowledge.pages.exam.detail.ExamDetailActivity;
import com.ximalaya.kidknowledge.pages.exam.problem.ExamAnswerActivity;
import com.ximalaya.kidknowledge.pages.exam.problem.ExamProblemActivity;
import com.ximalaya.kidknowledge.pages.exam.result.ExamResultActivity;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.reflect.KClass;

/**
 * An exam taken as a class task opens it (the exam id extra): the detail page offers it, the problem page takes the
 * answers option by option and hands them in, and the result page shows the score the backend computed by its key.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamTakingTest {
    /**
     * The same backend object serves as both class rule and per-test rule, and one test also locks
     * on its get() value.
     */
    @ClassRule
    @Rule
    public static final Screens.Backend backend = Screens.backend().signedIn("13800000001", "pass1234");

    /** The next screen the app starts, once it shows what it loads. */
    private static <T extends Activity> T next(Class<T> type, Predicate<T> shown) {
        // The next intent the app started is checked against the expected screen class, so a wrong
        // navigation fails here and not at some later lookup.
        Intent intent = Screens.nextStarted();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The screen is built from the started intent itself, so the extras the app put in reach
        // it.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // The predicate decides when the page counts as shown, so callers can wait for their own
        // data.
        Screens.waitFor(() -> shown.test(activity));
        return activity;
    }

    /** Whether the page lists a question (its title and options). */
    private static boolean listed(Activity page) {
        RecyclerView list = page.findViewById(R.id.recyclerViewTags);
        // Child 0 is the question title and the options follow it, so a list holding only the
        // title has not yet shown any options.
        return list != null && list.getChildCount() > 1;
    }

    /** Whether the result page shows the score. */
    private static boolean scored(Activity result) {
        TextView score = result.findViewById(R.id.textViewScore);
        // A score only counts as shown once its text is not empty.
        return score != null && score.length() > 0;
    }

    private static ExamProblemActivity openExam() {
        // Every test that uses openExam works on this one exam id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamDetailActivity.class)
                .putExtra("extra_long_exam_id", 601L);
        ExamDetailActivity detail = Robolectric.buildActivity(ExamDetailActivity.class, intent).setup().get();
        // The wait needs the button to have a click listener as well as to exist, because a click
        // before the listener is set would start nothing.
        Screens.waitFor(() -> detail.findViewById(R.id.buttonBottom) != null && detail.findViewById(R.id.buttonBottom).hasOnClickListeners());
        Button start = detail.findViewById(R.id.buttonBottom);
        // The label confirms that the button is in its start state before it is clicked.
        assertEquals("开始考试", start.getText().toString());
        start.performClick();
        return next(ExamProblemActivity.class, ExamTakingTest::listed);
    }

    /** Taps the options (A = 0) of the problem shown, then goes on with the right button. */
    private static void answer(ExamProblemActivity exam, int... options) {
        RecyclerView list = exam.findViewById(R.id.recyclerViewTags);
        for (int option : options) {
            // The index is shifted by one for the title row: option 1 (B) is child 2.
            list.getChildAt(1 + option).performClick();
            // Waiting for the check keeps the next tap or the advance from racing the selection.
            // With no options given, nothing is tapped and the question is left unanswered.
            Screens.waitFor(() -> ((Checkable) list.getChildAt(1 + option)).isChecked());
        }
        Screens.tap(exam.findViewById(R.id.buttonRight));
        // The list must have no pending adapter updates, so the next call sees the next question's
        // rows.
        Screens.waitFor(() -> !list.hasPendingAdapterUpdates()); // the next question shown
    }

    private static AlertDialog handInDialog() {
        // The hand-in confirmation is taken to be the latest dialog shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void answersHandedInAreScoredAndTheResultShowsTheScore() {
        ExamProblemActivity exam = openExam();
        // a text-only option shows its words alone (no picture, so no 查看大图 / 重新加载)
        assertEquals(List.of("A.", "Listen to each member"), Screens.texts(((RecyclerView) exam.findViewById(R.id.recyclerViewTags)).getChildAt(1)));
        // Three questions get A, A and B. The advance after the third brings up the hand-in
        // confirmation.
        answer(exam, 0);
        answer(exam, 0);
        answer(exam, 1);
        AlertDialog confirm = handInDialog();
        assertEquals("确定要交卷吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The positive button hands the answers in, which starts the result screen.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ExamResultActivity result = next(ExamResultActivity.class, ExamTakingTest::scored);
        assertEquals("60分", ((TextView) result.findViewById(R.id.textViewScore)).getText().toString());
    }

    /** The detail page left while its exam loads (the user switches away) shows the exam once the user is back. */
    @Test
    public void theDetailLeftWhileItsExamLoadsShowsItOnReturn() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamDetailActivity.class)
                .putExtra("extra_long_exam_id", 601L);
        ActivityController<ExamDetailActivity> detail = Robolectric.buildActivity(ExamDetailActivity.class, intent);
        // While this lock is held the backend cannot answer the load that setup triggers, so the
        // reply only arrives once the page is paused and stopped.
        synchronized (backend.get()) { // the backend answers under its own lock: held, the answer waits till the page is left
            detail.setup().pause().stop();
        }
        // Settling lets the held reply arrive while the page is stopped.
        Screens.settle();
        // Back in the foreground, the page must show the exam that loaded while it was away.
        detail.restart().resume();
        assertTrue(Screens.waitFor(() -> {
            Button start = detail.get().findViewById(R.id.buttonBottom);
            return start != null && start.hasOnClickListeners() && "开始考试".equals(start.getText().toString());
        }));
    }

    @Test
    public void anUnansweredQuestionIsCountedBeforeHandingIn() {
        ExamProblemActivity exam = openExam();
        answer(exam, 0);
        // No options given, so the second question stays unanswered and the dialog counts one.
        answer(exam);
        answer(exam, 1);
        AlertDialog confirm = handInDialog();
        assertEquals("有1题未答，确定要交卷吗?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        // The negative button cancels the hand-in, so the exam screen must stay open.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        assertFalse(exam.isFinishing());
    }

    /** The question the review shows (the screen holds all its rows): the options checked, then the key row's texts. */
    private static List<String> reviewed(ExamAnswerActivity review) {
        RecyclerView list = review.findViewById(R.id.recyclerViewTags);
        // The key row is the adapter's last item, so the list scrolls there and waits for its view
        // holder before reading rows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Screens.waitFor(() -> list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1) != null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only checked rows contribute, each with its first text, the option label.
            if (row instanceof Checkable && ((Checkable) row).isChecked()) shown.add(Screens.texts(row).get(0));
        }
        // The last child is the key row, and all of its texts are appended after the checked
        // labels.
        shown.addAll(Screens.texts(list.getChildAt(list.getChildCount() - 1)));
        return shown;
    }

    private static int leftInWindow(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return at[0];
    }

    @Test
    public void theReviewShowsEachAnswerAgainstTheKeyAndTheUnansweredOneWrong() {
        // Switches to a second account before the exam is opened.
        Screens.signIn("13800000002", "secret42");
        ExamProblemActivity exam = openExam();
        answer(exam, 0);
        answer(exam);
        answer(exam, 1);
        handInDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tapping the detail link on the scored result screen opens the review.
        next(ExamResultActivity.class, ExamTakingTest::scored).findViewById(R.id.textViewCheckDetail).performClick();

        ExamAnswerActivity review = next(ExamAnswerActivity.class, ExamTakingTest::listed);
        // First question: the chosen "A." row, then the key row, which starts with "A " and the
        // correct-answer label.
        assertEquals(List.of("A.", "A ", "回答正确"), reviewed(review).subList(0, 3));
        // the key row's texts line up with the options above them
        RecyclerView list = review.findViewById(R.id.recyclerViewTags);
        // The correct-answer text in the key row must share its left edge in the window with the
        // first option row.
        assertEquals(leftInWindow(list.getChildAt(1)), leftInWindow(Screens.find(list.getChildAt(list.getChildCount() - 1), "回答正确")));
        Screens.tap(review.findViewById(R.id.buttonRight));
        // The second question was left unanswered, so no row is checked and the list starts with
        // the key row's texts, ending in the wrong-answer label.
        assertEquals(List.of("A C ", "回答错误"), reviewed(review).subList(0, 2));
    }

    @Test
    public void anOptionWithoutPicturesIsListedAndAChoiceWithoutOptionsIsLeftOut() {
        // Two type-1 questions are parsed, and the second has an empty options array. blockingGet
        // waits for the parsed exam.
        Exam exam = Exam.Companion.createExamFromJson("{\"ret\":0,\"data\":{\"examId\":603,\"examName\":\"Quiz\",\"questions\":["
                + "{\"questionId\":6031,\"type\":1,\"title\":\"Pick one\",\"score\":50,\"answer\":\"A\",\"options\":["
                + "{\"key\":\"A\",\"viewKey\":\"A\",\"value\":\"Yes\"},{\"key\":\"B\",\"viewKey\":\"B\",\"value\":\"No\"}]},"
                + "{\"questionId\":6032,\"type\":1,\"title\":\"No options yet\",\"score\":50,\"options\":[]}]}}").blockingGet();
        // Only the question with options is kept, as its id confirms.
        assertEquals(1, exam.getProblems().length);
        assertEquals(6031L, exam.getProblems()[0].getId());
    }

    /** The answer factory gives a multiple-choice problem an answer over its options, and a judgment problem its own. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void multipleChoiceAndJudgmentProblemsGetTheirAnswers() {
        ChooseProblemAnswer.ChooseItem[] options = {new ChooseProblemAnswer.ChooseItem("A", "A", "Yes", null),
                new ChooseProblemAnswer.ChooseItem("B", "B", "No", null)};
        // The raw KClass cast passes the problem type to generateAnswer, and the SuppressWarnings
        // covers that cast.
        Answer multi = new Answer.Factory().generateAnswer((KClass) JvmClassMappingKt.getKotlinClass(MultiChooseProblem.class), options);
        // String.valueOf gives the actual answer as the failure message.
        assertTrue(String.valueOf(multi), multi instanceof MultiChooseProblemAnswer);
        // assertSame requires the answer to hold the very array passed in.
        assertSame(options, ((MultiChooseProblemAnswer) multi).getAllItems());
        // A judgment problem gets null options and must still get its own answer type.
        Answer judgment = new Answer.Factory().generateAnswer((KClass) JvmClassMappingKt.getKotlinClass(JudgmentProblem.class), null);
        assertTrue(String.valueOf(judgment), judgment instanceof JudgmentProblemAnswer);
    }
}
