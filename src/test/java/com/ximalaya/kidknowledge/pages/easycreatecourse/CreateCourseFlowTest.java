package com.ximalaya.kidknowledge.pages.easycreatecourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The course list's create button opens the creator on the course info page: an empty title is refused with the
 * check's message; a titled course is created on the backend, goes on to recording, to its check page, and is
 * published.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateCourseFlowTest {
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
    public void anEmptyTitleIsRefusedAndATitledCourseIsCreatedAndPublished() {
        WeikeListActivity list = Robolectric.buildActivity(WeikeListActivity.class).setup().get();
        Screens.settle();
        list.findViewById(R.id.ivCreate).performClick();
        Intent create = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EasyCreateCourseActivity creator = Robolectric.buildActivity(EasyCreateCourseActivity.class, create).setup().get();
        Screens.settle();

        creator.findViewById(R.id.appCompatButtonNextStep).performClick();
        assertEquals("课程标题不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) creator.findViewById(R.id.appCompatEditTextTitle)).setText("Running one-to-ones");
        creator.findViewById(R.id.appCompatButtonNextStep).performClick();
        Screens.settle();
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.texts(creator.getWindow().getDecorView()).contains("Running one-to-ones"));

        creator.findViewById(R.id.appCompatButtonNextStep).performClick();
        Screens.settle();
        creator.findViewById(R.id.submit_course).performClick();
        Screens.settle();
        List<String> published = Screens.texts(creator.getWindow().getDecorView());
        assertTrue(published.contains("发布成功"));
        assertTrue(published.contains("Running one-to-ones"));
    }
}
