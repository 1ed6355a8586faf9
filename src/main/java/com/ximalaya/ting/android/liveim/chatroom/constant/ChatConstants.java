/*
 * Holds shared chat-room constants: the string keys, the default message type (the text message
 * enum's value), a zero sort value, and the two group types 0 and 1.
 */
package com.ximalaya.ting.android.liveim.chatroom.constant;

import RM.Base.MsgType;

public final class ChatConstants {

    public static final String CONTENT_KEY = "content";
    public static final String EXTENDS_KEY = "extends";
    public static final String MESSAGE_TYPE_KEY = "message_type";
    public static final String GROUP_TYPE_KEY = "group_type";
    // 默认消息类型-文本消息
    public static final int DEFAULT_MESSAGE_TYPE = MsgType.Message_TYPE_TXT.getValue();



    public static final int SORT_NONE = 0;
    // 默认群房间类型
    public static final int GROUP_TYPE_DEFAULT = 0;
    // 私有群类型
    public static final int GROUP_TYPE_PRIVATE = 1;

}
