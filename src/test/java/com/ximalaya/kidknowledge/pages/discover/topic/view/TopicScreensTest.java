/*
 * Drives the topic screens through Screens against a backend that signs in once for the class.
 * Every screen check goes through assertShows, which waits for texts under the decor view. The
 * long test walks one grouped topic through its rows, playback, the play bar, the share sheet and
 * the poster, then closes it. The other tests cover a flat topic, an unknown id, the list
 * adapter's group rows on their own, and the catalogue reached through
 * CommonTopicListActivity.start.
 */
package com.ximalaya.kidknowledge.pages.discover.topic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.topic.TopicEnd;
import com.ximalaya.kidknowledge.bean.topic.TopicGroup;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivity;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivityTest;
import com.ximalaya.kidknowledge.pages.discover.topic.adapter.TopicListAdapter;
import com.ximalaya.kidknowledge.pages.topic.CommonTopicListActivity;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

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
 * From a signed-in start: a topic's detail (grouped, flat, or one the backend does not have) and its poster, and the
 * topic catalogue, with the backend's data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class TopicScreensTest {
    @ClassRule
    @Rule
    public static final Screens.Backend backend = Screens.backend().signedIn("13800000002", "secret42");
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Waits until every given text is present at the same time, and fails with the texts the
     * screen did show. With no texts the check passes at once, since containsAll of an empty list
     * is true.
     */
    private static void assertShows(Activity activity, String... texts) {
        View screen = activity.getWindow().getDecorView();
        boolean shown = Screens.waitFor(() -> Screens.texts(screen).containsAll(List.of(texts)));
        assertTrue(Screens.texts(screen).toString(), shown);
    }

    @Test
    public void topicDetailShowsItsGroupAndBooksAndItsPosterOpens() throws Exception {
        // The topic id travels as a long extra, hence 501L.
        Activity topic = Screens.start(new Intent(app, TopicContentActivity.class).putExtra(TopicContentActivity.EXTRA_TOPIC_ID, 501L));
        assertShows(topic, "Books for your first year as a lead", "Start here", "The effective manager");
        // the topic's own bar (back, title, share) is the window's top, with no empty bar above it
        int[] top = new int[2];
        // getLocationInWindow fills x then y. A y of 0 means the toolbar's top edge is the
        // window's top edge.
        topic.findViewById(R.id.toolbar).getLocationInWindow(top);
        assertEquals(0, top[1]);
        // the group's rows and the end row after them are bound
        View list = Screens.find(topic.getWindow().getDecorView(), "Start here");
        while (!(list instanceof RecyclerView)) list = (View) list.getParent();
        // The loop climbs from the text's view to its first RecyclerView ancestor. The count
        // covers every row that adapter binds, the end row included.
        assertEquals(5, ((RecyclerView) list).getAdapter().getItemCount());
        ((RecyclerView) list).scrollToPosition(4);
        // Scrolling to the last position and back binds the rows past the first screenful before a
        // book row is tapped.
        assertShows(topic, "Selling with purpose");
        ((RecyclerView) list).scrollToPosition(0);
        assertShows(topic, "The effective manager");

        // a book row plays the topic's books (started on the app's worker thread, without an address: the player asks the
        // app's provider for it): the topic's play bar shows the book, and it plays
        AudioPlayActivityTest.onWifiWithLessonsOf(60_000);
        Screens.tapRow(topic.getWindow().getDecorView(), "The effective manager");
        // The tap also starts the audio screen. Only its intent is checked, and the test stays on
        // the topic screen to watch its play bar.
        assertEquals(AudioPlayActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        View bar = topic.findViewById(R.id.vol_player_horizontal_layout);
        XmPlayerManager player = XmPlayerManager.getInstance(app);
        // All three must hold together: the bar names the book, the player reports playing, and
        // the current sound's data id is 401.
        assertTrue(Screens.waitFor(() -> Screens.texts(bar).contains("The effective manager") && player.isPlaying()
                && player.getCurrSound().getDataId() == 401));
        // paused from the bar, it offers 关闭, which stops playback and hides the bar
        Screens.tap(topic.findViewById(R.id.vol_player));
        // Pausing from the bar must bring up the close icon before the close text is clicked.
        assertTrue(Screens.waitFor(() -> !player.isPlaying() && topic.findViewById(R.id.tv_icon_close).isShown()));
        Screens.click(bar, "关闭");
        assertTrue(Screens.waitFor(() -> bar.getVisibility() == View.GONE));
        // Releases the player instance so the share and poster steps, and later tests, run without
        // it.
        XmPlayerManager.release();

        Screens.tap(topic.findViewById(R.id.tv_share));
        FragmentManager fragments = ((AppCompatActivity) topic).getSupportFragmentManager();
        // Waits for the fragment's view as well as the fragment, because the poster button is
        // looked up inside that view.
        assertTrue(Screens.waitFor(() -> fragments.findFragmentByTag("ShareDialogFragment") != null
                && fragments.findFragmentByTag("ShareDialogFragment").getView() != null));
        // The result is not asserted. This wait only gives the share info request time to answer
        // before the poster button is clicked.
        Screens.waitFor(() -> ((TopicContentActivity) topic).getShareInfo2() != null); // the sheet's fetch has answered
        fragments.findFragmentByTag("ShareDialogFragment").requireView().findViewById(R.id.appCompatTextViewHaibao).performClick();
        Intent poster = Screens.nextStarted();
        assertEquals(TopicHaiBaoActivity.class.getName(), poster.getComponent().getClassName());
        // The poster intent is taken from the started queue and launched as its own screen, which
        // must list the topic's title and books.
        Activity page = Screens.start(poster);
        assertShows(page, "Books for your first year as a lead", "The effective manager", "Selling with purpose");
        // the poster, drawn from its content, is saved
        Screens.waitFor(() -> ((ImageView) page.findViewById(R.id.appCompatImageViewQRCode)).getDrawable() != null);
        Screens.click(page.getWindow().getDecorView(), "保存图片");
        assertTrue(Screens.waitFor(() -> "保存成功".equals(Screens.lastToast())));
        Screens.click(page.getWindow().getDecorView(), "关闭");
        assertTrue(page.isFinishing());

        // Cancelling on the topic screen finishes it, ending the walk.
        Screens.tap(topic.findViewById(R.id.tv_cancel));
        assertTrue(topic.isFinishing());
    }

    @Test
    public void aTopicWithoutGroupsShowsItsBooksAndAMissingOneSaysSo() throws Exception {
        assertShows(Screens.start(new Intent(app, TopicContentActivity.class).putExtra(TopicContentActivity.EXTRA_TOPIC_ID, 502L)),
                "One book for your first month", "Selling with purpose");
        // 999 is an id the backend does not have, so the screen must show the unavailable text
        // instead of a title.
        assertShows(Screens.start(new Intent(app, TopicContentActivity.class).putExtra(TopicContentActivity.EXTRA_TOPIC_ID, 999L)),
                "资源已下架");
    }

    /** A topic list adapter with two groups lists the second group's title after the first group's rows. */
    @Test
    public void aTopicListWithTwoGroupsShowsBothTitles() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        TopicListAdapter adapter = new TopicListAdapter(host);
        adapter.setItems(List.of(new TopicEnd(), new TopicEnd(), new TopicEnd(), new TopicEnd()));
        adapter.setGroups(List.of(new TopicGroup(1, 2, "First"), new TopicGroup(2, 1, "Second")));
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        host.setContentView(list);
        assertShows(host, "First", "Second");
        // Position 4 lies past the four items, and it must be a group row. This shows the adapter
        // interleaves group rows with the items instead of listing items only.
        assertEquals(TopicListAdapter.TYPE_GROUP, adapter.getItemViewType(4));
    }

    @Test
    public void topicCatalogueListsTheBackendsTopics() throws Exception {
        Activity from = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Launched from a bare host activity. start only fires an intent, which the next line
        // takes from the started queue and launches.
        CommonTopicListActivity.start(from, "Topics", 2, 1, 2, null, true);
        assertShows(Screens.start(Screens.nextStarted()), "New manager path", "Sales starter kit");
    }
}
