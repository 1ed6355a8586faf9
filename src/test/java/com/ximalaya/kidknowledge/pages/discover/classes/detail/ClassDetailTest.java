/*
 * Checks the class screens against the local backend held in the backend rule. Each test builds a
 * screen from an intent or a link, waits with Screens.waitFor for its loads to arrive, then reads
 * the texts on screen. Navigation is followed through the application shadow's queue of started
 * activities, and each next screen is built from the intent taken off that queue or from its own
 * link.
 */
package com.ximalaya.kidknowledge.pages.discover.classes.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.pages.exam.detail.ExamDetailActivity;
import com.ximalaya.kidknowledge.pages.discover.classes.member.ClassMemberActivity;
import com.ximalaya.kidknowledge.pages.discover.classes.member.MemberPageActivity;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The class list shows the backend's classes; a class opened by its id shows its name, ranking and tagged learning tasks
 * from the backend; a task row opens its exam, and "more members" opens the member list, whose member opens their
 * homepage; the member page shows the member asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassDetailTest {
    /**
     * One static field serves as both the class rule and the per-test rule; the tests reach the
     * backend's base URL through backend.get().
     */
    @ClassRule
    @Rule
    public static final Screens.Backend backend = Screens.backend().signedIn("13800000001", "pass1234");

    @Test
    public void classShowsItsTasksWhichOpenAndItsMembers() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class).putExtra("class_id", 701L);
        ClassDetailActivity detail = Robolectric.buildActivity(ClassDetailActivity.class, open).setup().get();
        // the class's detail and its task list answer apart
        Screens.waitFor(() -> Screens.texts(detail.getWindow().getDecorView()).containsAll(List.of("Spring managers", "Leadership quiz")));

        // The wait's result is not checked, so these assertions are what report a load that never
        // came; the third prints everything shown in its message.
        List<String> shown = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(shown.contains("Spring managers"));
        assertTrue(shown.contains("Leadership quiz"));
        assertTrue(shown.toString(), shown.containsAll(List.of("考试", "Lin Mei", "Zhao Gang")));
        assertFalse(shown.contains("未有人上榜"));
        assertTrue(shown.toString(), shown.contains("1/ 2人完成")); // the training: Zhao Gang of the class's two finished it
        // row climbs from the tag view until its parent is the RecyclerView, which leaves row as
        // the task's item view.
        View tag = Screens.find(detail.findViewById(R.id.viewpager), "考试"), row = tag;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        int[] tagAt = new int[2], rowAt = new int[2];
        tag.getLocationInWindow(tagAt);
        row.getLocationInWindow(rowAt);
        // Equal window y positions mean the tag sits on the row's top edge.
        assertEquals("a task row starts with its tag, not a blank", rowAt[1], tagAt[1]);

        // the user scrolls the class's header up, as the task list scrolls under the tabs
        com.google.android.material.appbar.AppBarLayout header = detail.findViewById(R.id.appbar);
        // The header collapses at once, without animation; the wait then checks it has moved up by
        // its whole scroll range before the task row is clicked.
        header.setExpanded(false, false);
        Screens.waitFor(() -> header.getTop() == -header.getTotalScrollRange());
        Screens.click(detail.findViewById(R.id.viewpager), "Leadership quiz");
        Intent exam = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExamDetailActivity.class.getName(), exam.getComponent().getClassName());
        // The exam's id travels as a long extra; the default of -1 makes a missing extra fail.
        assertEquals(601L, exam.getLongExtra("extra_long_exam_id", -1));

        detail.findViewById(R.id.viewMoreMember).performClick();
        Intent members = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("bily://class_member"), members.getData());
        // The member list is built from the very intent the detail screen started, so whatever
        // extras that screen put on it reach the list.
        ClassMemberActivity page = Robolectric.buildActivity(ClassMemberActivity.class, members).setup().get();
        // Waits until at least one member row is laid out before the list's texts are read.
        Screens.waitFor(() -> ((RecyclerView) page.findViewById(R.id.recyclerViewMember)).getChildCount() > 0);
        List<String> listed = Screens.texts(page.findViewById(R.id.recyclerViewMember));
        assertTrue(listed.contains("Lin Mei"));
        assertTrue(listed.contains("Zhao Gang"));

        Screens.click(page.findViewById(R.id.recyclerViewMember), "Zhao Gang");
        // The member's homepage opens as a URL extra that points at the backend's page for user
        // 1002.
        assertEquals(backend.get().baseUrl() + "/media/homepage-1002.html", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        // The member page is built on its own link with the same user id, and the wait holds until
        // its name view has text.
        MemberPageActivity member = Robolectric.buildActivity(MemberPageActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://member_page")).putExtra("user_id", 1002L)).setup().get();
        Screens.waitFor(() -> ((TextView) member.findViewById(R.id.tvName)).length() > 0);
        assertEquals("Zhao Gang", ((TextView) member.findViewById(R.id.tvName)).getText().toString());
        Screens.tap(member.findViewById(R.id.iv_back));
        assertTrue(member.isFinishing());
    }

    /** The class list as the mine tab's link opens it: the backend's classes. */
    @Test
    public void theClassListShowsTheClasses() throws Exception {
        Activity list = Screens.start(new Intent(Intent.ACTION_VIEW, Uri.parse("bily://class_list")));
        // The rows arrive from the backend after start, so the texts are read only once some row
        // is laid out.
        Screens.waitFor(() -> ((RecyclerView) list.findViewById(R.id.swipe_target)).getChildCount() > 0);
        assertTrue(Screens.texts(list.findViewById(R.id.swipe_target)).containsAll(List.of("Spring managers", "Sales onboarding")));
        Screens.tap(list.findViewById(R.id.ivBack));
        assertTrue(list.isFinishing());
    }
}
