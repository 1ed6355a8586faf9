package com.ximalaya.kidknowledge.pages.collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.videocourse.VideoCourseActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** bily://mine_collection (the mine tab's "my collections") lists the collected courses; cancelling one removes it here and on the backend, and collecting it again from its video lesson's screen shows it on return; the empty 专题 tab says so; the 书籍 tab shows a book's progress as a whole percentage. */
@RunWith(RobolectricTestRunner.class)
public class MineCollectionsActivityTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void listsCollectedCoursesCancelsOneAndShowsANewOne() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        ActivityController<MineCollectionsActivity> controller = Robolectric.buildActivity(MineCollectionsActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://mine_collection"))).setup();
        View screen = controller.get().getWindow().getDecorView();
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("Consultative selling")));
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).contains("Team leadership basics"));

        View row = (View) Screens.find(screen, "Team leadership basics").getParent();
        Screens.tap(row.findViewById(R.id.tv_cancel_dialog));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        assertTrue(Screens.waitFor(() -> !Screens.texts(screen).contains("Team leadership basics")));
        assertTrue(Screens.texts(screen).contains("Consultative selling"));
        assertFalse(Screens.texts(screen).toString(), Screens.texts(screen).contains("您还没有添加课程"));
        assertEquals(1, QxtRetrofitManager.Companion.getInstance().getServerApi().listCollects(1, 1, 0, 10).blockingGet().data.totalCount);

        // away from the screen the cancelled course is collected again from its video lesson's screen; coming back lists it (after the 2 s refresh throttle)
        controller.pause();
        View collect = Robolectric.buildActivity(VideoCourseActivity.class, new Intent().putExtra("lessonId", 3002L)).setup().get().findViewById(R.id.video_course_collect);
        assertTrue(Screens.waitFor(collect::isShown));
        collect.performClick();
        assertTrue(Screens.waitFor(() -> QxtRetrofitManager.Companion.getInstance().getServerApi().listCollects(1, 1, 0, 10).blockingGet().data.totalCount == 2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        controller.resume();
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("Team leadership basics")));
        assertTrue(Screens.texts(screen).contains("Consultative selling"));

        // the 专题 tab, tapped in the tab strip, has no topics: it says so and offers no retry that would do nothing
        Screens.click(screen, "专题");
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("您还没有添加专题")));
        assertFalse(Screens.texts(screen).toString(), Screens.texts(screen).contains("重新加载"));
        assertFalse("a second back on the page", ((View) Screens.find(screen, "您还没有添加专题").getParent()).findViewById(R.id.back).isShown());

        // the 书籍 tab reads each book's progress as a whole percentage (book 402's play record is at 20%)
        Screens.click(screen, "书籍");
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("已学习20%")));
    }
}
