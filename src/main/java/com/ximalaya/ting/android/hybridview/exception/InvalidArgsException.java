/*
 * Checked exception for a call whose arguments are missing or cannot be parsed.
 */
package com.ximalaya.ting.android.hybridview.exception;

public class InvalidArgsException extends Exception {

    public InvalidArgsException(String message) {
        super(message);
    }

    public InvalidArgsException(Throwable cause) {
        super(cause);
    }
}
