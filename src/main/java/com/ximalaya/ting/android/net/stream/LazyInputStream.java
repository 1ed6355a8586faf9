/*
 * Base input stream that postpones building its real source until the first call that needs data.
 * Subclasses supply createStream, and every read, skip and available goes to the cached result. A
 * reset with no mark discards that source, so the next read rebuilds it from the start.
 */
package com.ximalaya.ting.android.net.stream;

import java.io.IOException;
import java.io.InputStream;

public abstract class LazyInputStream extends InputStream {

    private InputStream delegate;
    /**
     * Counts marks set on the current delegate, and reset uses it to choose between rewinding and
     * rebuilding.
     */
    private int markDepth;
    private IOException error;

    protected abstract InputStream createStream() throws IOException;

    private synchronized InputStream getDelegate() throws IOException {

        // A creation failure is remembered and rethrown on every later call instead of calling
        // createStream again.
        if (error != null) {
            throw error;
        }

        if (delegate == null) {
            try {
                delegate = createStream();
            } catch (IOException e) {
                error = e;
                throw error;
            }
        }

        return delegate;
    }


    @Override
    public int available() throws IOException {
        return getDelegate().available();
    }

    @Override
    public void close() throws IOException {
        // close does not create the delegate just to close it.
        if (null != delegate) {
            getDelegate().close();
        }
    }

    @Override
    public void mark(int readlimit) {
        if (delegate != null) {
            delegate.mark(readlimit);
            markDepth++;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        if (markDepth != 0) {
            getDelegate().reset();
            markDepth--;
        } else {
            delegate = null;
        }
    }

    @Override
    public boolean markSupported() {
        if (delegate != null) {
            return delegate.markSupported();
        } else {
            // Before the delegate exists, reset can always restart by rebuilding, so marking is
            // reported as supported.
            return true;
        }
    }

    @Override
    public int read() throws IOException {
        return getDelegate().read();
    }

    @Override
    public int read(byte[] buf) throws IOException {
        return getDelegate().read(buf);
    }

    @Override
    public int read(byte[] buf, int offset, int len) throws IOException {
        return getDelegate().read(buf, offset, len);
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return getDelegate().skip(byteCount);
    }
}
