/*
 * Starts the topic list with an explicit intent and no extras, with the backend applied around the
 * test. It checks that two of the backend's topic titles reach the view tree.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ximalaya.kidknowledge.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The topic list the recommend feed opens shows the topics the backend lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class TopicListActivityTest {
    @Rule
    public final Screens.Backend backend = Screens.backend();

    @Test
    public void topicsOfTheFirstCategoryAreListed() {
        TopicListActivity activity = Robolectric.buildActivity(TopicListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TopicListActivity.class)).setup().get();

        boolean shown = Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView()).contains("New manager path"));
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).toString(), shown);
        // This title is read without waiting, so it must already be on screen once the first title
        // is.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("Sales starter kit"));
    }
}
