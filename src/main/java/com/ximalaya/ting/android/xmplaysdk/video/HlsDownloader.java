/*
 * Tracks how much of an HLS stream is downloaded or cached, reported as a percentage of playlist
 * duration. Playlist bytes are fed through start(url), append() and finish(), which parse either a
 * master list of .m3u8 URLs or the segment list of the playlist chosen in start(). seek(url) then
 * locates a segment, sums cached and earlier durations into progress, and switches to the seeking
 * state, where addProgress() adds downloaded bytes scaled by the segment's duration over
 * setTotalSize(). getPercent() divides progress by the playlist's total duration.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import com.ximalaya.ting.android.xmplaysdk.video.b.VideoCacheDb;
import com.ximalaya.ting.android.xmplaysdk.video.b.VideoRecord;
import com.ximalaya.ting.android.xmplaysdk.video.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class HlsDownloader {
    private PlaylistBuffer parser;
    private Segment currentSegment;
    /**
     * Seconds of playlist duration counted as done, built from #EXTINF durations; getPercent turns
     * it into a percentage.
     */
    private double progress;
    /**
     * Byte length of the current segment, used as the divisor in addProgress.
     */
    private long totalSize;
    public static final String EXTINF_PREFIX = "#EXTINF:";
    /**
     * append and finish act only in STATE_STARTED, and addProgress only in STATE_SEEKING, so a
     * seek stops playlist parsing until the next start().
     */
    private int state = STATE_IDLE;
    public static final int STATE_IDLE = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_SEEKING = 2;

    /**
     * Outside STATE_STARTED a fresh buffer replaces the old one, which discards playlists parsed
     * before; inside it the parsed master list is kept so the variant URL can be matched.
     */
    public void start(String url) {
        if (state != STATE_STARTED) {
            parser = new PlaylistBuffer();
        }
        state = STATE_STARTED;
        parser.selectPlaylist(url);
    }

    public void append(byte[] buffer, int size) {
        if (state != STATE_STARTED) {
            return;
        }
        parser.append(buffer, size);
    }

    /**
     * Progress and the current segment are cleared because a newly parsed playlist invalidates any
     * earlier segment reference.
     */
    public void finish() {
        if (state != STATE_STARTED) {
            return;
        }
        progress = 0.0;
        currentSegment = null;
        parser.parse();
    }

    /**
     * totalSize is zeroed here, and addProgress divides by it, so setTotalSize is expected before
     * bytes are counted.
     */
    public void seek(String url) {
        state = STATE_SEEKING;
        totalSize = 0;
        // Fast path for sequential playback: when the requested URL is the next segment of the
        // same playlist, only the current segment advances and the accumulated progress is kept.
        if (currentSegment != null &&
                currentSegment.index < currentSegment.playlist.segments.size() - 1 &&
                currentSegment.playlist.segments.get(currentSegment.index + 1).url.equals(url)) {
            Segment selected = currentSegment.playlist.segments.get(currentSegment.index + 1);
            currentSegment = selected;
            return;
        }

        progress = 0.0;
        Segment selected = parser.findSegment(url);
        if (selected == null) {
            return;
        }

        // Count the cached share of the segments from here on, then the full duration of the ones before
        VideoCacheDb recordDb = new VideoCacheDb();
        recordDb.open();
        for (int i = selected.index; i < selected.playlist.segments.size(); i++) {
            Segment seg = selected.playlist.segments.get(i);
            VideoRecord record = recordDb.queryVideoByUrl(AppUtils.stripQuery(seg.url));
            if (record == null) {
                break;
            }

            File cacheDir = new File(VideoCacheManager.getInstance().getCacheDir(), record.getCacheDir());
            if (cacheDir.exists() == false) {
                break;
            }
            File[] files = cacheDir.listFiles();
            if (files == null) {
                break;
            }

            long size = 0;
            for (File file : files) {
                size += file.length();
            }

            // Cached bytes scaled to seconds: a 10 s segment with 2 MB of a 4 MB record on disk
            // adds 5 s, and because it is only partly cached the loop stops.
            progress += (double)size * seg.duration / (double)record.getSize();
            if (size != record.getSize()) {
                break;
            }
        }

        // Segments before the selected one are counted at full duration, so seeking to index 3 of
        // 4 s segments starts progress at 12 s plus the cached share from there.
        for (int i = 0; i < selected.index; i++) {
            progress += selected.playlist.segments.get(i).duration;
        }

        this.currentSegment = selected;
        recordDb.close();
    }

    public void setTotalSize(long size) {
        this.totalSize = size;
    }

    public void addProgress(int size) {
        if (state != STATE_SEEKING) {
            return;
        }
        if (currentSegment != null) {
            progress += (double) size * currentSegment.duration / (double) totalSize;
        }
    }

    public int getState() {
        return state;
    }

    public int getPercent() {
        if (currentSegment == null) {
            return 0;
        }

        // For example, 30 s of progress in a 120 s playlist gives 25.
        return (int)(progress * 100.0 / currentSegment.playlist.totalDuration);
    }

    private static class PlaylistBuffer {
        /**
         * Raw playlist bytes collected between selectPlaylist and parse; selectPlaylist resets it
         * to null.
         */
        private byte[] data;
        private ArrayList<Playlist> playlists;
        private Playlist currentPlaylist;

        /**
         * Matches only against playlists from an earlier master-list parse; with none parsed, the
         * current playlist stays as it was.
         */
        void selectPlaylist(String url) {
            data = null;
            if (playlists == null) {
                return;
            }

            for (Playlist playlist : playlists) {
                if (playlist.url.equals(url)) {
                    currentPlaylist = playlist;
                    break;
                }
            }
        }

        /**
         * Grows the buffer by copying into a new array sized to the old length plus size, so only
         * the first size bytes of buffer are used.
         */
        void append(byte[] buffer, int size) {
            if (data == null) {
                data = new byte[size];
                System.arraycopy(buffer, 0, this.data, 0, size);
            } else {
                byte[] newData = new byte[data.length + size];
                System.arraycopy(data, 0, newData, 0, data.length);
                System.arraycopy(buffer, 0, newData, data.length, size);
                data = newData;
            }
        }

        void parse() {

            if (data == null) {
                return;
            }

            String str = new String(data);
            // Text containing ".m3u8" is treated as a master list: each line mentioning ".m3u8"
            // becomes a Playlist, and the previous list is replaced.
            if (str.contains(".m3u8")) {
                playlists = new ArrayList<>();

                String lines[] = str.split("\n");
                for (String line : lines) {
                    if (line.contains(".m3u8")) {
                        Playlist playlist = new Playlist(line);
                        playlists.add(playlist);
                    }
                }
            } else if (str.contains(".ts")) {
                // Segment list: each #EXTINF duration is held until the next line naming a ".ts"
                // file, which becomes a Segment numbered in order from 0. The segments go to the
                // playlist chosen in start(); with no chosen playlist they are built but kept
                // nowhere.
                String lines[] = str.split("\n");
                double duration = 0;
                double totalDuration = 0;
                int number = 0;
                if (currentPlaylist != null) {
                    currentPlaylist.segments.clear();
                }
                for (String line : lines) {
                    if (line.startsWith(EXTINF_PREFIX)) {
                        // Takes the text before the comma after the duration: "#EXTINF:9.5,"
                        // gives 9.5.
                        int comma = line.indexOf(',');
                        String durStr = line.substring(EXTINF_PREFIX.length(),
                                comma < 0 ? line.length() : comma).trim();
                        duration = Double.parseDouble(durStr);
                    } else if (line.contains(".ts")) {
                        Segment segment = new Segment(line, duration, number++, currentPlaylist);
                        totalDuration += duration;
                        if (currentPlaylist != null) {
                            currentPlaylist.segments.add(segment);
                        }
                    }
                }

                if (currentPlaylist != null) {
                    currentPlaylist.totalDuration = totalDuration;
                }
            }
        }

        /**
         * Searches every parsed playlist in order and returns the first segment whose URL matches
         * exactly, or null.
         */
        Segment findSegment(String url) {
            if (playlists == null) {
                return null;
            }

            for (Playlist playlist : playlists) {
                for (Segment segment : playlist.segments) {
                    if (segment.url.equals(url)) {
                        return segment;
                    }
                }
            }
            return null;
        }
    }

    private static class Playlist {
        final String url;
        double totalDuration;
        final ArrayList<Segment> segments = new ArrayList<>();

        private Playlist(String url) {
            this.url = url;
        }
    }

    private static class Segment {
        final String url;
        final double duration;
        int index;
        Playlist playlist;

        private Segment(String url, double duration, int index, Playlist playlist) {
            this.url = url;
            this.duration = duration;
            this.index = index;
            this.playlist = playlist;
        }
    }

}
