/*
 * Checked exception for failed store writes, optionally wrapping the underlying cause.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

public class StoreWriteException extends Exception {

    public StoreWriteException() {
        super();
    }

    public StoreWriteException(Throwable e) {
        super(e);
    }

}
