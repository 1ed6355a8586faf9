/*
 * Tests the stream data source while the video cache manager forbids network use. Before each
 * test, a served video is opened with the network off. The first read returns 0, a flush listener
 * records that the manager asked for the network, and a short sleep follows. After each test the
 * network is turned back on, the listener is removed, and the source and server are released. That
 * leaves the shared manager as it was found.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.kidknowledge.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** The stream data source holds the download while the network may not be used, asks for it, and goes on once allowed. */
@RunWith(RobolectricTestRunner.class)
public class StreamDataSourceTest {
    private final byte[] buffer = new byte[4096];
    private HttpServer server;
    private VideoCacheManager manager;
    private VideoCacheManager.OnFlushListener prompt;
    private StreamDataSource source;

    /** Starts reading a served video while the network may not be used, until the download is held and has asked for it. */
    @Before
    public void holdTheDownload() throws Exception {
        server = Screens.serveVideo("/held.mp4", new byte[100_000]);
        VideoCacheLauncher.init(RuntimeEnvironment.getApplication(), "test-agent");
        manager = VideoCacheManager.getInstance();
        manager.setNetworkAvailable(false);
        CountDownLatch asked = new CountDownLatch(1);
        // The listener only counts the latch down when the manager asks about the network.
        prompt = asked::countDown;
        manager.addFlushListener(prompt);
        source = new StreamDataSource("http://127.0.0.1:" + server.getAddress().getPort() + "/held.mp4");
        // With the network off, a read returns 0 bytes instead of blocking.
        assertEquals(0, source.readAt(0, buffer, buffer.length));
        assertTrue(asked.await(Screens.WAIT.toMillis(), TimeUnit.MILLISECONDS));
        // Gives the background download 200 ms after its request before the tests start reading.
        Thread.sleep(200);
    }

    @After
    public void release() {
        manager.setNetworkAvailable(true);
        manager.removeFlushListener(prompt);
        source.release();
        server.stop(0);
    }

    @Test
    public void holdsUntilTheNetworkIsAllowed() throws Exception {
        assertEquals(0, source.readAt(0, buffer, buffer.length));

        // Once the network is allowed, reads are retried until one returns data.
        manager.setNetworkAvailable(true);
        assertTrue(Screens.waitFor(() -> {
            try {
                return source.readAt(0, buffer, buffer.length) > 0;
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }));
    }

    @Test
    public void aSeekWhileHeldReturnsWithoutWaitingForTheNetwork() throws Exception {
        // The seek runs on its own thread with a 5 second limit, so a read that blocked on the
        // held download fails the test by timing out instead of hanging it.
        Future<Integer> seek = Executors.newSingleThreadExecutor().submit(() -> source.readAt(50_000, buffer, buffer.length));
        assertEquals(0, (int) seek.get(5, TimeUnit.SECONDS));
    }
}
