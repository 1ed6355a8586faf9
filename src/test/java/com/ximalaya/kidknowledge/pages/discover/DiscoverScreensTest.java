package com.ximalaya.kidknowledge.pages.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.bean.book.BookBean;
import com.ximalaya.kidknowledge.bean.category.InnerCourseCategory;
import com.ximalaya.kidknowledge.bean.course.CourseBean;
import com.ximalaya.kidknowledge.databinding.ItemChildCategoryBinding;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.ServerEnvironment;
import com.ximalaya.kidknowledge.pages.common.binder.CategoryItemViewBinder;
import com.ximalaya.kidknowledge.pages.common.model.PageItem;
import com.ximalaya.kidknowledge.pages.course.category.CourseCategoryActivity;
import com.ximalaya.kidknowledge.pages.course.category.bean.CategoryBean;
import com.ximalaya.kidknowledge.pages.course.list.CommonCourseListActivity;
import com.ximalaya.kidknowledge.pages.discover.book.fragment.BookListFragment;
import com.ximalaya.kidknowledge.pages.discover.book.fragment.categorybook.CategoryBookFragment;
import com.ximalaya.kidknowledge.pages.discover.free.FreeCoursePageActivity;
import com.ximalaya.kidknowledge.pages.discover.inner.activity.InnerCourseCategoryFragment;
import com.ximalaya.kidknowledge.pages.discover.youxiang.YouxiangActivity;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.kidknowledge.router.RouterFacade;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * From a signed-in start: the discover feed (bily://find; a banner slide opens its page), a course category, the
 * course catalogue, the book, class, inner-course (by tag) and course-display lists, and a book list whose subscription
 * the backend keeps.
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

    /** Adds ten copies of the backend's first record of a table, with ids from firstId and numbered titles; returns the table as it was. */
    private static JsonArray addCopiesOfFirst(String table, String idKey, int firstId, String title) {
        LocalBackend server = backend.get();
        JsonArray records = ReflectionHelpers.<JsonObject>getField(server, "db").getAsJsonArray(table);
        JsonArray kept = records.deepCopy();
        synchronized (server) {
            for (int i = 0; i < 10; i++) {
                JsonObject record = kept.get(0).getAsJsonObject().deepCopy();
                record.addProperty(idKey, firstId + i);
                record.addProperty("title", title + i);
                records.add(record);
            }
        }
        return kept;
    }

    /** Puts a table back as addCopiesOfFirst found it. */
    private static void restore(String table, JsonArray kept) {
        LocalBackend server = backend.get();
        synchronized (server) {
            ReflectionHelpers.<JsonObject>getField(server, "db").add(table, kept);
        }
    }

    /** Shows the fragment a fragment-only route names in a plain host, as a tab would; its host is its activity. */
    private Fragment showRouted(String link) throws Exception {
        Intent route = RouterFacade.resolveIntent(app, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment page = ((Class<? extends Fragment>) route.getSerializableExtra("_fragment")).newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    @Test
    public void findShowsTheFeedTheBackendComputes() throws Exception {
        // The route names only its fragment (no activity of its own): it is shown in a plain host as a tab would be.
        Fragment page = showRouted("bily://find");
        AppCompatActivity host = (AppCompatActivity) page.requireActivity();

        // the advertising slot, the new-task notice, and the open-course and book modules' rows (under the banner, the
        // open-course module's second row is half a page down)
        assertShows(host, "New courses", "您有 3 条新的学习任务", "Open courses", "Consultative selling",
                "The effective manager", "Selling with purpose");

        // a tap on the banner's slide opens the web screen on that slide's page, which the backend serves
        ConvenientBanner<?> banner = host.findViewById(R.id.convenientBanner);
        Screens.pagerSettled((ViewPager) banner.getChildAt(0));
        int slide = banner.getCurrentItem();
        Screens.tap(banner);
        Activity web = Screens.start(Screens.nextStarted());
        String url = shadowOf(((HybridView) web.findViewById(R.id.hybrid_view)).getWebView()).getLastLoadedUrl();
        assertEquals(backend.get().baseUrl() + "/h5/slide/" + (slide + 1), url);
        assertTrue(new String(new URL(url).openStream().readAllBytes())
                .contains(List.of("Leadership month", "Sales starter kit").get(slide)));
        View feed = Screens.find(screen(host), "Open courses");
        while (!(feed instanceof RecyclerView)) feed = (View) feed.getParent();
        feed.scrollBy(0, feed.getHeight() / 2);
        assertShows(host, "Negotiation skills");

        // the last row, a book list, binds its title; the party module shows its first course and opens the rest
        ((RecyclerView) feed).scrollToPosition(((RecyclerView) feed).getAdapter().getItemCount() - 1);
        assertShows(host, "Books for new managers", "Sales corner");
        ((View) Screens.find(screen(host), "Sales corner").getParent()).findViewById(R.id.tv_subtitle).performClick();
        Activity party = Screens.start(Screens.nextStarted());
        assertShows(party, "Consultative selling", "Negotiation skills", "共3集");
        assertFalse(Screens.texts(screen(party)).contains("Team leadership basics"));

        // the tab bar's icons are tapped as a finger does: 精品课 shows its categories, 讲书馆 its book categories by name
        SmartTabLayout tabs = host.findViewById(R.id.tab_layout);
        Screens.tap(tabs.getTabAt(1));
        assertTrue(Screens.waitFor(() -> ((ViewPager) host.findViewById(R.id.view_pager)).getCurrentItem() == 1));
        Screens.tap(tabs.getTabAt(2));
        assertTrue(Screens.waitFor(() -> ((ViewPager) host.findViewById(R.id.view_pager)).getCurrentItem() == 2));
        assertShows(host, "Business");
    }

    /** The inner-course and book category routes name only their fragments, which they bring up without a category. */
    @Test
    public void categoryRoutesFragmentsComeUpWithoutACategory() throws Exception {
        for (String link : List.of("bily://inner_category_course", "bily://category_book")) {
            assertTrue(link, showRouted(link).isResumed());
        }
    }

    @Test
    public void aCategoryAndTheCatalogueListTheirCourses() throws Exception {
        Activity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CourseCategoryActivity.startWithTitle(from, "All", 1);
        Activity category = Screens.start(Screens.nextStarted());
        assertShows(category, "Team leadership basics", "Running good meetings", "Time management", "3课", "2课");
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

    /** A failed load of more courses ends the footer's loading, so the next page can be asked for again. */
    @Test
    public void aFailedLoadMoreEndsTheFootersLoading() throws Exception {
        CourseCategoryActivity.startWithTitle(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), "All", 1);
        Activity category = Screens.start(Screens.nextStarted());
        assertShows(category, "Team leadership basics");
        SmartRefreshLayout more = category.findViewById(R.id.refresh_layout);
        more.setNoMoreData(false); // as after a full first page; the backend's category holds less than one
        String address = backend.get().baseUrl();
        System.setProperty(ServerEnvironment.LOCAL_SERVER_PROPERTY, "http://127.0.0.1:1"); // the server can't be reached
        try {
            assertTrue(more.autoLoadMore());
            assertShows(category, "加载失败");
        } finally {
            System.setProperty(ServerEnvironment.LOCAL_SERVER_PROPERTY, address);
        }
        assertEquals(RefreshState.None, more.getState());
    }

    /** A sub-category chip takes its category under the id the other category rows use. */
    @Test
    public void aChildCategoryIsSetUnderTheCategoryId() {
        ItemChildCategoryBinding chip = DataBindingUtil.inflate(LayoutInflater.from(app), R.layout.item_child_category, null, false);
        CategoryBean child = new CategoryBean();
        child.setSelected(true);
        assertTrue(chip.setVariable(4, child));
        chip.executePendingBindings();
        assertTrue(chip.categoryName.isSelected());
    }

    @Test
    public void bookClassAndInnerCourseListsShowTheirRows() throws Exception {
        Activity books = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://discover_book_list")).putExtra("categoryId", 11));
        assertShows(books, "The effective manager", "Selling with purpose");

        assertShows(open("bily://discover_class_course?class_id=702&title=Sales%20class"), "Sales class", "Consultative selling");

        // each tag's tab lists the company courses of that tag
        Activity inner = open("bily://inner_course");
        assertShows(inner, "Team leadership basics");
        assertFalse(Screens.texts(screen(inner)).contains("Running good meetings"));
        Screens.click(screen(inner), "Onboarding");
        assertShows(inner, "Running good meetings");
    }

    /** A book of a book category opens the player with the number of books the list holds. */
    @Test
    public void aCategorysBookOpensThePlayerWithItsBookCount() throws Exception {
        Activity books = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://discover_book_list")).putExtra("categoryId", 11));
        assertShows(books, "The effective manager", "Selling with purpose");
        Screens.click(screen(books), "The effective manager");
        assertEquals(2, Screens.nextStarted().getIntExtra("totalCount", -1));
    }

    /**
     * Twelve books in a category; pulls to refresh fail (the server answers an error, which the cache then also holds),
     * and the next page then follows the ten books still shown instead of repeating them.
     */
    @Test
    public void aPageAfterFailedRefreshesFollowsTheShownBooks() throws Exception {
        LocalBackend server = backend.get();
        JsonObject route = ((JsonObject) ReflectionHelpers.getField(server, "routes")).getAsJsonObject("/api/book/v1/listBooks");
        JsonArray kept = addCopiesOfFirst("books", "bookId", 410, "Book ");
        try {
            AppCompatActivity screen = (AppCompatActivity) Screens.start(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("bily://discover_book_list")).putExtra("categoryId", 11));
            assertShows(screen, "The effective manager");
            CategoryBookFragment page = (CategoryBookFragment) screen.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof CategoryBookFragment).findFirst().get();
            List<?> rows = ((RefreshAdapter) ((RecyclerView) page.requireView().findViewById(R.id.recyclerView)).getAdapter()).getItems();
            assertTrue(Screens.waitFor(() -> rows.stream().filter(r -> r instanceof BookBean).count() == 10));

            synchronized (server) {
                route.addProperty("op", "down");
            }
            for (int pull = 0; pull < 2; pull++) {
                page.refresh();
                assertTrue(Screens.waitFor(() -> !page.isLoading()));
                Screens.settle();
            }
            synchronized (server) {
                route.addProperty("op", "list");
            }
            page.loadMore();
            assertTrue(Screens.waitFor(() -> rows.stream().filter(r -> r instanceof BookBean).count() >= 12));
            Screens.settle();
            assertEquals(12, rows.stream().filter(r -> r instanceof BookBean).map(r -> ((BookBean) r).bookId).distinct().count());
            assertEquals(12, rows.stream().filter(r -> r instanceof BookBean).count());
        } finally {
            synchronized (server) {
                route.addProperty("op", "list");
            }
            restore("books", kept);
        }
    }

    /** Twelve books under the book tab's category row: the tab's next page brings the two books after the first ten. */
    @Test
    public void theBookTabsNextPageFollowsItsBooks() throws Exception {
        JsonArray kept = addCopiesOfFirst("books", "bookId", 410, "Book ");
        try {
            Fragment feed = showRouted("bily://find");
            AppCompatActivity host = (AppCompatActivity) feed.requireActivity();
            Screens.tap(((SmartTabLayout) host.findViewById(R.id.tab_layout)).getTabAt(2));
            assertShows(host, "Business");
            BookListFragment page = (BookListFragment) feed.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof BookListFragment).findFirst().get();
            List<?> rows = ((RefreshAdapter) ((RecyclerView) page.requireView().findViewById(R.id.recycle_view)).getAdapter()).getItems();
            assertTrue(Screens.waitFor(() -> rows.stream().filter(r -> r instanceof BookBean).count() == 10));

            page.loadMore();
            Screens.waitFor(() -> rows.stream().filter(r -> r instanceof BookBean).count() >= 12);
            Screens.settle();
            assertEquals(12, rows.stream().filter(r -> r instanceof BookBean).map(r -> ((BookBean) r).bookId).distinct().count());
        } finally {
            restore("books", kept);
        }
    }

    /** Eleven company courses under one tag: the next page of the tag's tab brings the eleventh of them. */
    @Test
    public void anInnerCourseTagsNextPageListsItsCourses() throws Exception {
        JsonArray kept = addCopiesOfFirst("courses", "courseId", 610, "Leading course ");
        try {
            AppCompatActivity inner = (AppCompatActivity) open("bily://inner_course");
            assertShows(inner, "Team leadership basics");
            InnerCourseCategoryFragment page = (InnerCourseCategoryFragment) inner.getSupportFragmentManager().getFragments()
                    .stream().filter(f -> f instanceof InnerCourseCategoryFragment && ((InnerCourseCategory) f.requireArguments()
                            .getParcelable("CATEGORY_COURSE")).getTagId() == 11).findFirst().get();
            List<?> rows = ((RefreshAdapter) ((RecyclerView) page.requireView().findViewById(R.id.inner_course_list)).getAdapter()).getItems();
            assertTrue(Screens.waitFor(() -> rows.stream().filter(r -> r instanceof CourseBean).count() == 10));

            page.loadMore();
            Screens.waitFor(() -> rows.stream().filter(r -> r instanceof CourseBean).count() > 10);
            Screens.settle();
            assertEquals(11, rows.stream().filter(r -> r instanceof CourseBean).map(r -> ((CourseBean) r).courseId).distinct().count());
        } finally {
            restore("courses", kept);
        }
    }

    @Test
    public void freeAndOpenCourseListsShowTheBackendsCourses() throws Exception {
        Activity free = Screens.start(new Intent(app, FreeCoursePageActivity.class).putExtra("FREE_COURSE_MODULE_NAME", "Free"));
        assertShows(free, "Team leadership basics", "Time management");
        assertFalse(Screens.texts(screen(free)).contains("Running good meetings"));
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

    /** A feed row that showed "play all" for one item, rebound to an item with an action, no longer shows it. */
    @Test
    public void aReboundCategoryRowShowsNoPlayAllForAnItemWithAnAction() {
        MultiTypeAdapter adapter = new MultiTypeAdapter(List.of(new PageItem("Listen", "", v -> { }),
                new PageItem("Courses", new PageItem.Action("更多", v -> { }))));
        adapter.register(PageItem.class, new CategoryItemViewBinder(app));
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(app), adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.ll_play_all).getVisibility());
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.ll_play_all).getVisibility());
    }
}
