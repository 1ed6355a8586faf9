package com.ximalaya.kidknowledge.pages.study.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.kidknowledge.network.ApiService;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.pages.audioplay.AudioPlayActivityTest;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/**
 * bily://my_bookshelf shows the books the user keeps, from the backend, with how far the user got in each, and plays one
 * under its play bar; a bought book the user stopped in plays on from there; emptied, it shows its empty page, and a book
 * kept again shows on reopening with no page left over it.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {
    @ClassRule
    public static final Screens.Backend backend = Screens.backend();

    @Test
    public void shelfShowsTheKeptBooks() throws Exception {
        Screens.signIn("13800000001", "pass1234");
        new URL(backend.get().baseUrl() + "/__test/grant?uid=1001&buy=402").openStream().close();
        AudioPlayActivityTest.onWifiWithLessonsOf(60000);
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("bily://my_bookshelf"))).setup().get();
        View screen = activity.getWindow().getDecorView();
        assertTrue(Screens.texts(screen).toString(), Screens.waitFor(() -> Screens.texts(screen).contains("Selling with purpose")));
        assertTrue(Screens.texts(screen).toString(), Screens.texts(screen).contains("The effective manager"));
        // each row says how far the user got in its book (their play records)
        for (String[] row : new String[][] {{"The effective manager", "已学完"}, {"Selling with purpose", "已学习 20%"}}) {
            TextView progress = ((View) Screens.find(screen, row[0]).getParent()).findViewById(R.id.tv_study_progress);
            assertEquals(row[0], row[1], progress.getText().toString());
        }

        // a kept book played from the shelf brings up the shelf's play bar with it
        Screens.tapRow(screen, "The effective manager");
        View bar = activity.findViewById(R.id.v_play_bar_layout);
        assertTrue(Screens.waitFor(() -> bar.getVisibility() == View.VISIBLE && Screens.texts(bar).contains("The effective manager")));

        // Selling with purpose, stopped at 10 s (the user's play record), plays on from 10 s
        XmPlayerManager player = XmPlayerManager.getInstance(RuntimeEnvironment.getApplication());
        Screens.tapRow(screen, "Selling with purpose");
        assertTrue(Screens.waitFor(() -> player.isPlaying() && player.getCurrSound().getDataId() == 402));
        assertTrue(String.valueOf(player.getPlayCurrPositon()), player.getPlayCurrPositon() >= 10000 && player.getPlayCurrPositon() < 15000);
        XmPlayerManager.release();

        // emptied, the shelf shows its empty page, and that answer is cached
        ApiService api = QxtRetrofitManager.Companion.getInstance().getServerApi();
        api.removeFavorite(401L, 2L).blockingGet();
        api.removeFavorite(402L, 2L).blockingGet();
        View empty = Robolectric.buildActivity(BookShelfActivity.class, activity.getIntent()).setup().get().getWindow().getDecorView();
        assertTrue(Screens.waitFor(() -> Screens.texts(empty).contains("重新加载")));
        // a book kept again shows on reopening; the cached empty answer and the network's one are answered in one turn
        // (io work runs at once), so the empty page is still on its way when the list comes
        api.addFavorite(402L, 2).blockingGet();
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline());
        View shelf;
        try {
            shelf = Robolectric.buildActivity(BookShelfActivity.class, activity.getIntent()).setup().get().getWindow().getDecorView();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
        assertTrue(Screens.texts(shelf).toString(), Screens.waitFor(() -> Screens.texts(shelf).contains("Selling with purpose")));
        assertFalse(Screens.texts(shelf).toString(), Screens.texts(shelf).contains("重新加载"));
    }
}
