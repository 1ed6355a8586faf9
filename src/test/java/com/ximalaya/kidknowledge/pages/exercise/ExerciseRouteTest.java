package com.ximalaya.kidknowledge.pages.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.exercise.ExerciseItem;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * The exercise link of a lesson (its query as String extras) shows the exercise's size and name, and starting it shows the
 * first question; handed in wrong, the result lists the questions answered wrong and retries; handed in right, it is passed,
 * and 查看解析 shows each question's answer description (which the paper sat carries none of) under its options.
 */
@RunWith(RobolectricTestRunner.class)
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
        View screen = exercise.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("共3题")));
        List<String> intro = Screens.texts(exercise.getWindow().getDecorView());
        assertTrue(intro.contains("共3题"));
        assertTrue(intro.contains("Leadership quiz"));

        exercise.findViewById(R.id.start).performClick();
        assertTrue(Screens.waitFor(() -> Screens.find(screen, "What does a leader do first with a new team?") != null));
        // the paper the user sits carries no answer description: that comes with the key
        for (ExerciseItem question : QxtRetrofitManager.Companion.getInstance().getServerApi().getExamPaper(601).blockingGet().data.questions) {
            assertNull(question.viewAnswer);
        }
        List<String> shown = Screens.texts(exercise.getWindow().getDecorView());
        assertTrue(shown.contains("What does a leader do first with a new team?"));
        assertFalse(shown.contains("上一题"));
        // an answer tapped near its right end is this question's, not the next one's lying beside it
        View answer = (View) Screens.find(exercise.getWindow().getDecorView(), "Listen to each member").getParent();
        Screens.tap(answer, answer.getWidth() - 2, 2);
        TextView icon = answer.findViewById(R.id.icon);
        assertTrue(Screens.waitFor(() -> icon.getText().toString().equals(exercise.getString(R.string.icon_selected))));

        List<String> failed = handIn(exercise, "Wait and see", "It is specific;It names the behaviour", "正确");
        assertTrue(failed.toString(), failed.contains("回答错误") && failed.contains("A leader should never delegate.  (判断题)"));
        assertFalse(failed.toString(), failed.contains("Which make feedback useful?  (多选题)"));
        Screens.click(exercise.getWindow().getDecorView(), "重新练习");
        ViewPager pager = exercise.findViewById(R.id.pager);
        assertTrue(Screens.waitFor(() -> pager.getCurrentItem() == 0) && Screens.pagerSettled(pager));
        assertTrue(handIn(exercise, "Listen to each member", "It is specific;It names the behaviour", "错误").contains("回答正确"));

        // 查看解析 shows each question with its answer description under its options
        Screens.click(screen, "查看解析");
        for (String description : new String[] {"正确答案：Listen to each member", "正确答案：It is specific、It names the behaviour", "正确答案：错误"}) {
            assertTrue(description, Screens.waitFor(() -> Screens.find(screen, description) != null) && Screens.pagerSettled(pager));
            TextView text = Screens.find(screen, description);
            int[] at = new int[2];
            text.getLocationInWindow(at);
            assertTrue(description + " at x " + at[0], at[0] >= 0 && at[0] + text.getWidth() <= screen.getWidth());
            View below = (View) text.getParent();
            assertTrue(description, below.getTop() >= ((View) below.getParent()).findViewById(R.id.answers).getBottom());
            if (!description.equals("正确答案：错误")) Screens.tap(exercise.findViewById(R.id.next));
        }
    }

    /**
     * A missing paper, opened to start or to review, shows the load error across the page, with no question buttons; its
     * intro left before the error answer comes takes that answer without stopping the app.
     */
    @Test
    public void aMissingPaperShowsItsErrorAcrossThePage() {
        for (String result : new String[] {"0", "1"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://exercise")).setClass(RuntimeEnvironment.getApplication(),
                    ExerciseActivity.class).putExtra("userExamId", "699").putExtra("result", result);
            View screen = Robolectric.buildActivity(ExerciseActivity.class, link).setup().get().getWindow().getDecorView();
            assertTrue(Screens.waitFor(() -> Screens.find(screen, "重新加载") != null));
            View retry = Screens.find(screen, "重新加载");
            int[] at = new int[2];
            retry.getLocationInWindow(at);
            assertEquals(screen.getWidth() / 2, at[0] + retry.getWidth() / 2);
            assertFalse(Screens.texts(screen).contains("下一题"));
        }
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add); // in the app's place: its handler ends the app
        Intent intro = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://exercise")).setClass(RuntimeEnvironment.getApplication(),
                ExerciseActivity.class).putExtra("userExamId", "699");
        synchronized (backend.get()) { // the backend answers under its own lock: held, the answer waits till the intro is left
            Robolectric.buildActivity(ExerciseActivity.class, intro).setup().pause().stop().destroy();
        }
        Screens.settle();
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    /** Picks each question's options (";" between several), moves on, hands the answers in and answers what shows. */
    private static List<String> handIn(Activity exercise, String... questions) {
        View screen = exercise.getWindow().getDecorView();
        for (String options : questions) {
            for (String option : options.split(";")) Screens.click(screen, option);
            Screens.tap(exercise.findViewById(R.id.next));
            assertTrue(Screens.pagerSettled(exercise.findViewById(R.id.pager)));
        }
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定提交");
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("回答正确") || Screens.texts(screen).contains("回答错误")));
        return Screens.texts(screen);
    }
}
