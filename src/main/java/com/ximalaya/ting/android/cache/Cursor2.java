/*
 * Declares a positioned cursor over elements and provides a shared empty instance for callers that
 * have no data.
 */
package com.ximalaya.ting.android.cache;

public interface Cursor2<E> {

    /**
     * The empty cursor reports size 0 and position -1, refuses every moveTo, returns null from
     * current, and never reports itself closed or at end; close does nothing.
     */
    public static Cursor2 EMPTY = new Cursor2() {
        @Override
        public int size() {
            return 0;
        }

        @Override
        public boolean hasIndex(int index) {
            return false;
        }

        @Override
        public int getPosition() {
            return -1;
        }

        @Override
        public boolean moveTo(int position) {
            return false;
        }

        @Override
        public boolean isAtEnd() {
            return false;
        }

        @Override
        public boolean isClosed() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return true;
        }

        @Override
        public boolean isFull() {
            return false;
        }

        @Override
        public Object current() {
            return null;
        }

        @Override
        public void close() {
        }
    };

    int size();

    boolean hasIndex(int position);

    int getPosition();

    boolean moveTo(int position);

    boolean isAtEnd();

    boolean isClosed();

    boolean isEmpty();

    boolean isFull();

    E current();

    void close();
}
