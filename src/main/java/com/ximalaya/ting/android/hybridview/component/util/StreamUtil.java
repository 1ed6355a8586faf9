/*
 * Copies streams through a fixed-size buffer and collects a whole stream into bytes or text. The
 * collecting methods size a ByteArrayOutputStream subclass from a size hint, so that a correct
 * hint lets the result come back without a further array copy. None of the methods here close the
 * streams they are given; callers do that, for example with closeQuietly.
 */
package com.ximalaya.ting.android.hybridview.component.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {


	public static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

	public static void copy(InputStream in, OutputStream out)
			throws IOException {
		copy(in, out, DEFAULT_BUFFER_SIZE);
	}

	public static void copy(InputStream in, OutputStream out, int bufferSize)
			throws IOException {
		byte[] buffer = new byte[bufferSize];
		int bytes;
		// The loop reads until read returns -1. Each pass writes only the count that was read, so
		// a short read never writes stale buffer bytes.
		while ((bytes = in.read(buffer)) != -1) {
			out.write(buffer, 0, bytes);
		}
	}

	public static void copy(InputStream in, OutputStream out, byte[] buffer)
			throws IOException {
		if (buffer != null) {
			int bytes;
			while ((bytes = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytes);
			}
		} else {
			// A null buffer falls back to a fresh 8 KB buffer.
			copy(in, out);
		}

	}

	public static byte[] toByteArray(InputStream in) throws IOException {
		// available() is only a capacity hint. If it reports 100 and exactly 100 bytes arrive,
		// count equals buf.length and the internal array is returned without a copy.
		return toByteArray(in, in.available());
	}

	public static byte[] toByteArray(InputStream in, int size)
			throws IOException {
		ExposedByteArrayOutputStream baos = new ExposedByteArrayOutputStream(
				Math.max(0, size));
		copy(in, baos);
		return baos.toByteArray();
	}

	public static String toText(InputStream in) throws IOException {
		return toText(in, in.available(), "UTF-8");
	}

	public static String toText(InputStream in, int size, String charset)
			throws IOException {
		ExposedByteArrayOutputStream baos = new ExposedByteArrayOutputStream(
				Math.max(0, size));
		// A positive size also serves as the copy buffer size. Zero or a negative value uses 8192.
		copy(in, baos, size <= 0 ? DEFAULT_BUFFER_SIZE : size);
		// Decoding straight from the internal array, limited by size(), avoids the copy that
		// toByteArray would make.
		return new String(baos.getBuffer(), 0, baos.size(), charset);
	}

	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null){
				closeable.close();
			}
		} catch (Exception e) {
		}
	}

	public static final byte[] EMPTY_BYTES = {};

	public static class ExposedByteArrayOutputStream extends
			ByteArrayOutputStream {

		public ExposedByteArrayOutputStream(int size) {
			super(size);
		}

		// Hands out the internal buffer without copying when it is exactly full.
		@Override
		public synchronized byte[] toByteArray() {
			if (count == buf.length) {
				return buf;
			}
			return super.toByteArray();
		}

		public byte[] getBuffer() {
			return buf;
		}
	}

}
