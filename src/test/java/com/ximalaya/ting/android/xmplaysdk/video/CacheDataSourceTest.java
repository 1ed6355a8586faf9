/*
 * Tests the video cache data source against a local HTTP server started on a free port in each
 * test. The first test reads a whole video, stops the server, checks that the cache index has a
 * record for the URL, and reads the same bytes again. The second reads from an offset while the
 * server ignores Range and always sends the whole file. The third reads a video whose
 * Content-Range gives no total length. Reads go through readAt in 32 KiB chunks inside
 * Screens.waitFor, which repeats the loop until all the bytes have arrived.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;
import com.ximalaya.kidknowledge.Screens;
import com.ximalaya.ting.android.xmplaysdk.video.b.VideoCacheDb;
import com.ximalaya.ting.android.xmplaysdk.video.b.VideoRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.Arrays;

/** The player's cache data source fetches a video from a local URL, serves it, and keeps it on disk. */
@RunWith(RobolectricTestRunner.class)
public class CacheDataSourceTest {

    @Test
    public void servesFetchedVideoAndServesItAgainFromDiskWhenTheServerIsGone() throws Exception {
        // The pattern i*31 ties each byte's value to its index, so a read from the wrong offset
        // fails the array compare; for example, index 3 holds 93.
        byte[] video = new byte[300_000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/lesson.mp4", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Takes the start from a header such as "bytes=1000-" and answers 206 with the rest of
            // the file from that byte, here 299000 bytes. With no Range header it sends everything
            // from 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            exchange.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (video.length - 1) + "/" + video.length);
            exchange.sendResponseHeaders(206, video.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video, from, video.length - from);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/lesson.mp4";
        // The cache is initialised and network use is allowed before any data source is built. The
        // StreamDataSource tests show a download being held while the network flag is false.
        VideoCacheLauncher.init(RuntimeEnvironment.getApplication(), "test-agent");
        VideoCacheManager.getInstance().setNetworkAvailable(true);

        CacheDataSource first = new CacheDataSource(url);
        assertArrayEquals(video, readAll(first, video.length));
        first.release();
        // With the server stopped, the second read can only come from what the first read stored.
        server.stop(0);

        // Opens the cache index directly, queries it and closes it, to confirm the first read left
        // a record for this URL.
        VideoCacheDb index = new VideoCacheDb();
        index.open();
        VideoRecord record = index.queryVideoByUrl(url);
        index.close();
        assertNotNull(record);

        CacheDataSource second = new CacheDataSource(url);
        assertArrayEquals(video, readAll(second, video.length));
        // getSize still reports the full length after the server is gone.
        assertEquals(video.length, second.getSize());
        second.release();
    }

    @Test
    public void aSeekServesTheBytesAtThePositionWhenTheServerIgnoresTheRange() throws Exception {
        byte[] video = new byte[300_000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/whole.mp4", exchange -> {
            // Always answers 200 with the whole body, whatever Range the client asks for.
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
        VideoCacheLauncher.init(RuntimeEnvironment.getApplication(), "test-agent");
        VideoCacheManager.getInstance().setNetworkAvailable(true);

        CacheDataSource source = new CacheDataSource("http://127.0.0.1:" + server.getAddress().getPort() + "/whole.mp4");
        // The read starts at 100_000, so the expected tail is the last 200_000 bytes.
        byte[] tail = new byte[video.length - 100_000];
        byte[] buffer = new byte[32 * 1024];
        int[] read = {0};
        Screens.waitFor(() -> {
            try {
                // Each readAt asks for at most what is still missing from the tail: 32768 bytes
                // until the last chunk. A result of 0 or less ends this round and waitFor tries
                // again, and read[0] keeps its value across rounds.
                for (int n; read[0] < tail.length && (n = source.readAt(100_000 + read[0], buffer, Math.min(buffer.length, tail.length - read[0]))) > 0; read[0] += n) {
                    System.arraycopy(buffer, 0, tail, read[0], n);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return read[0] >= tail.length;
        });
        assertArrayEquals(Arrays.copyOfRange(video, 100_000, video.length), tail);
        source.release();
        server.stop(0);
    }

    @Test
    public void servesAVideoWhoseServerGivesNoTotalLength() throws Exception {
        byte[] video = new byte[100_000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 31);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/unsized.mp4", exchange -> {
            // The total after the slash is "*", so the length is known only from the body that
            // arrives.
            exchange.getResponseHeaders().add("Content-Range", "bytes 0-" + (video.length - 1) + "/*");
            exchange.sendResponseHeaders(206, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.start();
        VideoCacheLauncher.init(RuntimeEnvironment.getApplication(), "test-agent");
        VideoCacheManager.getInstance().setNetworkAvailable(true);

        CacheDataSource source = new CacheDataSource("http://127.0.0.1:" + server.getAddress().getPort() + "/unsized.mp4");
        assertArrayEquals(video, readAll(source, video.length));
        source.release();
        server.stop(0);
    }

    /**
     * Reads from position 0 until length bytes are in. The position is kept in an array so the
     * lambda can advance it across waitFor rounds. If waitFor gives up, the result is cut to the
     * bytes actually read, so the caller's compare fails on a shorter array.
     */
    private static byte[] readAll(CacheDataSource source, int length) {
        byte[] out = new byte[length];
        byte[] buffer = new byte[32 * 1024];
        int[] position = {0};
        Screens.waitFor(() -> {
            try {
                for (int n; position[0] < length && (n = source.readAt(position[0], buffer, buffer.length)) > 0; position[0] += n) {
                    System.arraycopy(buffer, 0, out, position[0], n);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return position[0] >= length;
        });
        return Arrays.copyOf(out, position[0]);
    }
}
