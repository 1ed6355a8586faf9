// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.MediaPlayerProxy (ijkplayer is not served): wraps another
// player; only the wrapped player is asked for.
package tv.danmaku.ijk.media.player;

public class MediaPlayerProxy {
    protected final IMediaPlayer mBackEndMediaPlayer;

    public MediaPlayerProxy(IMediaPlayer backEndMediaPlayer) {
        mBackEndMediaPlayer = backEndMediaPlayer;
    }

    public IMediaPlayer getInternalMediaPlayer() {
        return mBackEndMediaPlayer;
    }
}
