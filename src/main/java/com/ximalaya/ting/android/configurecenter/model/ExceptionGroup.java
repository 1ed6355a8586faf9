package com.ximalaya.ting.android.configurecenter.model;

/**
 * A group whose item count differs between client and server, reported so the server can resend it.
 */
public class ExceptionGroup {
    public String groupName;
    public int version;
    public int clientItemNum;
    public int serverItemNum;
    public String itemValues;
}
