/*
 * Opens the study history and study task activities directly by class for seeded accounts of the
 * backend, and waits until the loaded rows show. It then checks the texts found on the decor view:
 * row order, progress, the off-shelf badge, the toolbar's title and back, and which tab of the
 * task pager lists which trainings.
 */
package com.ximalaya.kidknowledge.pages.mine.study;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import androidx.viewpager.widget.ViewPager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.mine.study.history.StudyHistoryActivity;
import com.ximalaya.kidknowledge.pages.mine.study.task.StudyTaskActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The mine tab's study history and study tasks (started with the intents its items build) list what the backend holds
 * for the user, the tasks to do apart from the expired ones; no history shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class MineStudyPagesTest {
    /**
     * One backend serves the three tests of the class.
     */
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void historyListsStudiedContentNewestFirst() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        Activity activity = Screens.start(new Intent(RuntimeEnvironment.getApplication(), StudyHistoryActivity.class));
        View screen = activity.getWindow().getDecorView();
        // The last expected row is waited for before the texts are read, and the message shows the
        // texts that were seen.
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("Consultative selling")));
        List<String> texts = Screens.texts(screen);
        // Newest first means Team leadership basics comes earlier in the text list than
        // Consultative selling.
        assertTrue(texts.toString(), texts.indexOf("Team leadership basics") < texts.indexOf("Consultative selling"));
        // 已学习 40% is the progress label of one studied item.
        assertTrue(texts.toString(), texts.contains("已学习 40%"));
        // everything studied is on the shelf (books too), so no row carries the off-shelf badge
        ArrayList<View> offShelf = new ArrayList<>();
        // With only the content-description flag set, views are matched by their content
        // description 已下架. The next line then fails only on a badge that is actually shown.
        screen.findViewsWithText(offShelf, "已下架", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(offShelf.stream().noneMatch(View::isShown));

        // the screen's title bar reads 学习历史 and its back closes the screen
        Toolbar toolbar = activity.findViewById(R.id.common_toolbar);
        assertTrue(Screens.texts(toolbar).toString(), Screens.texts(toolbar).contains("学习历史"));
        // Every ImageButton child of the toolbar is tapped, which includes its navigation button;
        // the check after the loop requires the activity to be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                Screens.tap(toolbar.getChildAt(i));
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUserWhoStudiedNothingSeesTheEmptyHistory() throws Exception {
        Screens.signIn("13800000003", "harbor77");
        Activity activity = Screens.start(new Intent(RuntimeEnvironment.getApplication(), StudyHistoryActivity.class));
        View screen = activity.getWindow().getDecorView();
        // 13800000003 has studied nothing, so the empty-state text must appear.
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("您还没有学习过内容")));
    }

    @Test
    public void tasksListTheUsersTrainings() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        Activity activity = Screens.start(new Intent(RuntimeEnvironment.getApplication(), StudyTaskActivity.class)
                .putExtra(StudyTaskActivity.EXTERNAL_TASK_TYPE, StudyTaskActivity.TYPE_ALL));
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("Sales bootcamp")));
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).contains("New manager training"));
        // The first page leaves the expired Safety refresher out.
        assertFalse(Screens.texts(screen).toString(), Screens.texts(screen).contains("Safety refresher"));

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(2);
        // Page index 2 of the pager is where Safety refresher is listed.
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("Safety refresher")));
    }
}
