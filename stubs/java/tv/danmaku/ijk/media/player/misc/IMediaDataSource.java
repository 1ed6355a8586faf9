// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.misc.IMediaDataSource (ijkplayer is not served),
// in the form this app's player build uses: readAt returns the count, 0 when no data is ready yet,
// -1 at the end and -2 on a cache miss.
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

public interface IMediaDataSource {
    void open(String url, String httpHeaders) throws IOException;

    int readAt(long position, byte[] buffer, int size) throws IOException;

    long getSize() throws IOException;

    void close() throws IOException;

    void release();

    String getUri();

    int getBufferPercentage();

    double getNetSpeed();
}
