/*
 * An InputStream that opens its real source lazily on the first read. It first tries the shared
 * ResourceMemoryCache under the url. On a miss it calls the subclass's openSource and copies every
 * byte read into a buffer, which close() stores in the cache. A later stream for the same url is
 * then served from memory.
 */
package com.ximalaya.ting.android.hybridview.intercept;

import android.util.Log;

import androidx.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 基础实现，支持缓存，非线程安全
 */
public abstract class ResourceProxyStream extends InputStream {
	public static final int MODE_ASSET = 1;
	public static final int MODE_NETWORK = 2;

	private static final String TAG = "ResourceProxy";
	/**
	 * This is null until the first read. It is also null when opening failed and after close.
	 */
	private InputStream stream;
	/**
	 * This is non-null only when the data came from openSource rather than the memory cache, so
	 * cached data is never written back again.
	 */
	private ByteArrayOutputStream cacheBuffer;

	protected String url;
	protected int mode;

	public ResourceProxyStream(String url, int mode) {
		this.url = url;
		this.mode = mode;
	}

	@Override
	public void close() throws IOException {
		if (stream != null) {
			stream.close();
			stream = null;
		}

		if (cacheBuffer != null) {
			// Whatever bytes were read so far are stored under the url, replacing any earlier
			// entry.
			ResourceMemoryCache.getInstance().put(url, cacheBuffer.toByteArray());
			cacheBuffer.close();
			cacheBuffer = null;
		}

		super.close();
	}

	@Override
	public int read(@NonNull byte[] b, int off, int len) throws IOException {
		if (stream == null) {
			openStream();
		}

		if (stream != null) {
			int read = stream.read(b, off, len);
			// Only positive counts are copied. The -1 at end of stream and a 0 from an empty
			// request add nothing to the buffer.
			if (cacheBuffer != null && read > 0) {
				cacheBuffer.write(b, off, read);
			}

			return read;
		} else {
			// A source that could not be opened reads as an empty stream, and the next read tries
			// to open it again.
			return -1;
		}
	}

	@Override
	public synchronized void reset() throws IOException {
		if (stream != null) {
			stream.reset();
		}

		if (cacheBuffer != null) {
			cacheBuffer.reset();
		}

		super.reset();
	}

	@Override
	public long skip(long n) throws IOException {
		// Skipping straight on the source is allowed only when nothing is being cached. Otherwise
		// InputStream.skip reads the skipped bytes through read(byte[],int,int), so they still
		// reach the cache buffer and can trigger the lazy open.
		if (stream != null && cacheBuffer == null) {
			return stream.skip(n);
		}
		return super.skip(n);
	}

	@Override
	public int read() throws IOException {
		if (stream == null) {
			openStream();
		}

		if (stream != null) {
			int i = stream.read();
			if (cacheBuffer != null && i >= 0) {
				cacheBuffer.write(i);
			}

			return i;
		} else {
			return -1;
		}
	}

	protected abstract InputStream openSource() throws IOException;

	protected InputStream loadCachedStream() {
		byte[] data = ResourceMemoryCache.getInstance().get(url);
		// An empty cached array counts as a miss, so the source is opened instead.
		if (data != null && data.length > 0) {
			return new ByteArrayInputStream(data);
		}

		return null;
	}

	private void openStream() {
		try {
			stream = loadCachedStream();
			if (stream == null) {
				stream = openSource();

				if (stream != null) {
					cacheBuffer = new ByteArrayOutputStream();
				}
			}
		} catch (IOException e) {
			// A failed open is only logged. The stream stays null and the read methods report end
			// of stream.
			Log.e(TAG, e.getMessage());
		}
	}

}
