/*
 * Adapts the player's random-access reads to a VideoDataFetcher that fills a BufferQueue. A read
 * at a new offset restarts the fetcher there, and each read then takes the queued segment matching
 * the current uri and offset. The source registers with VideoCacheManager on construction so its
 * uri follows URL renames, and unregisters in close() or release().
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import com.ximalaya.ting.android.xmplaysdk.video.cache.BufferQueue;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class CacheDataSource implements VideoCacheManager.OnUrlChangeListener, IMediaDataSource {
    private String uri;
    private final BufferQueue cache = new BufferQueue();
    private final VideoDataFetcher loader = new VideoDataFetcher(cache);
    /**
     * End offset of the previous read; a read at any other offset counts as a seek. The initial -1
     * makes the first read start the fetcher.
     */
    private long lastPosition = -1;
    /**
     * Last total length from getSize(); while it is -1 or 0 readAt skips the end-of-stream check.
     */
    private long size = -1;

    public CacheDataSource(String uri) {
        this.uri = uri;
        VideoCacheManager.getInstance().addUrlChangeListener(this);
    }

    @Override
    public void open(String oldUri, String newUri) throws IOException {
        this.uri = oldUri;
        this.lastPosition = -1;
        this.size = -1;
    }

    /**
     * Returns -1 at a known end, 0 when nothing is queued yet, -2 for a CacheMissException,
     * otherwise the bytes copied. For example, reading 4096 bytes at 0 leaves lastPosition at
     * 4096, so a read at 4096 continues the running fetch while a read at 100000 restarts the
     * fetcher there.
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

    /**
     * Unlike close(), this also aborts the fetcher.
     */
    @Override
    public void release() {
        this.loader.abort();
        VideoCacheManager.getInstance().removeUrlChangeListener(this);
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public int getBufferPercentage() {
        return loader.getProgress();
    }

    @Override
    public double getNetSpeed() {
        return loader.consumeSpeed();
    }

    @Override
    public void onUrlChanged(String oldUrl, String newUrl) {
        if (uri != null && uri.equals(oldUrl)) {
            uri = newUrl;
        }
    }

    public VideoDataFetcher getLoader() {
        return loader;
    }
}
