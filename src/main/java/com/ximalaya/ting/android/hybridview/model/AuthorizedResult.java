/*
 * Plain holder of a result code and a message, both public and mutable.
 */
package com.ximalaya.ting.android.hybridview.model;

public class AuthorizedResult {
    public int ret;
    public String msg;

    public AuthorizedResult() {
    }

    public AuthorizedResult(int ret, String msg) {
        this.ret = ret;
        this.msg = msg;
    }
}
