/*
 * Opens the good-course screen under Robolectric on a 360x760 dp phone, using the same view intent
 * the feed sends, with the test backend applied around each test. One test waits until a known
 * course title appears among the window's texts. The other opens on categoryId 2 and waits for the
 * pager to settle. It then checks that only the selected tab's label is drawn bold.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The good-course list (bily://good_course, as the discover feed opens it) shows the backend's courses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class GoodCourseActivityTest {
    @Rule
    public final Screens.Backend backend = Screens.backend();

    @Test
    public void coursesAreListed() {
        GoodCourseActivity activity = Robolectric.buildActivity(GoodCourseActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://good_course"))).setup().get();

        // The wait's answer is kept rather than asserted inline. The assert below can then print
        // the screen's texts as its message when the title never showed.
        boolean shown = Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView()).contains("Team leadership basics"));
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).toString(), shown);
    }

    /** Opened on a category (as a category link does), only that category's tab is highlighted. */
    @Test
    public void onlyTheChosenCategorysTabIsHighlighted() {
        GoodCourseActivity activity = Robolectric.buildActivity(GoodCourseActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://good_course")).putExtra("categoryId", 2)).setup().get();
        SmartTabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Tabs are read only once the adapter is set, the pager sits on item 1 and tab 1 exists.
        // Categories are expected to land on index 1. Reading them sooner could still see the
        // default selection.
        assertTrue(Screens.waitFor(() -> pager.getAdapter() != null && pager.getCurrentItem() == 1 && tabs.getTabAt(1) != null));

        assertTrue(bold((TextView) tabs.getTabAt(1)));
        TextView first = (TextView) tabs.getTabAt(0);
        assertFalse(first.getText() + " is highlighted too", bold(first));
    }

    /**
     * True only when the tab has a typeface whose style has the BOLD bit set. A null typeface
     * counts as not bold. BOLD_ITALIC (3 & 1 = 1) counts as bold.
     */
    private static boolean bold(TextView tab) {
        return tab.getTypeface() != null && (tab.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }
}
