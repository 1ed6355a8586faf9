/*
 * A Set whose elements are the keys of a ConcurrentHashMap, each mapped to one shared marker
 * object, so membership, add and remove inherit the map's thread safety. add and remove report a
 * change by checking whether the map held an entry before the call. Iteration walks the key set of
 * the live map.
 */
package com.ximalaya.ting.httpclient;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/***
 * 线程安全的set集合
 *
 */

public class ConcurrentSet<E> extends AbstractSet<E>
        implements Set<E> {

    /**
     * Shared value for every key; only its presence matters.
     */
    private static final Object PRESENT = new Object();
    private ConcurrentHashMap<E, Object> map;

    /**
     * Returns a fresh ConcurrentSet built from this one rather than using Object.clone.
     */
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public ConcurrentSet() {
        map = new ConcurrentHashMap<>();
    }

    public ConcurrentSet(Collection<? extends E> c) {
        // Sizes the map so the copied elements fit at a 0.75 load factor, with a minimum of 16.
        // For example, 30 elements give 30 / 0.75 + 1 = 41.
        map = new ConcurrentHashMap<>(Math.max((int) (c.size() / .75f) + 1, 16));
        addAll(c);
    }

    public ConcurrentSet(int initialCapacity, float loadFactor) {
        map = new ConcurrentHashMap<>(initialCapacity, loadFactor);
    }

    public ConcurrentSet(int initialCapacity) {
        map = new ConcurrentHashMap<>(initialCapacity);
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    public boolean add(E e) {
        return map.put(e, PRESENT) == null;
    }

    public boolean remove(Object o) {
        return map.remove(o) != null;
    }

    public void clear() {
        map.clear();
    }

    public ConcurrentSet<E> copy() {
        return new ConcurrentSet<>(this);
    }
}
