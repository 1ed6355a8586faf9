/*
 * Holds one downloaded byte range of a URL, starting at an absolute offset, or an IOException that
 * stands for a failed download. setData copies the bytes in. covers tests whether a URL position
 * lies inside the range, and readData copies from that position into a caller's buffer.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import java.io.IOException;

public class CachedSegment {

    public final String url;
    public final long offset;
    private byte[] data;
    private IOException error;

    public CachedSegment(String url, long offset) {
        this.url = url;
        this.offset = offset;
    }

    public CachedSegment(IOException error) {
        this.error = error;
        url = null;
        offset = 0;
    }

    public long getLength() {
        return data == null ? 0 : data.length;
    }

    public IOException getError() {
        return error;
    }

    public boolean covers(String url, long offset) {
        if (!this.url.equals(url))
            return false;
        if (this.offset <= offset && offset < this.offset + (long) data.length)
            return true;
        return false;
    }

    public int readData(byte[] out, long offset, int length) {
        // Example: a segment at offset 1000 holding 500 bytes, read at 1200 for 400 bytes, gives
        // start 200 and len min(300, 400) = 300, written to out from index 0.
        int dataStart = (int) (offset - this.offset);
        int len = Math.min(data.length - dataStart, length);
        System.arraycopy(data, dataStart, out, 0, len);
        return len;
    }

    public void setData(byte[] data, int dataLen) {
        // Only the first dataLen bytes are copied, so the caller may reuse its buffer afterwards.
        this.data = new byte[dataLen];
        System.arraycopy(data, 0, this.data, 0, dataLen);
    }
}
