/*
 * Base chat-room message entity whose public fields (sender, ids, type, content, time, group and
 * client type) are filled by the converters. The sender uid falls back to 0 when there is no
 * sender. The static unBoxValueSafely overloads turn null wrappers into 0, false or a default
 * chosen by the caller.
 */
package com.ximalaya.ting.android.liveim.chatroom.entity.base;

import com.ximalaya.ting.android.liveim.entity.IUserMessage;
import com.ximalaya.ting.android.liveim.entity.ImMessage;
import com.ximalaya.ting.android.liveim.entity.ImUserInfo;

import java.io.Serializable;

/**
 * 消息基类
 *
 */
public class ChatMessage extends ImMessage implements IUserMessage, Serializable {
    /** 聊天室内发送者信息 **/
    public ImUserInfo mSender;
    /** 聊天室内消息id **/
    public long mUniqueId;
    /** 拓展字段 **/
    public String mExtend;
    /** 消息类型 **/
    public int mMsgType;
    /** 消息内容 **/
    public String mMsgContent;
    /** 消息时间 **/
    public long mTimeMillisecond;
    /** 组播消息类型  **/
    public int mGroupType;
    /** 来源客户端类型 **/
    public int mClientType;
    /** 是否是缓存消息*/
    public boolean isCacheMessage;

    @Override
    public long getSenderUid() {
        // With no sender attached this returns 0, which callers cannot tell apart from a real uid
        // of 0.
        return mSender != null ? mSender.uid : 0L;
    }

    /**
     * Null gives 0, so absent proto fields read as zero instead of throwing on unboxing.
     */
    public static long unBoxValueSafely(Long value) {
        if (value != null) {
            return value;
        }

        return 0;
    }

    public static int unBoxValueSafely(Integer value) {
        if (value != null) {
            return value;
        }

        return 0;
    }

    /**
     * The caller chooses the result for null: (null, -1) gives -1, while (5, -1) gives 5.
     */
    public static int unBoxValueSafely(Integer value, int defaultValue) {
        if (value != null) {
            return value;
        }

        return defaultValue;
    }

    public static boolean unBoxValueSafely(Boolean value) {
        if (value != null) {
            return value;
        }

        return false;
    }
}
