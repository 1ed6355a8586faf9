/*
 * Serves the same read protocol as CacheDataSource, but backed by a DataFetcher: readAt restarts
 * the fetcher whenever the requested offset differs from where the last read ended, then takes the
 * matching queued segment from the BufferQueue. The uri follows VideoCacheManager URL-change
 * notifications from construction until close() or release(), and buffering percentage and speed
 * come straight from the fetcher.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import com.ximalaya.ting.android.xmplaysdk.video.cache.BufferQueue;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class StreamDataSource implements VideoCacheManager.OnUrlChangeListener, IMediaDataSource {
    private String uri;
    private final BufferQueue cache = new BufferQueue();
    private final DataFetcher loader = new DataFetcher(cache);
    private long lastPosition = -1;
    /**
     * Refreshed only when getSize() is called; while it is -1, readAt never reports end of stream.
     */
    private long size = -1;

    public StreamDataSource(String uri) {
        this.uri = uri;
        VideoCacheManager.getInstance().addUrlChangeListener(this);
    }

    @Override
    public void open(String oldUri, String newUri) throws IOException {
        // Resets read tracking so the next readAt restarts the fetcher whatever offset it asks
        // for.
        this.uri = oldUri;
        this.lastPosition = -1;
        this.size = -1;
    }

    /**
     * Returns -1 once the offset reaches a known size, 0 when the queue holds nothing for this uri
     * and offset yet, -2 for a CacheMissException, and rethrows any other error. Successful reads
     * advance lastPosition by the count, so sequential reads reuse the running fetch.
     */
    @Override
    public int readAt(long position, byte[] buffer, int bufferSize) throws IOException {
        if (this.size > 0 && position >= this.size) {
            return -1;
        }
        CachedSegment cached = null;
        if (lastPosition != position) {
            lastPosition = position;
            loader.start(uri, position);
        }
        cached = cache.takeMatching(uri, position);
        if (cached == null) {
            return 0;
        }
        if (cached.getError() != null) {
            if (cached.getError() instanceof CacheMissException) {
                return -2;
            } else {
                throw cached.getError();
            }
        } else {
            int count = cached.readData(buffer, position, bufferSize);
            lastPosition += count;
            return count;
        }
    }

    @Override
    public long getSize() {
        size = loader.getTotalLength();
        return size;
    }

    @Override
    public void close() throws IOException {
        VideoCacheManager.getInstance().removeUrlChangeListener(this);
    }

    @Override
    public void release() {
        // release() also releases the fetcher, while close() only unregisters.
        this.loader.release();
        VideoCacheManager.getInstance().removeUrlChangeListener(this);
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public int getBufferPercentage() {
        return loader.getPercent();
    }

    @Override
    public double getNetSpeed() {
        return loader.getSpeed();
    }

    @Override
    public void onUrlChanged(String oldUrl, String newUrl) {
        if (uri != null && uri.equals(oldUrl)) {
            uri = newUrl;
        }
    }

    public DataFetcher getLoader() {
        return loader;
    }

}
