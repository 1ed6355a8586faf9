package com.ximalaya.kidknowledge.pages.mine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.content.ComponentName;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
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
import java.util.List;

/** J6: the main screen's mine tab shows the signed-in user's header and the items the backend's config enables; each item opens its screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class NewMineFragmentTest {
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
        assertTrue(Screens.texts(content).toString(), Screens.texts(content).contains("Lin Mei"));
        assertTrue(Screens.texts(content).toString(), Screens.texts(content).contains("学习任务"));

        // every cell of every section's grid starts an activity the app declares
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        List<String> opened = new ArrayList<>();
        for (View cell : cells(content, new ArrayList<>())) {
            String title = Screens.texts(cell).get(0);
            cell.findViewById(R.id.settingItem).performClick();
            Intent intent = Screens.nextStarted();
            ComponentName screen = intent.getComponent();
            if (screen == null) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                assertNotNull(title + " opens " + intent, info);
                screen = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
            Class.forName(screen.getClassName());
            opened.add(title + "=" + screen.getShortClassName());
        }
        assertTrue(opened.toString(), opened.containsAll(Arrays.asList("学习排行=.pages.mine.StudyRankActivity",
                "学习历史=.pages.mine.study.history.StudyHistoryActivity", "学习任务=.pages.mine.study.task.StudyTaskActivity",
                "我的下载=.pages.minedownload.MineDownloadActivity", "我的收藏=.pages.collections.MineCollectionsActivity",
                "设置=.pages.settings.SettingsActivity")));
    }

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
