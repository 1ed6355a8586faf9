/*
 * Checked exception for failed store reads, carrying a message or wrapping a cause.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

public class StoreException extends Exception {

    public StoreException(String msg) {
        super(msg);
    }

    public StoreException(Throwable e) {
        super(e);
    }

}
