package com.ximalaya.kidknowledge.pages.buildteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.Screens;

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
 * From the team options the user goes on to create a team: the submit button waits for a name and an industry picked
 * from the backend's list, and a created team leads to the result page.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateTeamFlowTest {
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

    @Test
    public void aNamedTeamInAPickedIndustryIsCreated() {
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        options.findViewById(R.id.create_team).performClick();
        options.findViewById(R.id.next_selet).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreateTeamActivity.class.getName(), next.getComponent().getClassName());

        CreateTeamActivity create = Robolectric.buildActivity(CreateTeamActivity.class, next).setup().get();
        Screens.settle();
        ((EditText) create.findViewById(R.id.tv_team_name)).setText("Blue River Studio");
        assertFalse(create.findViewById(R.id.next_create).isEnabled());

        create.findViewById(R.id.tv_team_trades).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup bar = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) bar.getChildAt(0)).getChildAt(2).performClick();
        assertFalse(((TextView) create.findViewById(R.id.tv_team_trades)).getText().toString().isEmpty());
        assertTrue(create.findViewById(R.id.next_create).isEnabled());

        create.findViewById(R.id.next_create).performClick();
        Screens.settle();
        Intent result = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CreateResultActivity.class.getName(), result.getComponent().getClassName());
    }
}
