package com.ximalaya.kidknowledge.pages.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.bean.common.FeedListItem;
import com.ximalaya.kidknowledge.pages.common.BaseStatusFragment;
import com.ximalaya.kidknowledge.placeholder.RequestFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * bily://search shows the hot words, then the backend's results for what is typed, also on the course tab; a word with
 * no hits shows the no-results page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class SearchActivityTest {
    /**
     * A per-test rule, unlike the class-wide backends in the other tests, so each test starts with
     * a fresh backend.
     */
    @Rule
    public final Screens.Backend backend = Screens.backend();
    private SearchActivity activity;

    @Before
    public void start() throws Exception {
        // setup() runs the activity through create, start and resume, so its views exist before
        // any helper looks them up.
        activity = Robolectric.buildActivity(SearchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("bily://search"))).setup().get();
    }

    /**
     * Sets the text before tapping, so the search the tap starts uses this keyword.
     */
    private void search(String keyword) {
        ((EditText) activity.findViewById(R.id.tv_search_content)).setText(keyword);
        Screens.tap(activity.findViewById(R.id.tv_search));
    }

    private boolean shows(String text) {
        return Screens.texts(activity.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void resultsFollowTheKeyword() {
        // a cleared search box shows the hot words, ranked
        search("x");
        ((EditText) activity.findViewById(R.id.tv_search_content)).setText("");
        // Searching "x" and then clearing the box is the change that brings back the hot words;
        // the match looks for a rank number in front of a word ending in "leadership".
        assertTrue(Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith("1") && t.endsWith("leadership"))));
        // they lie on their own ground over the results, and with no history nothing offers to clear it
        assertNotNull(((View) activity.findViewById(R.id.layout_hot).getParent()).getBackground());
        // History is empty in a fresh activity, so the clear-all icon must not be shown.
        assertFalse(activity.findViewById(R.id.iv_clear_all).isShown());
        search("lead");
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).toString(), Screens.waitFor(() -> shows("Team leadership basics")));
        // the course tab asks for courses only
        Screens.click(activity.getWindow().getDecorView(), "课程");
        // A tab's fragment can exist without being current, so the wait also requires it to be
        // resumed and to show the result in its own view.
        assertTrue(Screens.waitFor(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof SearchCourseListFragment && f.isResumed() && Screens.texts(f.requireView()).contains("Team leadership basics"))));
        search("sell");
        assertTrue(Screens.waitFor(() -> shows("Consultative selling") && !shows("Team leadership basics")));
        search("astronomy");
        // "astronomy" has no hits: the old results must go and the no-results page must appear.
        assertTrue(Screens.waitFor(() -> !shows("Consultative selling") && showsNoResults(activity.getSupportFragmentManager())));
        // the next word with hits shows them, and the no-results page goes
        search("sell");
        // A later keyword with hits must both show its results and remove the no-results page.
        assertTrue(Screens.waitFor(() -> shows("Consultative selling") && !showsNoResults(activity.getSupportFragmentManager())));
    }

    @Test
    public void aCourseEntryWithNoPayloadLeavesAnEmptyList() {
        search("lead");
        SearchAllFramgnet all = (SearchAllFramgnet) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchAllFramgnet).findFirst().get();
        assertTrue(Screens.waitFor(() -> Screens.texts(all.requireView()).contains("Team leadership basics")));
        // A type-1 item with every other field left unset; passing it to showFeedItems must
        // replace the earlier results rather than add to them.
        FeedListItem empty = new FeedListItem();
        empty.type = 1;
        all.showFeedItems(java.util.Collections.singletonList(empty));
        assertTrue(Screens.waitFor(() -> !Screens.texts(all.requireView()).contains("Team leadership basics")));
    }

    @Test
    public void theFactorysSearchKeywordIsEncoded() {
        // The expected path shows each character's encoding: "&" becomes %26, the space becomes
        // %20, the two Chinese characters become their UTF-8 percent bytes, and an "&" follows
        // each name/value pair.
        String url = RequestFactory.getWithArgs("complexSearch", "keyword", "R&D 学习").getPath();
        assertTrue(url, url.endsWith("complexSearch?keyword=R%26D%20%E5%AD%A6%E4%B9%A0&"));
    }

    /** The no-results page (fragment_error_no_search) is shown somewhere in the screen's fragments. */
    private static boolean showsNoResults(FragmentManager manager) {
        // Checks each fragment first, then searches its child fragments; this recursion reaches
        // pages nested inside tab fragments.
        for (Fragment fragment : manager.getFragments()) {
            // The type and visibility tests come before requireArguments, which throws when a
            // fragment has no arguments.
            if (fragment instanceof BaseStatusFragment && fragment.isVisible()
                    && fragment.requireArguments().getInt("fragment_layout_id") == R.layout.fragment_error_no_search) {
                return true;
            }
            // Only fragments that are added are descended into, since getChildFragmentManager
            // throws on a fragment that is not attached.
            if (fragment.isAdded() && showsNoResults(fragment.getChildFragmentManager())) {
                return true;
            }
        }
        return false;
    }

    private String history() {
        // History is stored as an array string in the activity's private preferences; the default
        // is "" when nothing has been saved.
        return activity.getSharedPreferences(AppConstants.SEARCH_PREFS_NAME, Context.MODE_PRIVATE).getString(AppConstants.SEARCH_HISTORY_KEY, "");
    }

    private void save(String keyword, String expected) {
        activity.saveSearchHistory(keyword);
        // The result of the wait is not asserted, so a history that never reaches the expected
        // value shows up only at the final assertEquals.
        Screens.waitFor(() -> history().equals(expected));
    }

    @Test
    public void historyKeepsEachWordOnceNewestFirst() {
        // Worked trace: "lead" gives ["lead"]; "sell" goes in front to give ["sell","lead"];
        // "lead" again moves to the front without a duplicate; an empty word leaves
        // ["lead","sell"] unchanged.
        save("lead", "[\"lead\"]");
        save("sell", "[\"sell\",\"lead\"]");
        save("lead", "[\"lead\",\"sell\"]");
        activity.saveSearchHistory("");
        assertEquals("[\"lead\",\"sell\"]", history());
    }
}
