package com.ximalaya.ting.android.net.stream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Handy class used to encode keep a string but guarantee this process to happen lazily (that is if the encoding
 * is done only when the stream is accessed for the first time).
 */
public class StringStream extends LazyInputStream {

    public static final String UTF8_CHARSET = "UTF-8";
    public static final String DEFAULT_CHARSET = UTF8_CHARSET;

    private String text;
    private String charset;

    public StringStream(String text, String charset) {
        this.text = text;
        this.charset = charset;
    }

    public StringStream(String text) {
        this(text, DEFAULT_CHARSET);
    }

    @Override
    protected InputStream createStream() throws IOException {
        try {
            // The bytes are built on the first read or available() call, not at construction. Any
            // encoding failure therefore surfaces there as an IOException.
            byte[] bytes = text.getBytes(charset);
            return new ByteArrayInputStream(bytes);
        } catch (UnsupportedCharsetException e) {
            throw new IOException(e.getMessage());
        }
    }

    public String getDelegate() {
        return text;
    }

    @Override
    public String toString() {
        // This returns the raw text, not the encoded bytes.
        return text;
    }
}
