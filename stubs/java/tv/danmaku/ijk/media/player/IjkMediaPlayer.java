// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkMediaPlayer (ijkplayer and its native libraries are not
// served): the called members, doing the work on Android's MediaPlayer. loadLibrariesOnce loads nothing.
package tv.danmaku.ijk.media.player;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkMediaPlayer implements IMediaPlayer {
    private static final long READ_WAIT_MS = 15000;
    private final MediaPlayer player = new MediaPlayer();
    private String dataSource;
    private IMediaDataSource mediaDataSource;
    private float speed = 1f;
    private OnInfoListener infoListener;
    private boolean rendered;

    public static void loadLibrariesOnce(IjkLibLoader loader) {
    }


    @Override public void setDisplay(SurfaceHolder holder) { player.setDisplay(holder); }

    @Override public void setSurface(Surface surface) { player.setSurface(surface); }

    @Override public void setDataSource(String path) throws IOException {
        dataSource = path;
        player.setDataSource(path);
    }

    @Override public void setDataSource(final IMediaDataSource source) throws IOException {
        mediaDataSource = source;
        dataSource = source.getUri();
        // like ijk's file protocol, a file: URI is opened by its path
        String url = dataSource;
        if (url != null && url.startsWith("file:")) {
            url = android.net.Uri.parse(url).getPath();
        }
        source.open(url, null);
        player.setDataSource(new MediaDataSource() {
            @Override public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                byte[] chunk = offset == 0 ? buffer : new byte[size];
                long deadline = System.currentTimeMillis() + READ_WAIT_MS;
                int n;
                // 0 means the data is not fetched yet: ask again until it comes or the wait runs out
                while ((n = source.readAt(position, chunk, size)) == 0 && size > 0) {
                    if (System.currentTimeMillis() > deadline) {
                        throw new IOException("no data at " + position);
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                if (n < 0) {
                    return -1;
                }
                if (chunk != buffer) {
                    System.arraycopy(chunk, 0, buffer, offset, n);
                }
                return n;
            }

            @Override public long getSize() throws IOException { return source.getSize(); }

            @Override public void close() throws IOException { source.close(); }
        });
    }

    @Override public String getDataSource() { return dataSource; }

    @Override public void prepareAsync() { player.prepareAsync(); }

    @Override public void start() {
        player.start();
        applySpeed();
        // as ijk, once the first start has taken it tells (on the main thread) that the first frame is shown
        final OnInfoListener listener = infoListener;
        if (!rendered && listener != null) {
            rendered = true;
            new Handler(Looper.getMainLooper()).post(() -> listener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0));
        }
    }

    @Override public void stop() { player.stop(); }

    @Override public void pause() { player.pause(); }

    @Override public void seekTo(long msec) { player.seekTo((int) msec); }

    @Override public boolean isPlaying() { return player.isPlaying(); }

    @Override public long getCurrentPosition() { return player.getCurrentPosition(); }

    @Override public long getDuration() { return player.getDuration(); }

    @Override public int getVideoWidth() { return player.getVideoWidth(); }

    @Override public int getVideoHeight() { return player.getVideoHeight(); }

    /**
     * Always 1 here, as is getVideoSarDen below, whereas ijkplayer reports the stream's own sample
     * aspect ratio; the size-changed listener set further down likewise always gets 1 and 1.
     */
    @Override public int getVideoSarNum() { return 1; }

    @Override public int getVideoSarDen() { return 1; }

    @Override public void release() {
        player.release();
        if (mediaDataSource != null) {
            mediaDataSource.release();
            mediaDataSource = null;
        }
    }

    @Override public void reset() { player.reset(); }

    @Override public void setVolume(float leftVolume, float rightVolume) { player.setVolume(leftVolume, rightVolume); }

    @Override public void setLooping(boolean looping) { player.setLooping(looping); }

    @Override public boolean isLooping() { return player.isLooping(); }

    /**
     * ijkplayer hands a new rate to its native player at once, in any state; here a speed set
     * while not playing only takes effect at the next start().
     */
    @Override public void setSpeed(float speed) {
        this.speed = speed;
        if (player.isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (RuntimeException ignored) {
            // the platform player refuses speeds in some states; the speed is applied at the next start
        }
    }

    @Override public void setScreenOnWhilePlaying(boolean screenOn) { player.setScreenOnWhilePlaying(screenOn); }

    /**
     * ijkplayer's IjkMediaPlayer ignores the stream type, while this stub passes it on to the
     * platform MediaPlayer.
     */
    @Override public void setAudioStreamType(int streamType) { player.setAudioStreamType(streamType); }

    @Override public int getAudioSessionId() { return player.getAudioSessionId(); }

    @Override public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    @Override public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : (mp, p) -> listener.onBufferingUpdate(this, p));
    }

    @Override public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener == null ? null : mp -> listener.onSeekComplete(this));
    }

    @Override public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        player.setOnVideoSizeChangedListener(listener == null ? null : (mp, w, h) -> listener.onVideoSizeChanged(this, w, h, 1, 1));
    }

    @Override public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra, "what=" + what + " extra=" + extra));
    }

    @Override public void setOnInfoListener(final OnInfoListener listener) {
        infoListener = listener;
        player.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    public void selectTrack(int track) { player.selectTrack(track); }

    public void deselectTrack(int track) { player.deselectTrack(track); }

    public int getSelectedTrack(int trackType) { return player.getSelectedTrack(trackType); }
}
