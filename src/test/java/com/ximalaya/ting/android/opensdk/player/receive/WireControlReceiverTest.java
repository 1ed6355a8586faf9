/*
 * Checks that a media-button "next" key handed to WireControlReceiver moves the shared player
 * manager from the first track of a two-track list to the second and keeps it playing. The tracks
 * use local URLs registered with ShadowMediaPlayer, so they prepare without a network. Time moves
 * by idling the main looper for whole seconds. The manager is a singleton, so it is released after
 * each test.
 */
package com.ximalaya.ting.android.opensdk.player.receive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;


import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WireControlReceiverTest {

    @After
    public void tearDown() {
        XmPlayerManager.release();
    }

    @Test
    public void nextKeyPlaysTheSecondTrackOfTheList() {
        Context app = RuntimeEnvironment.getApplication();
        XmPlayerManager player = XmPlayerManager.getInstance(app);
        player.init();
        // Playback starts at index 0, so "next" should land on index 1, the track with data id 2.
        player.playList(Arrays.asList(track(1, "http://127.0.0.1/a.m4a"), track(2, "http://127.0.0.1/b.m4a")), 0);
        // Three seconds of looper time let the player prepare and start before the check.
        idle(3);
        assertTrue(player.isPlaying());

        Robolectric.buildService(XmPlayerService.class).create();
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        // The receiver is called directly through onReceive rather than through a broadcast, so it
        // handles the key at once on this thread.
        new WireControlReceiver().onReceive(app, intent);
        idle(2);

        assertEquals(1, player.getCurrentIndex());
        assertEquals(2, player.getCurrSound().getDataId());
        assertTrue(player.isPlaying());
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Track track(long id, String url) {
        // Gives the shadow player a 60000 ms duration and a 100 ms preparation delay for this URL,
        // so it can prepare the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        Track track = new Track();
        track.setDataId(id);
        track.setKind("lesson");
        track.setPlayUrl64M4a(url);
        return track;
    }
}
