/*
 * Turns each raw byte message from one connection into a Wire protobuf message through the
 * adapter, then routes it onto the inner bus. The adapter's unique id picks the route. An id of
 * Integer.MIN_VALUE or 0, or a failure while reading the id, sends the message to push listeners.
 * Any other id sends it to content listeners as the answer to a request. Every dispatch is posted
 * to the handler, so listeners run on that handler's thread in arrival order, and release drops
 * whatever is still queued.
 */
package com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse;

import android.os.Handler;

import androidx.annotation.NonNull;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.model.ByteDataMessage;
import com.ximalaya.ting.android.im.base.sendrecmanage.innereventbus.IMsgManageInnerBus;
import com.ximalaya.ting.android.im.base.utils.log.ImLogUtil;

import java.io.IOException;

/**
 * 模块描述 : 负责解析字节流成数据对象并进行派发
 */
public class ByteMsgParseDispatchCenter {

    public static final String TAG = "ByteMsgParseDispatchCenter";

    private IMsgManageInnerBus mEventBus;
    private BaseImMessageAdapter mMessageAdapter;
    private Handler mHandler;
    private String mConnectionName;

    public ByteMsgParseDispatchCenter(@NonNull IMsgManageInnerBus bus, @NonNull BaseImMessageAdapter adapter,
            @NonNull Handler handler, @NonNull String connectionName) {
        mConnectionName = connectionName;
        mEventBus = bus;
        mMessageAdapter = adapter;
        mHandler = handler;
    }

    /**
     * Removes every pending post, since a null token matches all of them, so parsed messages not
     * yet delivered are discarded; the handler itself keeps running.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The name is trimmed before lookup, so a null name throws NullPointerException here. Only
     * IOException from parsing is caught; it leaves pbMessage null and ends in the unknown-type
     * log below.
     */
    public void onGetNewByteMsgFromConn(ByteDataMessage byteDataMessage) {
        //解析成对应的Message
        Message pbMessage = null;
        String byteDataMsgName = byteDataMessage.getName().trim();
        byte[] byteData = byteDataMessage.getContent();
        try {
            pbMessage = mMessageAdapter.parseMessageByPbName(byteDataMsgName, byteData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        //回调收到消息
        if (pbMessage != null) {
            //判断消息是否为响应消息
            try {
                // Integer.MIN_VALUE and 0 both mean the message answers no request and is a push.
                // Any other id, e.g. 42, is a response token routed with callbackWhat fixed at -1.
                // Any exception while reading the id falls to the catch block, which still
                // delivers the message as a push.
                long requestMsgUniqueId = mMessageAdapter.getMessageUniqueId(byteDataMsgName, pbMessage);
                //推送消息
                if (requestMsgUniqueId == -2147483648 || requestMsgUniqueId == 0) {
                    dispatcherParsedPushMsg(pbMessage, byteDataMsgName);
                    ImLogUtil.logReceive(mConnectionName,
                            "s1. GetNewByteMsgFromConn, Kind of msg is " + byteDataMsgName
                                    + "PbMsg Detail:" + pbMessage.toString());
                } else {
                    //属于回调
                    dispatcherParsedResponseMsg(requestMsgUniqueId, pbMessage, -1);
                    ImLogUtil.logSend(mConnectionName, "s5. SendMsg get Response ByteData!"
                            + " MsgUniqueId=" + requestMsgUniqueId);
                }

                return;
            } catch (Exception e) {
                dispatcherParsedPushMsg(pbMessage, byteDataMsgName);
                ImLogUtil.logReceive(mConnectionName,
                        "s1. GetNewByteMsgFromConn, Kind of msg is " + byteDataMsgName
                                + "PbMsg Detail:" + pbMessage.toString());
                ImLogUtil.logException(mConnectionName,
                        "s1. GetNewByteMsgFromConn Kind of msg is " + byteDataMsgName
                                + "Exception Happens When getMessageUniqueId, ErrInfo:" + e.getMessage());
                return;
            }
        } else {
            // Reached when the adapter returns null or throws IOException; the message is only
            // logged and then dropped.
            ImLogUtil.logException(mConnectionName,
                    "IM Parse Get Unknown MsgType! Its Name:" + byteDataMessage.getName().trim());
        }
    }

    /**
     * Posts rather than calls, so bus listeners run on the handler's thread; with no handler or
     * bus the message is silently dropped.
     */
    private void dispatcherParsedPushMsg(final Message message, final String msgTypeName) {
        if (mHandler == null || mEventBus == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEventBus.dispatchParsedPushMsg(message, msgTypeName);
            }
        });
    }

    /**
     * Same posting rule as the push path; the token lets ConfirmMsgTaskManager match the response
     * to its waiting send task.
     */
    private void dispatcherParsedResponseMsg(final long msgToken, final Message message, final int callbackWhat) {
        if (mHandler == null || mEventBus == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mEventBus.dispatchParsedContentMsg(msgToken, message, callbackWhat);
            }
        });
    }
}
