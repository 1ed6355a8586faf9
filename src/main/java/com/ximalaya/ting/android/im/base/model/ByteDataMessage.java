package com.ximalaya.ting.android.im.base.model;

/**
 * One frame read from the socket: the message's proto name and its encoded bytes.
 */
public class ByteDataMessage {
    private final String name;
    private final byte[] content;

    public ByteDataMessage(String name, byte[] content) {
        this.name = name;
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public byte[] getContent() {
        return content;
    }
}
