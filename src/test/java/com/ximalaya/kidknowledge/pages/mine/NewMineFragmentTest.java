/*
 * Opens MainActivity by its deep link for a signed-in user, switches to the mine tab and waits for
 * the backend's data to show before checking the header and the item grids. The first test walks
 * every grid cell under the tab, clicks it and resolves the started intent to an activity class
 * that must load. It also starts the listing screens to check their rows. The second test signs in
 * another user and checks the creator's items, the invite link, and how a scan result handed back
 * to the activity is answered.
 */
package com.ximalaya.kidknowledge.pages.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.easycreatecourse.EasyCreateCourseActivity;
import com.ximalaya.kidknowledge.pages.easycreatecourse.WeikeListActivity;
import com.ximalaya.kidknowledge.pages.main.MainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The main screen's mine tab shows the signed-in user's header (with the backend's study info) and the items the backend's config enables for the user; each item opens its screen, the listing ones with the backend's rows; the scan's answer reaches the tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NewMineFragmentTest {
    /**
     * One backend serves the whole class; each test signs in its own user before starting the main
     * screen.
     */
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void mineTabShowsTheUserAndEachItemOpensItsScreen() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main"))).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.content_mine) != null
                && Screens.texts(main.findViewById(R.id.content_mine)).contains("学习排行")));
        View content = main.findViewById(R.id.content_mine);
        assertTrue(Screens.texts(content).toString(), Screens.texts(content).containsAll(Arrays.asList("Lin Mei", "Sample Trading Co.", "学习任务")));
        // the stored user has no avatar and no VIP: the default picture and the plain badges
        assertEquals(R.drawable.ic_user_default_profile, shadowOf(((ImageView) content.findViewById(R.id.iv_my_profile)).getDrawable()).getCreatedFromResId());
        // Robolectric records the resource each drawable was created from, so each image is
        // checked by its resource id.
        assertEquals(R.drawable.p_vip, shadowOf(((ImageView) content.findViewById(R.id.iv_vip_status)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.c_vip, shadowOf(((ImageView) content.findViewById(R.id.tv_vip_status)).getDrawable()).getCreatedFromResId());

        // every cell of every section's grid starts an activity the app declares
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // the screens that list backend rows, each with two rows it must show
        Map<String, List<String>> rows = new HashMap<>();
        // Entries are removed as their cells are found, so any entry left at the end was never
        // opened.
        rows.put("学习排行", Arrays.asList("Lin Mei", "Zhao Gang"));
        rows.put("学习历史", Arrays.asList("Team leadership basics", "Consultative selling"));
        rows.put("学习任务", Arrays.asList("Sales bootcamp", "New manager training"));
        rows.put("我的收藏", Arrays.asList("Team leadership basics", "Consultative selling"));
        rows.put("我的班级", Arrays.asList("Spring managers", "Sales onboarding"));
        List<String> opened = new ArrayList<>();
        // Starts from an empty list, which cells fills and returns.
        for (View cell : cells(content, new ArrayList<>())) {
            // The cell's first text is its title and also its key into rows.
            String title = Screens.texts(cell).get(0);
            cell.findViewById(R.id.settingItem).performClick();
            Intent intent = Screens.nextStarted();
            ComponentName screen = intent.getComponent();
            // An implicit intent has no component, so it is resolved to the activity the app
            // declares for it; if none is found, the test fails.
            if (screen == null) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                assertNotNull(title + " opens " + intent, info);
                screen = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
            // Throws if the resolved class cannot be loaded, so the screen must exist in the app.
            Class.forName(screen.getClassName());
            // getShortClassName drops the package prefix, giving names such as
            // ".pages.mine.StudyRankActivity".
            opened.add(title + "=" + screen.getShortClassName());
            List<String> expected = rows.remove(title);
            if (expected != null) {
                // Only listing screens are started, and each must show both of its rows.
                View shown = Screens.start(intent).getWindow().getDecorView();
                assertTrue(title + " shows " + Screens.texts(shown), Screens.waitFor(() -> Screens.texts(shown).containsAll(expected)));
            }
        }
        assertTrue(rows.keySet().toString(), rows.isEmpty());
        // containsAll is used because other cells may open other screens.
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList("学习排行=.pages.mine.StudyRankActivity",
                "学习历史=.pages.mine.study.history.StudyHistoryActivity", "学习任务=.pages.mine.study.task.StudyTaskActivity",
                "我的下载=.pages.minedownload.MineDownloadActivity", "我的收藏=.pages.collections.MineCollectionsActivity",
                "设置=.pages.settings.SettingsActivity")));
    }

    /** The course creator's tab: the header's study info, the type-11 items that open the creator, the scan's answer. */
    @Test
    public void theCreatorsTabShowsStudyInfoAndCreatorItemsAndTakesTheScansAnswer() throws Exception {
        // A creator account, with its own header study info and its own items.
        Screens.signIn("13800000003", "harbor77");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main"))).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.content_mine) != null
                && Screens.texts(main.findViewById(R.id.content_mine)).containsAll(Arrays.asList("我的课程", "40"))));
        View content = main.findViewById(R.id.content_mine);
        // The header shows 1 course and 1 book, as the backend gives for this user.
        assertEquals("本月学习(分钟)", ((TextView) content.findViewById(R.id.tv_my_learn_time_hint)).getText().toString());
        assertEquals("1", ((TextView) content.findViewById(R.id.tv_learn_course)).getText().toString());
        assertEquals("1", ((TextView) content.findViewById(R.id.tv_learn_book)).getText().toString());
        // Drains the intents started so far, so each nextStarted below is the one its click
        // started.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        Screens.click(content, "我的课程");
        assertEquals(WeikeListActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        Screens.click(content, "立即录音");
        assertEquals(EasyCreateCourseActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        // a member of a company: its section offers inviting colleagues, on the remote config's page
        Screens.click(content, "添加成员");
        // The invite item opens a web page at the backend's own /h5/invite URL.
        assertEquals(backend.get().baseUrl() + "/h5/invite", Screens.nextStarted().getStringExtra("url"));

        main.findViewById(R.id.richScan).performClick();
        // A cancelled scan result is answered with the retry toast.
        shadowOf(main).receiveResult(Screens.nextStarted(), Activity.RESULT_CANCELED, null);
        assertEquals("扫描失败请重试", Screens.lastToast());
        main.findViewById(R.id.richScan).performClick();
        // A scan that returns a URL in SCAN_RESULT opens the common web page with that URL.
        shadowOf(main).receiveResult(Screens.nextStarted(), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://m.learnhub.example/s/1"));
        Intent web = Screens.nextStarted();
        assertEquals(Uri.parse("bily://common_web"), web.getData());
        assertEquals("https://m.learnhub.example/s/1", web.getStringExtra("url"));
    }

    /**
     * A depth-first walk that collects every GridView's children as cells. It does not look inside
     * a grid's children, and views that are not groups add nothing.
     */
    private static List<View> cells(View view, List<View> out) {
        if (view instanceof GridView) {
            for (int i = 0; i < ((GridView) view).getChildCount(); i++) {
                out.add(((GridView) view).getChildAt(i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                cells(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
