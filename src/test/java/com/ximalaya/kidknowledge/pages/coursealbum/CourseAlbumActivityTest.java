package com.ximalaya.kidknowledge.pages.coursealbum;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.backend.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** J10: a course album opened as search and the feeds open it (bily://course_album with the course id) lists its lessons from the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class CourseAlbumActivityTest {
    private LocalBackend backend;

    @Before
    public void start() throws Exception {
        backend = LocalBackend.start().pointAppHere();
    }

    @After
    public void stop() {
        backend.stop();
    }

    @Test
    public void albumShowsTheCourseAndItsLessons() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
        intent.putExtra("courseId", 201L);
        CourseAlbumActivity activity = Robolectric.buildActivity(CourseAlbumActivity.class, intent).setup().get();

        boolean shown = Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView()).contains("Giving feedback"));
        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), shown);
        assertTrue(texts.contains("Team leadership basics"));
        assertTrue(texts.contains("What a leader does"));
    }
}
