package com.ximalaya.kidknowledge.pages.exercise;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The exercise link of a lesson (its query as String extras) shows the exercise's size and name, and starting it shows the first question. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ExerciseRouteTest {
    @ClassRule
    @Rule
    public static final Screens.Backend backend = Screens.backend().signedIn("13800000001", "pass1234");

    @Test
    public void theExerciseShowsItsSizeAndStartsAtTheFirstQuestion() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://exercise"))
                .setClass(RuntimeEnvironment.getApplication(), ExerciseActivity.class)
                .putExtra("userExamId", "601").putExtra("title", "Quiz");
        ExerciseActivity exercise = Robolectric.buildActivity(ExerciseActivity.class, link).setup().get();
        Screens.settle();
        List<String> intro = Screens.texts(exercise.getWindow().getDecorView());
        assertTrue(intro.contains("共3题"));
        assertTrue(intro.contains("Leadership quiz"));

        exercise.findViewById(R.id.start).performClick();
        Screens.settle();
        List<String> shown = Screens.texts(exercise.getWindow().getDecorView());
        assertTrue(shown.contains("What does a leader do first with a new team?"));
    }
}
