package com.ximalaya.ting.android.im.base.model;

/**
 * One server address to try, with the token the join uses there and the last failure seen.
 */
public class HostAddress {
    private String host;
    private int port;
    private String token;
    private XChatException exception;

    public HostAddress(String host, int port, String token) {
        this.host = host;
        this.port = port;
        this.token = token;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getToken() {
        return token;
    }

    public void setException(XChatException exception) {
        this.exception = exception;
    }

    public String getErrorMessage() {
        return exception != null ? exception.getMessage() : null;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
