package com.ximalaya.kidknowledge.pages.study.bookshelf;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** bily://my_bookshelf shows the books the user keeps, from the backend, and plays one under its play bar. */
@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void shelfShowsTheKeptBooks() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_bookshelf"))).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("Selling with purpose")));
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).contains("The effective manager"));

        // a kept book played from the shelf brings up the shelf's play bar with it
        Screens.tapRow(screen, "The effective manager");
        View bar = activity.findViewById(R.id.v_play_bar_layout);
        assertTrue(Screens.waitFor(() -> bar.getVisibility() == View.VISIBLE && Screens.texts(bar).contains("The effective manager")));
        XmPlayerManager.release();
    }
}
