// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.TextureMediaPlayer (ijkplayer is not served).
package tv.danmaku.ijk.media.player;

public class TextureMediaPlayer extends MediaPlayerProxy {
    public TextureMediaPlayer(IMediaPlayer backEndMediaPlayer) {
        super(backEndMediaPlayer);
    }
}
