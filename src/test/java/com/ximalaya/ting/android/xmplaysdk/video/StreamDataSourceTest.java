package com.ximalaya.ting.android.xmplaysdk.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.kidknowledge.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** The stream data source holds the download while the network may not be used, asks for it, and goes on once allowed. */
@RunWith(RobolectricTestRunner.class)
public class StreamDataSourceTest {

    @Test
    public void holdsUntilTheNetworkIsAllowed() throws Exception {
        byte[] video = new byte[100_000];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/held.mp4", exchange -> {
            exchange.getResponseHeaders().add("Content-Range", "bytes 0-" + (video.length - 1) + "/" + video.length);
            exchange.sendResponseHeaders(206, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
        VideoCacheLauncher.init(RuntimeEnvironment.getApplication(), "test-agent");
        VideoCacheManager manager = VideoCacheManager.getInstance();
        manager.setNetworkAvailable(false);
        CountDownLatch asked = new CountDownLatch(1);
        VideoCacheManager.OnFlushListener prompt = asked::countDown;
        manager.addFlushListener(prompt);
        StreamDataSource source = new StreamDataSource("http://127.0.0.1:" + server.getAddress().getPort() + "/held.mp4");
        byte[] buffer = new byte[4096];
        try {
            assertEquals(0, source.readAt(0, buffer, buffer.length));
            assertTrue(asked.await(Screens.WAIT.toMillis(), TimeUnit.MILLISECONDS));
            Thread.sleep(200);
            assertEquals(0, source.readAt(0, buffer, buffer.length));

            manager.setNetworkAvailable(true);
            assertTrue(Screens.waitFor(() -> {
                try {
                    return source.readAt(0, buffer, buffer.length) > 0;
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }));
        } finally {
            manager.removeFlushListener(prompt);
            source.release();
            server.stop(0);
        }
    }

    @Test
    public void aSeekWhileHeldReturnsWithoutWaitingForTheNetwork() throws Exception {
        byte[] video = new byte[100_000];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/seek.mp4", exchange -> {
            exchange.getResponseHeaders().add("Content-Range", "bytes 0-" + (video.length - 1) + "/" + video.length);
            exchange.sendResponseHeaders(206, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
        VideoCacheLauncher.init(RuntimeEnvironment.getApplication(), "test-agent");
        VideoCacheManager manager = VideoCacheManager.getInstance();
        manager.setNetworkAvailable(false);
        CountDownLatch asked = new CountDownLatch(1);
        VideoCacheManager.OnFlushListener prompt = asked::countDown;
        manager.addFlushListener(prompt);
        StreamDataSource source = new StreamDataSource("http://127.0.0.1:" + server.getAddress().getPort() + "/seek.mp4");
        byte[] buffer = new byte[4096];
        try {
            assertEquals(0, source.readAt(0, buffer, buffer.length));
            assertTrue(asked.await(Screens.WAIT.toMillis(), TimeUnit.MILLISECONDS));
            Thread.sleep(200);

            Future<Integer> seek = Executors.newSingleThreadExecutor().submit(() -> source.readAt(50_000, buffer, buffer.length));
            assertEquals(0, (int) seek.get(5, TimeUnit.SECONDS));
        } finally {
            manager.setNetworkAvailable(true);
            manager.removeFlushListener(prompt);
            source.release();
            server.stop(0);
        }
    }
}
