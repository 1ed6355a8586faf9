package com.ximalaya.kidknowledge.pages.discover;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.course.category.CourseCategoryActivity;
import com.ximalaya.kidknowledge.pages.course.list.CommonCourseListActivity;
import com.ximalaya.kidknowledge.pages.discover.free.FreeCoursePageActivity;
import com.ximalaya.kidknowledge.pages.discover.party.PartyActivity;
import com.ximalaya.kidknowledge.pages.discover.youxiang.YouxiangActivity;
import com.ximalaya.ting.android.kidknowledge.router.RouterFacade;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * J9 from a signed-in start: the discover feed (bily://find), a course category, the course catalogue, the book,
 * class, inner-course and course-display lists, and a book list whose subscription the backend keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class DiscoverScreensTest {
    @ClassRule
    @Rule
    public static final Screens.Backend backend = Screens.backend().signedIn("13800000002", "secret42");
    private final Context app = RuntimeEnvironment.getApplication();

    private static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Waits until the screen shows every text, and says what it showed when it does not. */
    private static void assertShows(Activity activity, String... texts) {
        boolean shown = Screens.waitFor(() -> Screens.texts(screen(activity)).containsAll(List.of(texts)));
        assertTrue(Screens.texts(screen(activity)).toString(), shown);
    }

    private Activity open(String link) throws Exception {
        return Screens.start(RouterFacade.resolveIntent(app, new Intent(Intent.ACTION_VIEW, Uri.parse(link))));
    }

    @Test
    public void findShowsTheFeedTheBackendComputes() throws Exception {
        // The route names only its fragment (no activity of its own): it is shown in a plain host as a tab would be.
        Intent find = RouterFacade.resolveIntent(app, new Intent(Intent.ACTION_VIEW, Uri.parse("bily://find")));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment page = ((Class<? extends Fragment>) find.getSerializableExtra("_fragment")).newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // the advertising slot, the new-task notice, and the open-course and book modules' rows
        assertShows(host, "New courses", "您有 2 条新的学习任务", "Open courses", "Consultative selling", "Negotiation skills",
                "The effective manager", "Selling with purpose");
    }

    @Test
    public void aCategoryAndTheCatalogueListTheirCourses() throws Exception {
        Activity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CourseCategoryActivity.startWithTitle(from, "All", 1);
        Activity category = Screens.start(Screens.nextStarted());
        assertShows(category, "Team leadership basics", "Running good meetings", "Time management");
        assertFalse(Screens.texts(screen(category)).contains("Consultative selling"));

        CommonCourseListActivity.start(from, CommonCourseListActivity.TYPE_COURSE, "Courses", 1, null, null, null, true, true);
        Activity catalogue = Screens.start(Screens.nextStarted());
        assertShows(catalogue, "Team leadership basics", "Consultative selling", "Time management");

        // with tabs: one per top-level category of the resource type, each listing that category's courses
        CommonCourseListActivity.start(from, CommonCourseListActivity.TYPE_COURSE, "Courses", 1, null, null, null, false, true);
        Activity tabs = Screens.start(Screens.nextStarted());
        assertShows(tabs, "Management", "Sales", "Team leadership basics", "Time management", "Consultative selling");
        assertFalse(Screens.texts(screen(tabs)).contains("Focus practice"));
    }

    @Test
    public void bookClassAndInnerCourseListsShowTheirRows() throws Exception {
        Activity books = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://discover_book_list")).putExtra("categoryId", 11));
        assertShows(books, "The effective manager", "Selling with purpose");

        assertShows(open("bily://discover_class_course?class_id=702&title=Sales%20class"), "Sales class", "Consultative selling");

        assertShows(open("bily://inner_course"), "Team leadership basics", "Running good meetings");
    }

    @Test
    public void partyFreeAndOpenCourseListsShowTheBackendsCourses() throws Exception {
        assertShows(Screens.start(new Intent(app, PartyActivity.class).putExtra("title", "Party").putExtra("type", 1)),
                "Team leadership basics", "Consultative selling");
        assertShows(Screens.start(new Intent(app, FreeCoursePageActivity.class).putExtra("FREE_COURSE_MODULE_NAME", "Free")),
                "Team leadership basics", "Time management");
        assertShows(Screens.start(new Intent(app, YouxiangActivity.class).putExtra("YOU_XIANG_MODULE_NAME", "Open")),
                "Running good meetings", "Negotiation skills");
    }

    @Test
    public void aBookListIsSubscribedOnTheBackend() throws Exception {
        Activity list = Screens.start(RouterFacade.resolveIntent(app,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://recommend_book_list")).putExtra("study_list_id", 1101L)));
        assertShows(list, "Books for new managers", "The effective manager", "Selling with purpose", "订阅");

        Screens.click(screen(list), "订阅");
        assertShows(list, "已订阅");
        assertTrue(QxtRetrofitManager.Companion.getInstance().getServerApi().getStudyListDetailBean(1101).blockingGet().data.subRel);
    }
}
