package com.ximalaya.kidknowledge.pages.discover.topic.view;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.backend.LocalBackend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J12: the topic list the recommend feed opens shows the topics the backend lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class TopicListActivityTest {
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
    public void topicsOfTheFirstCategoryAreListed() {
        TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class)).setup().get();

        boolean shown = Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView()).contains("New manager path"));
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).toString(), shown);
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("Sales starter kit"));
    }
}
