package com.ximalaya.kidknowledge.pages.study;

import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.kidknowledge.Screens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * J8: the old study tab (route "study" names only the fragment; no activity of the app hosts it, so a plain one does here)
 * shows the courses the user subscribed to, from the backend.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class StudyFragmentTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void studyTabShowsSubscribedCourses() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StudyFragment()).commitNow();
        View screen = host.getWindow().getDecorView();
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("Time management")));
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).contains("Team leadership basics"));
    }
}
