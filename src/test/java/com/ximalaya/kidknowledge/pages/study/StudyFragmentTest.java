package com.ximalaya.kidknowledge.pages.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The old study tab (route "study" names only the fragment; no activity of the app hosts it, so a plain one does here)
 * shows the courses the user subscribed to, from the backend; its download icon and 全部任务 lead to my downloads and the trainings.
 */
@RunWith(RobolectricTestRunner.class)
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

        // the first training card: its title, how many contents and how long it runs, its course and exam in the slots
        androidx.recyclerview.widget.RecyclerView trains = host.findViewById(R.id.ryTrain);
        assertTrue(Screens.waitFor(() -> trains.getChildCount() > 0 && Screens.texts(trains.getChildAt(0)).contains("New manager training")));
        java.util.List<String> card = Screens.texts(trains.getChildAt(0));
        assertTrue(card.toString(), card.contains("2个内容 | " + new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.CHINA).format(new java.util.Date(1893456000000L)) + "截止"));
        assertTrue(card.toString(), card.contains("Team leadership basics") && card.contains("Leadership quiz"));
        assertTrue(card.toString(), card.stream().noneMatch(t -> t.contains("null")));

        // the download icon opens my downloads; 全部任务 above the training strip opens the training list
        Screens.tap(host.findViewById(R.id.ivDownload));
        assertEquals(Uri.parse("bily://mine_download"), Screens.nextStarted().getData());
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("全部任务5")));
        Screens.click(screen, "全部任务5");
        assertEquals(Uri.parse("bily://Train"), Screens.nextStarted().getData());
    }

    @Test
    public void theSortSwitchOpensItsMenuOverTheRestOfTheList() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StudyFragment()).commitNow();
        View screen = host.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("Time management")));
        // scrolled up to the list (the header collapses), the sort switch opens its menu from below it to the screen's bottom
        ((com.google.android.material.appbar.AppBarLayout) host.findViewById(R.id.layout_appbar)).setExpanded(false, false);
        Screens.tap(host.findViewById(R.id.llSwitch));
        android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(String.valueOf(menu.getHeight()), menu.isShowing() && menu.getHeight() > 0);
    }

    @Test
    public void studyTabShowsItsTrainingsAgainWhenItsViewIsRebuilt() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StudyFragment study = new StudyFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, study).commitNow();
        View screen = host.getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(screen).contains("New manager training")));
        // detached and attached again (as a tab pager does): the view is built anew, the training child stays
        host.getSupportFragmentManager().beginTransaction().detach(study).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(study).commitNow();
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("New manager training")));
    }
}
