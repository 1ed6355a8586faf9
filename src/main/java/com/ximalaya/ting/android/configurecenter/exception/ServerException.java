/*
 * Carries a server return code and a message, passed unchanged to ApiException.
 */
package com.ximalaya.ting.android.configurecenter.exception;

public class ServerException   extends  ApiException{
    public ServerException(int ret, String msg) {
        super(ret, msg);
    }

}
