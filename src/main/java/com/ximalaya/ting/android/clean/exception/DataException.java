/*
 * A checked IOException subtype that carries no message or cause of its own.
 */
package com.ximalaya.ting.android.clean.exception;

import java.io.IOException;

public class DataException extends IOException {

    public DataException(){
        super();
    }


}
