/*
 * Streams the bytes of one video URL into a BufferQueue on a background thread, serving already
 * cached bytes from a DiskCacheManager and fetching the rest over HTTP with a byte range from the
 * current offset. start() stops any earlier fetch thread and then launches run(), which alternates
 * between draining the cache and reading the network, writing every network chunk back to the
 * cache. For HLS URLs an HlsDownloader is fed the same chunks and is told the total size. Errors
 * are delivered to the queue as error segments. The fetch thread blocks on two lock conditions,
 * one for network return and one for a replaced URL, which cancel(), start() and the listener
 * callbacks signal.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmplaysdk.Logger2;
import com.ximalaya.ting.android.xmplaysdk.video.cache.BufferQueue;
import com.ximalaya.ting.android.xmplaysdk.video.cache.DiskCacheManager;
import com.ximalaya.ting.android.xmplaysdk.video.util.FileUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.NetworkChecker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.net.ssl.SSLException;

public class VideoDataFetcher implements VideoCacheManager.OnNetworkChangeListener, VideoCacheManager.OnUrlChangeListener, Runnable {
    /**
     * Used as both connect and read timeout, and as the base of the retry back-off.
     */
    public static final int TIMEOUT_MS = 10000;

    // While set, the next network error is reported at once instead of being retried
    public static boolean sRetryAllowed = true;

    private Thread fetchThread;
    /**
     * Byte position of the next chunk to deliver; advanced after each chunk and replaced by the
     * start of a server's Content-Range.
     */
    private long readOffset = -1L;
    /**
     * Stays -1 while unknown; filled from the cache or from the Content-Range total, so equality
     * with readOffset means the whole resource has been delivered.
     */
    private long totalLength = -1L;
    private BufferQueue callback;
    private String url;
    /**
     * Volatile because start(), cancel() and abort() set it from other threads while the fetch
     * loop polls it between reads.
     */
    private volatile boolean cancelled;
    private DiskCacheManager cache = new DiskCacheManager();
    /**
     * Decided once per run() from the config, and gates every cache read, write and close.
     */
    private boolean useCache;

    /**
     * Each await below must hold this lock; resumeCondition is awaited for network return and
     * forbiddenCondition after a 403.
     */
    private Lock lock = new ReentrantLock();
    private Condition resumeCondition = lock.newCondition();
    private Condition forbiddenCondition = lock.newCondition();
    /**
     * Kept across start() calls, so a later .ts URL can seek in the downloader made for the .m3u8
     * URL.
     */
    private HlsDownloader m3u8Manager;
    /**
     * Set by cancel() so that run()'s finally drops the HLS downloader instead of finishing it.
     */
    private volatile boolean clearPending;

    /**
     * Reset at the top of run(); counts bytes from both the cache and the network.
     */
    private volatile long loadedBytes;

    public VideoDataFetcher(BufferQueue callback) {
        this.callback = callback;
    }

    /**
     * Order matters: the old thread is told to stop and woken from a 403 wait, joined, and only
     * then are url and readOffset replaced, so it never reads the new values.
     */
    public void start(String url, long offset) {
        callback.shutdown();
        cancelled = true;
        lock.lock();
        try {
            forbiddenCondition.signalAll();
        } finally {
            lock.unlock();
        }
        // Joining before the new thread starts keeps two fetchers from writing into the same queue
        // and cache.
        if (fetchThread != null && fetchThread.isAlive()) {
            try {
                fetchThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        VideoCacheManager.getInstance().addNetworkListener(this);

        this.url = url;
        readOffset = offset;

        // Cleared only after the join, so the new thread does not see the stop request meant for
        // the old one.
        cancelled = false;
        callback.reopen();
        fetchThread = new Thread(this, "Video DataFetcher");
        fetchThread.start();
    }

    @Override
    public void run() {
        try {
            // A URL containing both .m3u8 and .ts takes the first branch, since it is tested
            // first.
            if (this.url.contains(".m3u8")) {
                if (m3u8Manager == null) {
                    m3u8Manager = new HlsDownloader();
                }

                m3u8Manager.start(url);
            } else if (this.url.contains(".ts")) {
                if (null != m3u8Manager) {
                    m3u8Manager.seek(url);
                }else{
                    Logger2.e("DataFetcher","url contains .ts, but mM3u8Manager is null");
                }
            } else {
                // Any other URL drops the HLS downloader, so later chunks are not passed to it.
                m3u8Manager = null;
            }

            // Counts retries of the current run; with the sleeps below, an error is reported after
            // at most two retries.
            int errCount = 0;
            loadedBytes = 0L;

            useCache = VideoCacheManager.getInstance().getConfig().isCacheable(this.url);
            if (useCache) {
                cache.open(url);
                totalLength = cache.getContentLength();
                if (m3u8Manager != null) {
                    m3u8Manager.setTotalSize(totalLength);
                }
            }

            // Cache hits are delivered before any connection is opened; if they reach totalLength,
            // no request is made.
            readFromCache();
            if (readOffset > 0 && readOffset == totalLength) {
                return;
            }

            while (true) {
                if (cancelled) return;

                HttpURLConnection httpConn = null;
                InputStream is = null;
                try {
                    // With no network type, run ends without putting an error segment, and the
                    // next error will be reported at once.
                    if (NetworkChecker.getNetworkType() == -1) {
                        sRetryAllowed = false;
                        return;
                    }

                    // May move readOffset forward and set totalLength from the response before the
                    // body is read.
                    httpConn = openConnection3();

                    is = httpConn.getInputStream();

                    int numRead;

                    while (true) {
                        if (cancelled) return;

                        if (NetworkChecker.getNetworkType() == -1) return;

                        if (cancelled) return;

                        // Only time spent inside read() is timed, so the measured speed leaves out
                        // queue and cache work.
                        long bufReadStart = System.currentTimeMillis();
                        // Each chunk gets a fresh 204800-byte array because the segment keeps the
                        // array after put().
                        byte[] buffer = new byte[100 * 2048];
                        if ((numRead = is.read(buffer, 0, buffer.length)) != -1) {
                            windowBytes += numRead;
                            elapsedMs += System.currentTimeMillis() - bufReadStart;

                            // Speed is bytes per millisecond over a window of at least 800 ms of
                            // read time, for example 409600 bytes in 800 ms gives 512.0; the
                            // counters then start a new window.
                            if (elapsedMs >= 800) {
                                speed = windowBytes / (double) elapsedMs;

                                windowBytes = 0;
                                elapsedMs = 0;
                            }

                            // When getState() is 1 the bytes themselves are appended; when it is 2
                            // only their count is passed on.
                            if (m3u8Manager != null) {
                                if (m3u8Manager.getState() == 1) {
                                    m3u8Manager.append(buffer, numRead);
                                } else if (m3u8Manager.getState() == 2) {
                                    m3u8Manager.addProgress(numRead);
                                }
                            }

                            loadedBytes += numRead;
                            if (useCache) {
                                // Written at readOffset before it advances, so the cache and the
                                // queued segment cover the same range.
                                cache.writeAt(buffer, readOffset, numRead);
                            }

                            CachedSegment seg = new CachedSegment(url, readOffset);
                            seg.setData(buffer, numRead);
                            callback.put(seg);
                            readOffset += numRead;

                            // After each network chunk the cache is checked again, since it may
                            // already hold the bytes that follow.
                            if (readFromCache()) {
                                if (readOffset > 0 && readOffset == totalLength) {
                                    return;
                                }
                                // the cache moved the offset on: reconnect from there
                                break;
                            }
                        } else {
                            return;
                        }
                    }
                    // Reached only from the break above; a new connection is opened with a range
                    // starting at the advanced readOffset.
                    continue;
                } catch (SocketTimeoutException e) {
                    // Example with sRetryAllowed false: the first error sleeps 10000 ms, the
                    // second 15000 ms, and the third (errCount 2) becomes an error segment;
                    // reporting also clears sRetryAllowed for all fetchers.
                    if (errCount == 2 || sRetryAllowed) {
                        sRetryAllowed = false;

                        CachedSegment seg = new CachedSegment(e);
                        callback.put(seg);
                    } else {
                        System.currentTimeMillis();

                        if (errCount == 0) {
                            try {
                                Thread.sleep(TIMEOUT_MS);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        } else if (errCount == 1) {
                            try {
                                Thread.sleep(TIMEOUT_MS + 5000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }

                        // continue runs the finally first, so the failed connection is closed
                        // before the retry.
                        ++errCount;
                        continue;
                    }
                } catch (SSLException e) {
                    if (errCount == 2 || sRetryAllowed) {
                        CachedSegment seg = new CachedSegment(e);
                        callback.put(seg);
                        sRetryAllowed = false;
                    } else {
                        System.currentTimeMillis();

                        if (errCount == 0) {
                            try {
                                Thread.sleep(TIMEOUT_MS);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        } else if (errCount == 1) {
                            try {
                                Thread.sleep(TIMEOUT_MS + 5000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                        ++errCount;
                        continue;
                    }
                } catch (UnknownHostException e) {
                    if (errCount == 2 || sRetryAllowed) {
                        CachedSegment seg = new CachedSegment(e);
                        callback.put(seg);
                        sRetryAllowed = false;
                    } else {
                        System.currentTimeMillis();

                        if (errCount == 0) {
                            try {
                                Thread.sleep(TIMEOUT_MS);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        } else if (errCount == 1) {
                            try {
                                Thread.sleep(TIMEOUT_MS + 5000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                        ++errCount;
                        continue;
                    }
                } catch (SocketException e) {
                    if (errCount == 2 || sRetryAllowed) {
                        CachedSegment seg = new CachedSegment(e);
                        callback.put(seg);
                        sRetryAllowed = false;
                    } else {
                        System.currentTimeMillis();

                        if (errCount == 0) {
                            try {
                                Thread.sleep(TIMEOUT_MS);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        } else if (errCount == 1) {
                            try {
                                Thread.sleep(TIMEOUT_MS + 5000);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                        ++errCount;
                        continue;
                    }
                } catch (IOException e) {
                    // Any other IOException, such as a read ending early while skipping the body,
                    // is reported at once without a retry.
                    CachedSegment seg = new CachedSegment(e);
                    callback.put(seg);
                } finally {
                    // Runs on every exit from the attempt, including the returns inside the read
                    // loop.
                    if (httpConn != null) {
                        httpConn.disconnect();
                    }
                    FileUtils.closeQuietly(is);
                }

                // Reached after an error has been reported, which ends run().
                break;
            }
        } finally {
            // The outer finally also runs on the early returns, so an opened cache is always
            // closed here.
            if (useCache) {
                cache.close();
            }

            if (clearPending) {
                m3u8Manager = null;
                clearPending = false;
            } else if (m3u8Manager != null && readOffset > 0 && readOffset == totalLength) {
                m3u8Manager.finish();
            }
        }
    }

    /**
     * Loops while the manager reports no network: on a mobile network it waits for the queue to
     * drain, flushes the manager and blocks until onNetworkChanged or cancel signals; on any other
     * network type it stops waiting at once.
     */
    private void waitForNetwork() {
        while (!VideoCacheManager.getInstance().isNetworkAvailable()) {
            if (NetworkChecker.isMobileNetwork(VideoCacheLauncher.appContext)) {
                callback.waitForDrain();
                if (cancelled) return;
                VideoCacheManager.getInstance().flushAll();

                lock.lock();
                try {
                    resumeCondition.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    lock.unlock();
                }

                if (cancelled) return;
            } else {
                break;
            }
        }
    }

    /**
     * Written by the fetch thread and read and reset by consumeSpeed() on another thread.
     */
    private volatile double speed;

    /**
     * Delivers every cached chunk from readOffset onward and returns true if at least one was
     * delivered, which tells the caller readOffset has moved.
     */
    private boolean readFromCache() {
        if (!useCache) {
            return false;
        }

        long available = cache.available(readOffset);
        if (available == 0) return false;

        // The whole available count is added up front, even if a cancel stops the loop before all
        // of it is read.
        loadedBytes += available;

        boolean hasEntry = false;
        while (true) {
            if (cancelled) return hasEntry;
            byte[] buffer = new byte[100 * 2048];

            // A zero result means the cache has no more contiguous bytes at readOffset, which ends
            // the loop.
            int numRead = cache.readAt(buffer, readOffset);
            if (numRead == 0) return hasEntry;

            // Cached bytes reach the downloader only when getState() is 1; unlike network reads,
            // they are not passed to addProgress.
            if (m3u8Manager != null && m3u8Manager.getState() == 1) {
                m3u8Manager.append(buffer, numRead);
            }

            CachedSegment seg = new CachedSegment(url, readOffset);
            seg.setData(buffer, numRead);
            callback.put(seg);

            readOffset += numRead;

            hasEntry = true;
        }
    }

    /**
     * Read-time and byte counters of the current speed window, used only by the fetch thread.
     */
    private long elapsedMs;
    private long windowBytes;

    /**
     * Opens a GET for url from readOffset and aligns the stream and readOffset with what the
     * server actually returns.
     */
    private HttpURLConnection openConnection3() throws IOException {
        URL mURL = new URL(url);
        HttpURLConnection con = (HttpURLConnection) mURL.openConnection();

        con.setConnectTimeout(TIMEOUT_MS);
        con.setReadTimeout(TIMEOUT_MS);
        con.setUseCaches(true);

        if (!TextUtils.isEmpty(VideoCacheLauncher.cacheDirName)) {
            con.setRequestProperty("User-Agent", VideoCacheLauncher.cacheDirName);
        }

        // Asks for everything from readOffset to the end, for example bytes=1000- when resuming at
        // 1000.
        con.setRequestProperty("RANGE", "bytes=" + readOffset + "-");

        int responseCode = con.getResponseCode();
        // On 403 this thread blocks until onUrlChanged, cancel or start signals, then throws so the
        // attempt ends without reading the body.
        if (responseCode == 403) {
            lock.lock();
            try {
                VideoCacheManager.getInstance().addUrlChangeListener(this);
                VideoCacheManager.getInstance().notifyCacheRemoved(url);

                // If cancel or start ran already, the wait is skipped; await releases the lock
                // while blocked.
                if (!cancelled) {
                    forbiddenCondition.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                lock.unlock();
            }

            con.disconnect();
            throw new CacheMissException();
        }

        // Without Content-Range the response is assumed to start at byte 0.
        String range = con.getHeaderField("Content-Range");
        if (range == null) {
            // A 200 to a ranged request carries the full body, so the first readOffset bytes are
            // read and dropped to keep the stream aligned.
            if (responseCode == HttpURLConnection.HTTP_OK && readOffset > 0) {
                skipBody(con.getInputStream(), readOffset);
            }
            return con;
        }

        // For "bytes 282968064-305195007/305195008" the total parses as 305195008; an unparsable
        // total leaves totalLength unchanged.
        int slash = range.lastIndexOf('/');
        try {
            totalLength = Long.parseLong(range.substring(slash + 1));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (m3u8Manager != null) {
            m3u8Manager.setTotalSize(totalLength);
        }

        // Content-Range: bytes 282968064-305195007/305195008
        if (useCache) {
            cache.setContentLength(totalLength);
        }

        // Strips the unit, leaving "282968064-305195007", whose start 282968064 becomes
        // readOffset.
        range = range.substring(0, slash);
        int space = range.indexOf(' ');
        if (space >= 0) {
            range = range.substring(space + 1);
        }
        int dash = range.indexOf('-');
        // dash > 0 requires a non-empty start number before the dash.
        if (dash > 0) {
            String startStr = range.substring(0, dash);
            try {
                readOffset = Long.parseLong(startStr);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return con;
    }

    /**
     * Reads and discards count bytes in chunks of at most 8192, for example 10000 bytes as 8192
     * and then 1808; a cancel stops it early without an error.
     */
    private void skipBody(InputStream in, long count) throws IOException {
        byte[] scratch = new byte[8192];
        while (count > 0 && !cancelled) {
            int n = in.read(scratch, 0, (int) Math.min(scratch.length, count));
            if (n == -1) {
                throw new IOException("unexpected end of stream");
            }
            count -= n;
        }
    }

    /**
     * Unlike abort(), it unregisters both listeners, marks the HLS downloader to be dropped and
     * wakes a thread blocked on either condition.
     */
    public void cancel() {
        VideoCacheManager.getInstance().removeNetworkListener(this);
        VideoCacheManager.getInstance().removeUrlChangeListener(this);

        clearPending = true;
        cancelled = true;

        callback.shutdown();

        lock.lock();
        try {
            // Wakes a thread waiting for network or for a new URL, so it can see cancelled and return.
            resumeCondition.signalAll();
            forbiddenCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    //尽快结束数据读取
    public void abort() {
        // Only the flag and queue are changed, so a thread blocked in an await stays blocked until
        // one of the conditions is signalled.
        callback.shutdown();
        cancelled = true;
    }

    public long getTotalLength() {
        return totalLength;
    }

    /**
     * Without an HLS downloader the percent comes from bytes delivered, for example readOffset 50
     * of totalLength 200 gives 25; an unknown total gives 0.
     */
    public int getProgress() {
        if (m3u8Manager != null) {
            return m3u8Manager.getPercent();
        } else {
            // The multiplication is done in long before dividing, so large offsets do not
            // overflow.
            return totalLength > 0 ? (int) (100 * readOffset / totalLength) : 0;
        }

    }

    /**
     * Returns the latest window speed in bytes per millisecond and resets it, so a second call
     * before the next window returns 0.
     */
    public double consumeSpeed() {
        double x = speed;
        speed = 0;
        return x;
    }

    @Override
    public void onNetworkChanged(boolean isAvailable) {
        if (isAvailable) {
            lock.lock();
            try {
                resumeCondition.signalAll();
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public void onUrlChanged(String oldUrl, String newUrl) {
        VideoCacheManager.getInstance().removeUrlChangeListener(this);

        lock.lock();
        try {
            forbiddenCondition.signalAll();
        } finally {
            lock.unlock();
        }
    }
}
