/*
 * Wraps another OkHttp RequestBody for uploads and reports progress while it is written. writeTo
 * routes the wrapped body's output through a counting ForwardingSink built by wrapSink. After
 * every chunk, that sink calls the listener with the bytes written so far and the wrapped body's
 * length.
 */
package com.ximalaya.ting.android.net.progress;

import android.util.Log;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * okhttp 实现上传进度监听的RequestBody
 */
public class ProgressRequestBody extends BaseRequestBody {

    private final RequestBody body;
    private final ProgressListener listener;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody body, ProgressListener listener) {
        this.listener = listener;
        this.body = body;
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
        // Dropping the cached sink makes wrapSink build a new wrapper around the sink passed in,
        // so a repeated write goes to the current sink.
        this.bufferedSink = null;
        BufferedSink bufferedSink = wrapSink(sink);
        try {
            body.writeTo(bufferedSink);
            // emit pushes buffered bytes down to the counting sink, so the final progress report
            // fires before writeTo returns.
            bufferedSink.emit();
        }catch (Exception e){
            Log.e("ProgressRequestBody", "ProgressRequestBody = "+e.getMessage());
            if (e instanceof IOException) {
                throw (IOException) e;
            }
            // Other exceptions are wrapped because writeTo may only throw IOException.
            throw new IOException(e);
        }
    }

    private BufferedSink wrapSink(Sink sink) {
        if (bufferedSink == null) {
            bufferedSink = Okio.buffer(new ForwardingSink(sink) {
                // This count belongs to the wrapper, which is built again for each writeTo call, so
                // it starts from zero on every write.
                long bytesWritten = 0L;
                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    bytesWritten  += byteCount;
                    if (listener != null) {
                        // contentLength() asks the wrapped body each time, so the total is
                        // whatever it reports, for example -1 when the length is unknown.
                        listener.onProgress(bytesWritten, contentLength());
                    }
                }
            });
        }
        return bufferedSink;
    }

    public interface ProgressListener {
        void onProgress(long hasWrittenLen, long totalLen);
    }
}
