/*
 * A pair whose first element is a byte array, carrying a timestamp fixed at construction.
 */
package com.ximalaya.ting.android.cache.pair;

import com.ximalaya.ting.android.cache.Timestamped;

public class TimedPair extends Pair2 implements Timestamped {

    private long timestamp;

    public TimedPair(long timestamp, byte[] first, Object second) {
        super(first, second);
        this.timestamp = timestamp;
    }


    public byte[] getBytes() {
        // The cast cannot fail, since the constructor only accepts first as byte[] and Pair2 has
        // no setter.
        return (byte[]) getFirst();
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
