package com.ximalaya.kidknowledge.pages.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.train.detail.TrainDetailActivity;
import com.ximalaya.kidknowledge.pages.train.member.TrainMemberActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** A train opened as a class task shows its contents (a course and an exam) and opens its members with their progress. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class TrainTasksTest {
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

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aTrainShowsItsContentsAndItsMembersProgress() {
        Intent train = new Intent(RuntimeEnvironment.getApplication(), TrainDetailActivity.class).putExtra("trainId", 801L);
        TrainDetailActivity detail = Robolectric.buildActivity(TrainDetailActivity.class, train).setup().get();
        Screens.settle();
        List<String> contents = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(contents.contains("成员 1/2 已完成"));
        assertTrue(contents.contains("Team leadership basics"));
        assertTrue(contents.contains("Leadership quiz"));

        detail.findViewById(R.id.textViewTrainMembers).performClick();
        TrainMemberActivity members = Robolectric.buildActivity(TrainMemberActivity.class, nextStarted()).setup().get();
        Screens.settle();
        List<String> progress = Screens.texts(members.getWindow().getDecorView());
        assertTrue(progress.contains("已学习 50%"));
        assertTrue(progress.contains("已完成"));
    }
}
