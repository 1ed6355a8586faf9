/*
 * Keeps the downloaded bytes of one video, keyed by its URL without the query, as chunk files in a
 * per-video directory under the cache root, with chunk ranges and video records stored in a
 * VideoCacheDb index. open looks up the record and reconciles its chunk files against the index.
 * available and readAt then serve bytes from the chunk covering an offset, and writeAt extends a
 * chunk that ends at the write offset or starts a new one. Writes merge into a following chunk
 * when they reach it, and evict the least recently used videos once the tracked cache size passes
 * the configured maximum. close writes pending chunk ranges and the record back and releases the
 * index. trimDiskCache is a separate pass that reconciles the whole cache root with the index and
 * totals its size.
 */
package com.ximalaya.ting.android.xmplaysdk.video.cache;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheManager;
import com.ximalaya.ting.android.xmplaysdk.video.b.VideoCacheDb;
import com.ximalaya.ting.android.xmplaysdk.video.b.VideoPart;
import com.ximalaya.ting.android.xmplaysdk.video.b.VideoRecord;
import com.ximalaya.ting.android.xmplaysdk.video.util.AppUtils;
import com.ximalaya.ting.android.xmplaysdk.video.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class DiskCacheManager {
    private final static String TAG = "com.ximalaya.ting.android.xmplaysdk.video.a.a";

    /**
     * Byte limit for the whole cache, taken from the configuration; evictOldEntries deletes other
     * videos while cacheSize exceeds it.
     */
    private final long maxCacheSize;

    private String key;
    private long contentLength;

    /**
     * Running total of cached bytes: trimDiskCache adds every file it keeps and each write adds
     * the bytes it stored, so without a prior trimDiskCache call on this instance only bytes
     * written through it are counted.
     */
    private long cacheSize;

    private VideoCacheDb index;
    private VideoRecord entry;
    private File cacheDir;

    /**
     * Chunks of the open video whose files matched the index; null until loadChunks keeps at least
     * one or the first write creates one.
     */
    private List<VideoPart> chunks;
    /**
     * readChunk and readFile are kept as a pair: the chunk being read and an open handle on its
     * file.
     */
    private VideoPart readChunk;
    /**
     * writeChunk and writeFile are the same pair for writing, reused while writes continue at the
     * chunk end.
     */
    private VideoPart writeChunk;
    private RandomAccessFile readFile;
    private RandomAccessFile writeFile;

    public DiskCacheManager() {
        this.maxCacheSize = VideoCacheManager.getInstance().getConfig().maxCacheSize;
    }

    /**
     * Uses its own index connection, independent of open and close.
     */
    public void trimDiskCache() {
        VideoCacheDb index = new VideoCacheDb();
        index.open();
        try {
            File[] dirs = VideoCacheManager.getInstance().getCacheDir().listFiles();
            // If the cache root cannot be listed, every record in the index is cleared.
            if (dirs == null) {
                index.clearAll();
                return;
            }

            List<VideoRecord> entries = index.queryVideos();
            if (entries == null || entries.size() == 0) {
                // With no records, every directory under the root is deleted.
                for (File fileDir : dirs) {
                    FileUtils.deleteRecursively(fileDir);
                }
                return;
            }

            for (File fileDir : dirs) {
                // Loose files directly in the cache root are always deleted.
                if (fileDir.isFile()) {
                    fileDir.delete();
                    continue;
                }

                File[] files = fileDir.listFiles();

                VideoRecord entry = findEntryByName(entries, fileDir.getName());
                if (entry == null) {
                    FileUtils.deleteRecursively(fileDir);
                } else {
                    // The matched record is removed from the list so the loop below only sees
                    // records whose directory was not found.
                    entries.remove(entry);

                    // A directory that cannot be listed is removed together with its record;
                    // otherwise its file sizes are added to cacheSize.
                    if (files == null) {
                        fileDir.delete();
                        index.deleteVideo(entry.getId());
                    } else {
                        for (File file : files) {
                            cacheSize += file.length();
                        }
                    }
                }
            }

            // records whose directory no longer exists on disk
            for (VideoRecord entry : entries) {
                index.deleteVideo(entry.getId());
            }
        } finally {
            index.close();
        }
    }

    private VideoRecord findEntryByName(List<VideoRecord> entries, String fileName) {
        for (VideoRecord entry : entries) {
            if (TextUtils.equals(entry.getCacheDir(), fileName)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Calling it twice without close throws; close sets index back to null to allow reopening.
     * Failures are printed and swallowed, so index may be set even when the lookup failed.
     */
    public synchronized void open(final String url) {
        if (index != null) {
            throw new RuntimeException("DiskCacheManager has already been opened");
        }

        try {
            // The query string is stripped, so URLs differing only in their query share one cache
            // entry.
            this.key = AppUtils.stripQuery(url);
            this.index = new VideoCacheDb();
            this.index.open();
            this.entry = this.index.queryVideoByUrl(this.key);
            if (entry != null) {
                this.contentLength = entry.getSize();
                // Updating the last use time affects which record evictOldEntries treats as
                // oldest.
                entry.setLastUseTime(System.currentTimeMillis());
                index.updateVideo(entry);
                loadChunks(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadChunks(VideoRecord entry) {
        cacheDir = new File(VideoCacheManager.getInstance().getCacheDir(), entry.getCacheDir());
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        File[] files = cacheDir.listFiles();
        // An unlistable directory means no chunk can be trusted, so all of the video's part
        // records are deleted and chunks stays null.
        if (files == null) {
            index.deletePartsByVideo(entry.getId());
            return;
        }

        List<VideoPart> parts = index.queryPartsByVideo(entry.getId());
        if (parts == null || parts.size() == 0) {
            // Files with no part record are deleted, and chunks stays null.
            for (File file : files) {
                file.delete();
            }
            return;
        }

        // keep only chunks whose file exists with the recorded length
        chunks = new ArrayList<>();
        for (File file : files) {
            VideoPart part = findChunkByName(parts, file.getName());
            if (part == null || file.length() != part.getEnd() - part.getStart()) {
                file.delete();
            } else {
                chunks.add(part);
            }
        }

        // Part records left without a valid file are deleted from the index.
        parts.removeAll(chunks);
        for (VideoPart part : parts) {
            index.deletePart(part.getId());
        }
    }

    private VideoPart findChunkByName(List<VideoPart> parts, String name) {
        for (VideoPart part : parts) {
            if (TextUtils.equals(part.getIdString(), name)) {
                return part;
            }
        }

        return null;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long size) {
        this.contentLength = size;
    }

    /**
     * Returns how many cached bytes follow offset in the chunk covering it, leaving that chunk
     * open for readAt. For a chunk [1000, 5000) and offset 1200 this is 4000 - 200 = 3800. Zero
     * means nothing cached there.
     */
    public long available(long offset) {
        if (chunks == null) {
            return 0;
        }

        // Any previously open read chunk has its range saved to the index and is closed first.
        if (readChunk != null) {
            index.updatePart(readChunk);
            FileUtils.closeQuietly(readFile);
            readFile = null;
            readChunk = null;
        }

        for (VideoPart chunk : chunks) {
            if (!chunk.covers(offset)) {
                continue;
            }

            File file = new File(cacheDir, chunk.getIdString());
            long size = chunk.getEnd() - chunk.getStart();
            // A chunk whose file is missing or has the wrong length is dropped from the list and
            // the index; the loop stops at once so the list is not iterated after removal.
            if (!file.exists() || file.length() != size) {
                chunks.remove(chunk);
                index.deletePart(chunk.getId());
                break;
            }

            readChunk = chunk;
            try {
                readFile = new RandomAccessFile(file, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return 0;
            }
            long available = size - (offset - readChunk.getStart());
            return Math.max(0, available);
        }

        return 0;
    }

    /**
     * Reads from the open read chunk when it covers offset. Otherwise it closes that chunk, finds
     * the covering chunk, checks its file length and opens it. It returns 0 when no valid chunk
     * covers offset, or what FileUtils.readAt reports.
     */
    public int readAt(byte[] buffer, long offset) {
        if (readChunk != null) {
            if (readChunk.covers(offset)) {
                return FileUtils.readAt(readFile, buffer, offset - readChunk.getStart());
            }

            index.updatePart(readChunk);
            FileUtils.closeQuietly(readFile);
            readFile = null;
            readChunk = null;
        }

        if (chunks != null) {
            for (VideoPart chunk : chunks) {
                if (chunk.covers(offset)) {
                    readChunk = chunk;
                    break;
                }
            }
        }
        if (readChunk == null) {
            return 0;
        }

        File file = new File(cacheDir, readChunk.getIdString());
        long size = readChunk.getEnd() - readChunk.getStart();
        if (!file.exists() || file.length() != size) {
            chunks.remove(readChunk);
            index.deletePart(readChunk.getId());
            readChunk = null;
            return 0;
        }

        try {
            readFile = new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return 0;
        }

        return FileUtils.readAt(readFile, buffer, offset - readChunk.getStart());
    }

    public void writeAt(byte[] buffer, final long offset, final int length) {
        try {
            // The first write creates the video record with the current contentLength, so
            // setContentLength must be called before it for the stored size to be right.
            if (entry == null) {
                entry = new VideoRecord();
                entry.setSize(contentLength);
                entry.setUrl(key);
                entry.setCacheDir(AppUtils.md5String(key));
                index.insertVideo(entry);

                cacheDir = new File(VideoCacheManager.getInstance().getCacheDir(), entry.getCacheDir());
                if (!cacheDir.exists()) {
                    cacheDir.mkdirs();
                }
            }

            if (writeChunk != null) {
                // A write that continues the open chunk exactly at its end reuses the open file
                // handle.
                if (offset == writeChunk.getEnd()) {
                    writeToChunk(writeChunk, writeFile, buffer, offset - writeChunk.getStart(), length);
                    return;
                }

                // A non-contiguous write saves and closes the open chunk before looking for
                // another.
                index.updatePart(writeChunk);
                FileUtils.closeQuietly(writeFile);
                writeFile = null;
                writeChunk = null;
            }

            if (chunks != null) {
                for (VideoPart chunk : chunks) {
                    // A chunk ending at offset is extended. An offset inside an existing chunk
                    // means the bytes are already cached, so the write is skipped.
                    if (offset == chunk.getEnd()) {
                        writeChunk = chunk;
                        break;
                    } else if (offset >= chunk.getStart() && offset < chunk.getEnd()) {
                        Log.e(TAG, "write error, redundant data");
                        return;
                    }
                }
            }

            // A new chunk starts empty at offset. It is inserted into the index before its file
            // name is taken from getIdString.
            if (writeChunk == null) {
                writeChunk = new VideoPart();
                writeChunk.setVideoId(entry.getId());
                writeChunk.setStart(offset);
                writeChunk.setEnd(offset);

                if (chunks == null) {
                    chunks = new ArrayList<>();
                }
                chunks.add(writeChunk);
                index.insertPart(writeChunk);
            }

            File file = new File(cacheDir, writeChunk.getIdString());
            if (!file.exists()) {
                file.createNewFile();
            }

            writeFile = new RandomAccessFile(file, "rw");
            writeToChunk(writeChunk, writeFile, buffer, offset - writeChunk.getStart(), length);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * offset here is relative to the chunk start. The file handle is closed once the chunk reaches
     * contentLength. Only the newly stored bytes count toward cacheSize before eviction runs.
     */
    private void writeToChunk(VideoPart chunk, RandomAccessFile file, byte[] buffer,
                              final long offset, final int length) throws IOException {
        final int written = writeIntoChunk(chunk, file, buffer, offset, length);

        if (chunk.getEnd() == contentLength) {
            FileUtils.closeQuietly(file);
        }

        cacheSize += written;
        evictOldEntries(chunk);
    }

    private int writeIntoChunk(VideoPart chunk, RandomAccessFile file,
                                 byte[] buffer, final long offset, final int length) {
        // writeEnd is the absolute end this write would reach.
        final long writeEnd = chunk.getEnd() + length;

        // when the write reaches into a following chunk, merge that chunk's file into this one
        for (VideoPart nextChunk : chunks) {
            // If writeEnd falls inside a later chunk, only the gap is written and that chunk's
            // file is appended. For this chunk [0,100), next [150,300) and 80 bytes, writeEnd 180
            // gives realLength 80-30=50, the file grows to 300 bytes and the end becomes 300.
            if (nextChunk.getStart() <= writeEnd && writeEnd < nextChunk.getEnd()) {
                File nextFile = new File(cacheDir, nextChunk.getIdString());
                // A following chunk with no file is dropped, and the loop ends without merging, so
                // the full length is written.
                if (!nextFile.exists()) {
                    chunks.remove(nextChunk);
                    index.deletePart(nextChunk.getId());
                    break;
                }

                final int realLength = length - (int) (writeEnd - nextChunk.getStart());
                FileUtils.writeAt(file, buffer, offset, realLength);
                FileUtils.appendFile(file, nextFile);

                chunk.setEnd(chunk.getEnd() + realLength + nextFile.length());
                index.updatePart(chunk);

                nextFile.delete();
                chunks.remove(nextChunk);
                index.deletePart(nextChunk.getId());

                // Only realLength is returned, so the merged chunk's bytes, already counted, are
                // not added to cacheSize again.
                return realLength;
            }
        }

        FileUtils.writeAt(file, buffer, offset, length);
        chunk.setEnd(chunk.getEnd() + length);
        index.updatePart(chunk);

        return length;
    }

    /**
     * Deletes the directory and record of the video queryOldest returns, subtracting its file
     * sizes, until cacheSize fits maxCacheSize. It stops if the oldest is the video being written,
     * so that video is never evicted here.
     */
    private void evictOldEntries(VideoPart chunk) {
        while (cacheSize > maxCacheSize) {
            VideoRecord entry = index.queryOldest();
            if (entry.getId() == chunk.getVideoId()) {
                return;
            }

            File file = new File(VideoCacheManager.getInstance().getCacheDir(), entry.getCacheDir());
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File chunk1 : files) {
                        cacheSize -= chunk1.length();
                        chunk1.delete();
                    }
                }

                file.delete();
            }

            index.deleteVideo(entry.getId());
        }
    }

    /**
     * Safe to call when not open. It saves the record and any open read or write chunk ranges
     * before closing the index, and clears index and chunks so open can run again.
     */
    public synchronized void close() {
        if (index == null) {
            return;
        }

        if (entry != null) {
            index.updateVideo(entry);
            entry = null;
        }

        if (readChunk != null) {
            index.updatePart(readChunk);
            FileUtils.closeQuietly(readFile);
            readChunk = null;
            readFile = null;
        }

        if (writeChunk != null) {
            index.updatePart(writeChunk);
            FileUtils.closeQuietly(writeFile);
            writeChunk = null;
            writeFile = null;
        }

        index.close();
        index = null;
        chunks = null;
    }
}
