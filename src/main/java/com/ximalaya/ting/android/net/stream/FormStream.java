/*
 * Builds key=value&key=value text from string pairs and exposes it as a lazily created byte
 * stream. LazyInputStream calls createStream only on first access, so the pairs can still be
 * replaced before the stream is first read.
 */
package com.ximalaya.ting.android.net.stream;

import android.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handy class used to serialize parameters lazily.
 */
public class FormStream extends LazyInputStream {

    public static final String ISO_CHARSET = "ISO-8859-1";
    public static final String DEFAULT_CHARSET = ISO_CHARSET;

    private List<Pair<String,String>> pairs;
    private String charset;

    public FormStream(List<Pair<String,String>> pairs) {
        this(pairs, DEFAULT_CHARSET);
    }

    public FormStream(List<Pair<String,String>> pairs, String charset) {
        this.pairs = pairs;
        this.charset = charset;
    }

    public FormStream(String... storage) {
        this.pairs = toPairs(storage);
        this.charset = DEFAULT_CHARSET;
    }

    /**
     * Treats storage as alternating keys and values and drops an odd trailing element, so five
     * strings give two pairs.
     */
    protected static List<Pair<String,String>> toPairs(String... storage){
        int size = storage.length;
        List<Pair<String,String>> pairs = new ArrayList<>(size/2);
        for (int i=0;i<size/2;i++){
            pairs.add(new Pair(storage[i*2],storage[i*2+1]));
        }
        return pairs;
    }

    public List<Pair<String,String>> getDelegate() {
        return pairs;
    }

    public void setPairs(List<Pair<String,String>> values){
        this.pairs = values;
    }
    public void setPairsFromStrings(String... storage){
        this.pairs = toPairs(storage);
    }

    /**
     * Keys are appended as given, and only values go through URLEncoder with the chosen charset. A
     * null value leaves an empty one, so (a, "x y"), (b, null) gives a=x+y&b=.
     */
    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Pair<String,String> pair : pairs){
            if (sb.length() > 0) sb.append('&');
            sb.append(pair.first);
            sb.append('=');
            if (pair.second != null) {
                sb.append(URLEncoder.encode(pair.second, charset));
            }
        }
        return sb.toString();
    }

    @Override
    protected InputStream createStream() throws IOException {
        try {
            // Turns the text into bytes with the same charset used for URL encoding, which is
            // ISO-8859-1 unless another one is passed.
            byte[] bytes = encodeParams().getBytes(charset);
            return new ByteArrayInputStream(bytes);
        } catch (UnsupportedCharsetException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        // Returns an empty string instead of throwing when encoding fails.
        try {
            return encodeParams();
        } catch (Exception e) {
            return "";
        }
    }

}
