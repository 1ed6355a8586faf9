package com.igexin.assist;

import android.content.Context;

/** Stands in for the GeTui vendor-channel message (not served): a vendor token or message. */
public class MessageBean {
    private final String messageType;
    private final String stringMessage;

    public MessageBean(Context context, String messageType, String stringMessage) {
        this.messageType = messageType;
        this.stringMessage = stringMessage;
    }

    public String getMessageType() { return messageType; }
    public String getStringMessage() { return stringMessage; }
}
