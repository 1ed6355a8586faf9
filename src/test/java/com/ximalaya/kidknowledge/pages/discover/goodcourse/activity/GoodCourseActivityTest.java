package com.ximalaya.kidknowledge.pages.discover.goodcourse.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ximalaya.kidknowledge.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J9: the good-course list (bily://good_course, as the discover feed opens it) shows the backend's courses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class GoodCourseActivityTest {
    @Rule
    public final Screens.Backend backend = Screens.backend();

    @Test
    public void coursesAreListed() {
        GoodCourseActivity activity = Robolectric.buildActivity(GoodCourseActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://good_course"))).setup().get();

        boolean shown = Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView()).contains("Team leadership basics"));
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).toString(), shown);
    }
}
