package com.ximalaya.kidknowledge.pages.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.exam.detail.ExamDetailActivity;
import com.ximalaya.kidknowledge.pages.exam.problem.ExamProblemActivity;
import com.ximalaya.kidknowledge.pages.exam.result.ExamResultActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * An exam taken as a class task opens it (the exam id extra): the detail page offers it, the problem page takes the
 * answers option by option and hands them in, and the result page shows the score the backend computed by its key.
 */
@RunWith(RobolectricTestRunner.class)
public class ExamTakingTest {
    private static LocalBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = LocalBackend.start().pointAppHere();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void signIn() throws Exception {
        Screens.signIn("13800000001", "pass1234");
    }

    private static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Screens.settle();
        return activity;
    }

    private static ExamProblemActivity openExam() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamDetailActivity.class)
                .putExtra("extra_long_exam_id", 601L);
        ExamDetailActivity detail = Robolectric.buildActivity(ExamDetailActivity.class, intent).setup().get();
        Screens.settle();
        Button start = detail.findViewById(R.id.buttonBottom);
        assertEquals("开始考试", start.getText().toString());
        start.performClick();
        return next(ExamProblemActivity.class);
    }

    /** Taps the options (A = 0) of the problem shown, then goes on with the right button. */
    private static void answer(ExamProblemActivity exam, int... options) {
        RecyclerView list = exam.findViewById(R.id.recyclerViewTags);
        for (int option : options) {
            list.getChildAt(1 + option).performClick();
            Screens.settle();
        }
        exam.findViewById(R.id.buttonRight).performClick();
        Screens.settle();
    }

    private static AlertDialog handInDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void answersHandedInAreScoredAndTheResultShowsTheScore() {
        ExamProblemActivity exam = openExam();
        answer(exam, 0);
        answer(exam, 0);
        answer(exam, 1);
        AlertDialog confirm = handInDialog();
        assertEquals("确定要交卷吗？", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.settle();

        ExamResultActivity result = next(ExamResultActivity.class);
        assertEquals("60分", ((TextView) result.findViewById(R.id.textViewScore)).getText().toString());
    }

    @Test
    public void anUnansweredQuestionIsCountedBeforeHandingIn() {
        ExamProblemActivity exam = openExam();
        answer(exam, 0);
        answer(exam);
        answer(exam, 1);
        AlertDialog confirm = handInDialog();
        assertEquals("有1题未答，确定要交卷吗?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.settle();
        assertFalse(exam.isFinishing());
    }
}
