/*
 * Checked exception for a refused operation; with no message it reads "not allowed".
 */
package com.ximalaya.ting.android.hybridview.exception;

public class NotAllowedException extends Exception {

    public NotAllowedException() {
        super("not allowed");
    }

    public NotAllowedException(String message) {
        super(message);
    }
}
