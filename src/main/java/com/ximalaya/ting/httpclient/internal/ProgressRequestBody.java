package com.ximalaya.ting.httpclient.internal;

import com.ximalaya.ting.httpclient.HttpRequest;
import com.ximalaya.ting.httpclient.ProgressListener;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/** A part of an upload that reports the bytes written so far to its listener, until its request is cancelled. */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody body;
    private final HttpRequest request;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody body, HttpRequest request, ProgressListener listener) {
        this.body = body;
        this.request = request;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                if (listener != null && !request.isCancelled()) {
                    listener.onProgress(written, total);
                }
            }
        });
        body.writeTo(counting);
        counting.flush();
    }
}
