/*
 * Fixed-size FIFO whose methods all lock on the instance, so concurrent adds and reads never see a
 * half-trimmed list.
 */
package com.ximalaya.ting.android.xmtrace.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the most recent values up to a capacity; adding to a full queue drops the oldest.
 */
public class BoundedQueue<E> {

    private final int capacity;
    private final LinkedList<E> items = new LinkedList<>();

    public BoundedQueue(int capacity) {
        this.capacity = capacity;
    }

    public synchronized void add(E item) {
        // A capacity of zero or less stores nothing.
        if (capacity <= 0) {
            return;
        }
        // Trims from the front until there is room. With capacity 3, adding a, b, c, d leaves b,
        // c, d.
        while (items.size() >= capacity) {
            items.removeFirst();
        }
        items.addLast(item);
    }

    /**
     * Index 0 is the oldest item. An index out of range throws, as LinkedList.get does.
     */
    public synchronized E get(int index) {
        return items.get(index);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized List<E> toList() {
        // A copy, so callers can iterate without holding the lock.
        return new ArrayList<>(items);
    }

    @Override
    public synchronized String toString() {
        return items.toString();
    }
}
