package com.ximalaya.kidknowledge.pages.actionplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.actionplan.options.SelectOptionsActivity;
import com.ximalaya.kidknowledge.pages.actionplan.plan.MinePracticeActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * An action-plan stage: the user picks one of its options, writes the practice note and posts it; the backend keeps
 * the choice and the note, and "my action plan" shows the stage with the chosen option and the note.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionPlanStageTest {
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
    public void signIn() {
        Screens.signIn("13800000001", "pass1234");
    }

    private static Intent nextStarted(String link) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse(link), intent.getData());
        return intent;
    }

    @Test
    public void aChosenOptionsPracticeIsPostedAndShownInMyPlan() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SelectOptionsActivity.class).putExtra("stageId", 902L);
        SelectOptionsActivity select = Robolectric.buildActivity(SelectOptionsActivity.class, open).setup().get();
        Screens.settle();
        Screens.tapRow(select.findViewById(R.id.recyclerViewOptions), "Ask what would help");

        Intent add = nextStarted("bily://actionplan_add_practice");
        AddActionPracticeActivity practice = Robolectric.buildActivity(AddActionPracticeActivity.class, add).setup().get();
        Screens.settle();
        ((EditText) practice.findViewById(R.id.et_content)).setText("Asked each report what would help this week");
        practice.findViewById(R.id.tv_post).performClick();
        Screens.settle();

        Intent mine = nextStarted("bily://actionplan_mineactionplan");
        MinePracticeActivity plan = Robolectric.buildActivity(MinePracticeActivity.class, mine).setup().get();
        Screens.settle();
        List<String> shown = Screens.texts(plan.getWindow().getDecorView());
        assertTrue(shown.contains("Give feedback within a day"));
        assertTrue(shown.contains("Ask what would help"));
        assertTrue(shown.contains("Asked each report what would help this week"));
    }
}
