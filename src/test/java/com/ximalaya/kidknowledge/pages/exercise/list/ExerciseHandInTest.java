/*
 * Drives the exercise presenter against the local test backend, with a recording view standing in
 * for the page. Each test signs in, builds a new presenter, calls it, then polls the recorder's
 * fields until the asynchronous answer lands. The first test loads paper 601 before handing
 * answers in. The second hands answers in with no paper loaded and expects the error message
 * instead of a result.
 */
package com.ximalaya.kidknowledge.pages.exercise.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseItem;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseList;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * An exercise loaded and handed in through the exercise page's presenter and the page's model, which sends the
 * presenter's answer body to the app's exercise endpoints; the backend marks each answer by its key and answers the
 * questions answered wrong.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseHandInTest {
    /**
     * One backend is set up around the whole class, and both tests talk to it.
     */
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();
    private final Recorder view = new Recorder();
    private ExerciseListPresenter2 presenter;

    @Before
    public void signIn() {
        Screens.signIn("13800000001", "pass1234");
        // Each test gets a new presenter wired to this test's recorder; the sign-in comes first.
        presenter = new ExerciseListPresenter2(view, new ExerciseListPresenter());
    }

    @Test
    public void handedInAnswersAreMarkedOneByOne() {
        presenter.loadExercise(601);
        // Polls until showExercises has filled the recorder; the backend's paper 601 has three
        // questions.
        assertTrue(Screens.waitFor(() -> view.exercises != null));
        assertEquals(3, view.exercises.questions.size());

        // Maps each question id to the set of options chosen; it is a set, so the order of "C" and
        // "A" does not matter.
        HashMap<Long, HashSet<String>> answers = new HashMap<>();
        answers.put(6011L, new HashSet<>(Arrays.asList("A")));
        answers.put(6012L, new HashSet<>(Arrays.asList("C", "A")));
        answers.put(6013L, new HashSet<>(Arrays.asList("T")));
        presenter.submitAnswers(601, answers);
        assertTrue(Screens.waitFor(() -> view.result != null));

        List<Long> wrong = new ArrayList<>();
        // The result lists only the questions answered wrong: with 6011 and 6012 right, only 6013
        // comes back.
        for (ExerciseItem item : view.result.questions) wrong.add(item.questionId);
        assertEquals(Arrays.asList(6013L), wrong);
    }

    @Test
    public void handingInWithoutAnOpenPaperShowsTheExerciseError() {
        HashMap<Long, HashSet<String>> answers = new HashMap<>();
        answers.put(6011L, new HashSet<>(Arrays.asList("A")));
        presenter.submitAnswers(601, answers);
        // message starts at 0, which no Android resource id takes, so a non-zero value means
        // showMessage has run.
        assertTrue(Screens.waitFor(() -> view.message != 0));

        // With no open paper, the presenter shows the exercise error and never calls showResult.
        assertNull(view.result);
        assertEquals(R.string.text_exercise_error, view.message);
    }

    /**
     * Keeps the last value each show method received and ignores the loading and error calls.
     */
    private static class Recorder implements ExerciseListContract.View2 {
        ExerciseList exercises;
        ExerciseList result;
        int message;

        @Override public void setPresenter(ExerciseListContract.Presenter presenter) { }
        @Override public void showLoading() { }
        @Override public void hideLoading() { }
        @Override public void hideError() { }
        @Override public void showMessage(int resId) { message = resId; }
        @Override public void showErrorMessage(String msg) { }
        @Override public void showError(int type, int icon, String msg, View.OnClickListener onClickListener) { }
        @Override public void showExercises(ExerciseList exerciseList) { exercises = exerciseList; }
        @Override public void showResult(ExerciseList result) { this.result = result; }
    }
}
