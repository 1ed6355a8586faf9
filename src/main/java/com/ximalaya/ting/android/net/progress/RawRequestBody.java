/*
 * Upload body that streams an InputStream into the request, using the byte count that available()
 * reported when the body was built.
 */
package com.ximalaya.ting.android.net.progress;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;

import okio.BufferedSink;
import okio.Okio;

/**
 * 流式上传body
 */
public class RawRequestBody extends BaseRequestBody {

    public static final MediaType DEFAULT_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    private InputStream stream;
    private MediaType mediaType;
    private int length = 0;

    public RawRequestBody(InputStream stream, MediaType mediaType) throws IOException {
        this.stream = stream;
        if (mediaType != null) {
            this.mediaType = mediaType;
        } else {
            this.mediaType = DEFAULT_MEDIA_TYPE;
        }
        this.length = stream.available();
    }

    @Override
    public long contentLength() throws IOException {
        // If available() gave 0, this falls back to RequestBody's default, which reports the
        // length as unknown.
        return this.length > 0 ? this.length : super.contentLength();
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Copies exactly length bytes, the count taken at construction.
        sink.write(Okio.source(this.stream), length);
    }
}
