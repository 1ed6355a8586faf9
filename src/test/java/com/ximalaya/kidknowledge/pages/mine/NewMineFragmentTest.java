package com.ximalaya.kidknowledge.pages.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.backend.LocalBackend;
import com.ximalaya.kidknowledge.pages.main.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J6: the main screen's mine tab shows the signed-in user's header and the items the backend's config enables; an item opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class NewMineFragmentTest {
    private static LocalBackend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = LocalBackend.start().pointAppHere();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void mineTabShowsTheUserAndOpensTheStudyRank() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("bily://main"))).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        assertTrue(Screens.waitFor(() -> main.findViewById(R.id.content_mine) != null
                && Screens.texts(main.findViewById(R.id.content_mine)).contains("学习排行")));
        View content = main.findViewById(R.id.content_mine);
        assertTrue(Screens.texts(content).toString(), Screens.texts(content).contains("Lin Mei"));
        assertTrue(Screens.texts(content).toString(), Screens.texts(content).contains("学习历史"));
        assertTrue(Screens.texts(content).toString(), Screens.texts(content).contains("学习任务"));

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        Screens.click(content, "学习排行");
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("bily://study_rank"), opened.getData());
    }
}
