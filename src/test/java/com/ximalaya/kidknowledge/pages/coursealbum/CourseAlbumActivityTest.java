/*
 * Opens the album screen through its route with a courseId extra, against a fresh backend for each
 * test, and judges it by the texts in the window. The tests cover the lesson list, the praise
 * row's layout and tap, the order switch, paging at 20 lessons, and an H5 lesson surviving a
 * Bundle round trip through a Parcel. The qualifier fixes the screen at 360 by 760 dp, so text
 * positions and how many rows fit stay the same from run to run.
 */
package com.ximalaya.kidknowledge.pages.coursealbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.bean.lessson.H5LessonBean;
import com.ximalaya.kidknowledge.bean.lessson.LessonBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A course album opened as search and the feeds open it (bily://course_album with the course id) lists its lessons from the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class CourseAlbumActivityTest {
    /**
     * An instance rule, so each test gets its own backend. A praise or order change made in one
     * test is then not seen by another.
     */
    @Rule
    public final Screens.Backend backend = Screens.backend();

    private static CourseAlbumActivity open(long courseId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://course_album"));
        intent.putExtra("courseId", courseId);
        return Robolectric.buildActivity(CourseAlbumActivity.class, intent).setup().get();
    }

    @Test
    public void albumShowsTheCourseAndItsLessons() {
        CourseAlbumActivity activity = open(201L);

        // The wait's result is kept apart from the assertion so that a failure message lists the
        // texts seen at that moment.
        boolean shown = Screens.waitFor(() -> Screens.texts(activity.getWindow().getDecorView()).contains("Giving feedback"));
        List<String> texts = Screens.texts(activity.getWindow().getDecorView());
        assertTrue(texts.toString(), shown);
        assertTrue(texts.contains("Team leadership basics"));
        assertTrue(texts.contains("What a leader does"));

        // the praise row: an icon, the count apart from the first praiser's name, and a tap on its middle praises
        ImageView praise = activity.findViewById(R.id.iv_praise);
        TextView count = activity.findViewById(R.id.tv_praise_count);
        TextView name = Screens.find(activity.findViewById(R.id.rv_praise_users), "Zhao Gang");
        int[] countAt = new int[2], nameAt = new int[2];
        count.getLocationInWindow(countAt);
        name.getLocationInWindow(nameAt);
        // The right edge of the count text, found as its x plus its left padding plus its first
        // line's width, must fall short of the name's x. For example, x 100, padding 8 and width
        // 14 end at 122, so the name has to start past 122.
        assertTrue(countAt[0] + count.getTotalPaddingLeft() + count.getLayout().getLineWidth(0) < nameAt[0]);
        // The drawable state is captured before the tap so the icon after the praise can be shown
        // to differ from it.
        Drawable.ConstantState unpraised = praise.getDrawable().getCurrent().getConstantState();
        Screens.tap(activity.findViewById(R.id.layout_praise));
        assertTrue(Screens.waitFor(praise::isSelected));
        assertNotSame(unpraised, praise.getDrawable().getCurrent().getConstantState());
    }

    /** The order switch asks for the lessons again in the other order: the last lesson comes first. */
    @Test
    public void orderSwitchReversesTheLessons() {
        CourseAlbumActivity activity = open(201L);
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("What a leader does")));
        List<String> ascending = Screens.texts(screen);
        // Ascending order holds if "Giving feedback" is below "What a leader does", or if it is
        // not on screen at all.
        assertTrue(!ascending.contains("Giving feedback") || ascending.indexOf("What a leader does") < ascending.indexOf("Giving feedback"));

        Screens.tap(activity.findViewById(R.id.layout_order));
        boolean reversed = Screens.waitFor(() -> {
            List<String> texts = Screens.texts(screen);
            // Both texts are required: the 倒序 label confirms the switch, and "Coaching a peer"
            // shows that the reversed list arrived, placed above "What a leader does" unless that
            // row is off screen.
            return texts.contains("倒序") && texts.contains("Coaching a peer")
                    && (!texts.contains("What a leader does") || texts.indexOf("Coaching a peer") < texts.indexOf("What a leader does"));
        });
        assertTrue(Screens.texts(screen).toString(), reversed);
    }

    /** A page holds 20 lessons: the 21st comes only when the list is scrolled past the first page's end. */
    @Test
    public void scrollingPastTheFirstPageLoadsTheNext() {
        CourseAlbumActivity activity = open(206L);
        View screen = activity.getWindow().getDecorView();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("Time block 1")));

        // The list scrolls to its current last row on every poll, because rows appear only as the
        // first page loads.
        assertTrue(Screens.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screens.texts(screen).contains("Time block 20");
        }));
        // At the end of the first page the 21st lesson has not been asked for yet.
        assertFalse(Screens.texts(screen).contains("Time block 21"));

        // Scrolling past the end is what triggers the next page; after that, each poll follows the
        // growing list down to its last row.
        list.smoothScrollBy(0, 200);
        boolean nextPage = Screens.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return Screens.texts(screen).contains("Time block 21");
        });
        assertTrue(Screens.texts(screen).toString(), nextPage);
    }

    /** An H5 lesson handed on in an intent's extras is read back as an H5 lesson, as the album opens those as pages. */
    @Test
    public void anH5LessonHandedOnStaysAnH5Lesson() {
        H5LessonBean lesson = new H5LessonBean();
        lesson.lessonId = 3005L;
        Bundle extras = new Bundle();
        extras.putParcelable("data", lesson);
        // Writing the Bundle to a Parcel and reading it back unmarshals the lesson the way an
        // intent's extras are unmarshalled after an activity is started. The test's class loader
        // lets readBundle resolve H5LessonBean.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(extras);
        parcel.setDataPosition(0);
        Bundle received = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        LessonBean back = received.getParcelable("data");
        // If the bean is read back as a plain LessonBean, its H5 type is lost and the album would
        // not open it as a page.
        assertTrue(String.valueOf(back), back instanceof H5LessonBean);
        assertEquals(3005L, back.lessonId);
    }
}
