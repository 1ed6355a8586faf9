/*
 * Sends chat-room traffic over the inherited IM connection and routes incoming pushes to
 * listeners. Text, emoji, picture and custom (DIY) sends, raw protobuf requests and notifies, and
 * history queries each get a unique id and go through sendIMMessage or sendIMNotify. Each send
 * wraps an IRequestResultCallBack that turns the raw reply into ISendCallback or IResultCallback
 * calls. Incoming protobuf messages are converted by MessageAdapterRegistry in parsePbMessage,
 * stripped of the joined user's own messages, and passed to listeners by runtime type. The config
 * stored by joinChatRoom is the only state added here; before a join, nothing is filtered.
 */
package com.ximalaya.ting.android.liveim.chatroom;

import RM.Base.MsgType;
import RM.Base.ResultCode;
import RM.XChat.ChatMsgReq;
import RM.XChat.ChatMsgRsp;
import RM.XChat.HistoryMsgReq;
import RM.XChat.HistoryMsgRsp;

import android.content.Context;

import androidx.annotation.Nullable;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.interf.IRequestResultCallBack;
import com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse.BaseImMessageAdapter;
import com.ximalaya.ting.android.im.base.utils.base.ImBaseUtils;
import com.ximalaya.ting.android.liveim.base.BaseChatService;
import com.ximalaya.ting.android.liveim.base.IUploadService;
import com.ximalaya.ting.android.liveim.base.callback.IJoinChatRoomCallback;
import com.ximalaya.ting.android.liveim.base.callback.ISendCallback;
import com.ximalaya.ting.android.liveim.base.model.JoinChatRoomConfig;
import com.ximalaya.ting.android.liveim.base.uploader.IMediaUploader;
import com.ximalaya.ting.android.liveim.chatroom.constant.ChatConstants;
import com.ximalaya.ting.android.liveim.chatroom.convert.MessageAdapterRegistry;
import com.ximalaya.ting.android.liveim.chatroom.convert.MessageConverter;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.CacheMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.CustomMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.HistoryMsg;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.HistoryMsgQueryParams;
import com.ximalaya.ting.android.liveim.chatroom.message.SendDiyMessage;
import com.ximalaya.ting.android.liveim.chatroom.message.SendPicMessage;
import com.ximalaya.ting.android.liveim.entity.IUserMessage;
import com.ximalaya.ting.android.liveim.entity.ImMessage;

import java.util.HashMap;
import java.util.Map;

public final class ChatRoomService extends BaseChatService<IChatMessageListener> implements IUploadService, IChatRoomService {

    /**
     * Read by parsePbMessage to compare sender uids; while it is null, no message is filtered by
     * sender.
     */
    private JoinChatRoomConfig joinConfig;

    private ChatRoomService(Context context) {
        super(context);
    }

    @Override
    public void setUploader(IMediaUploader uploader) {
    }

    @Override
    public void joinChatRoom(JoinChatRoomConfig config, IJoinChatRoomCallback roomJoinCallback) {
        super.joinChatRoom(config, roomJoinCallback);
        // Stored after the base join call returns, so sender filtering applies from this point on.
        this.joinConfig = config;
    }

    @Override
    public void sendTextMessage(String content, ISendCallback sendCallback) {
        // Wraps plain text in a fresh ChatMessage and reuses the message-based path, which stamps
        // the text type.
        ChatMessage message = new ChatMessage();
        message.mMsgContent = content;
        sendChatTextMessage(message, sendCallback);
    }

    @Override
    public void sendChatTextMessage(ChatMessage message, ISendCallback sendCallback) {
        // Overwrites any type the caller set, so this path always sends a text message.
        message.mMsgType = MsgType.Message_TYPE_TXT.getValue();
        sendChatMessage(message, sendCallback);
    }

    @Override
    public void sendEmojiMessage(String content, ISendCallback sendCallback) {
        // Same wrapping as the text path, but sendEmojiChatMessage stamps the emoji type.
        ChatMessage message = new ChatMessage();
        message.mMsgContent = content;
        sendEmojiChatMessage(message, sendCallback);
    }

    @Override
    public void sendEmojiChatMessage(ChatMessage message, ISendCallback sendCallback) {
        // Replaces the caller's type with the emoji type before sending.
        message.mMsgType = MsgType.Message_TYPE_EMOJI.getValue();
        sendChatMessage(message, sendCallback);
    }

    @Override
    public void sendPicMessage(SendPicMessage picMessage, ISendCallback sendCallback) {
        // Any exception thrown while encoding or sending, including one from a null picMessage, is
        // reported as error -1 with the exception message instead of being thrown.
        try {
            final Map<String, String> map = buildContentMap(picMessage.encode());
            // Numbers are stored as strings because sendFieldsMessage parses them back; for
            // example, a group type of 2 becomes "2" and then 2 again.
            map.put("message_type", "" + MsgType.Message_TYPE_PIC.getValue());
            map.put("extends", picMessage.mExtend);
            map.put("group_type", "" + picMessage.mGroupType);
            sendFieldsMessage(map, sendCallback);
        } catch (Exception e) {
            if (sendCallback != null) {
                sendCallback.onSendError(-1, e.getMessage());
            }
        }
    }

    /**
     * A null message is dropped and no callback fires. A positive mUniqueId from the caller is
     * reused; otherwise a new id is generated. The same id is both the send key and the uniqueId
     * field in the request.
     */
    private void sendChatMessage(ChatMessage message, final ISendCallback sendCallback) {
        if (message == null) {
            return;
        }
        final long uniqueId = message.mUniqueId > 0 ? message.mUniqueId : ImBaseUtils.getMsgUniqueId();
        sendIMMessage(uniqueId, new ChatMsgReq.Builder()
                .type(message.mMsgType)
                .content(message.mMsgContent)
                .extend(message.mExtend)
                .uniqueId(uniqueId)
                .groupType(message.mGroupType)
                .build(), new IRequestResultCallBack() {

            @Override
            public void onSuccess(@Nullable Object object) {
                // The reply is cast to ChatMsgRsp; handleSendResponse reports a null reply as
                // error 100.
                handleResponse((ChatMsgRsp) object);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (sendCallback != null) {
                    sendCallback.onSendError(errCode, errMsg);
                }
            }

            public void handleResponse(@Nullable ChatMsgRsp rsp) {
                handleSendResponse(rsp, sendCallback);
            }
        });
    }

    /**
     * A new unique id is always generated here. A missing or non-numeric message_type falls back
     * to ChatConstants.DEFAULT_MESSAGE_TYPE and group_type falls back to 0. Content and extends
     * pass through as they are, possibly null.
     */
    private void sendFieldsMessage(Map<String, String> params, final ISendCallback sendCallback) {
        if (params == null) {
            return;
        }
        final long uniqueId = ImBaseUtils.getMsgUniqueId();
        final String content = params.get("content");
        final String extend = params.get("extends");
        final int messageType = parseIntOrDefault(params.get("message_type"), ChatConstants.DEFAULT_MESSAGE_TYPE);
        final int groupType = parseIntOrDefault(params.get("group_type"), 0);
        sendIMMessage(uniqueId, new ChatMsgReq.Builder()
                .type(messageType)
                .content(content)
                .extend(extend)
                .uniqueId(uniqueId)
                .groupType(groupType)
                .build(), new IRequestResultCallBack() {
            @Override
            public void onSuccess(@Nullable Object object) {
                handleResponse((ChatMsgRsp) object);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (sendCallback != null) {
                    sendCallback.onSendError(errCode, errMsg);
                }
            }

            public void handleResponse(@Nullable ChatMsgRsp rsp) {
                handleSendResponse(rsp, sendCallback);
            }
        });
    }

    /**
     * Integer.parseInt throws on null, empty or non-numeric text, and that exception is caught
     * here. So "3" gives 3, while null or "abc" print a stack trace and give defaultValue.
     */
    private int parseIntOrDefault(String content, int defaultValue) {
        try {
            return Integer.parseInt(content);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return defaultValue;
    }


    @Override
    public void sendDiyMessage(SendDiyMessage diyMessage, final ISendCallback sendCallback) {
        // Reuses a positive caller id like sendChatMessage. The DIY type is written back into the
        // caller's object.
        long uniqueId = diyMessage.mUniqueId > 0 ? diyMessage.mUniqueId : ImBaseUtils.getMsgUniqueId();
        diyMessage.mMsgType = MsgType.Message_TYPE_DIY.getValue();
        sendIMMessage(uniqueId, new ChatMsgReq.Builder()
                .type(diyMessage.mMsgType)
                .uniqueId(uniqueId)
                .content(diyMessage.mMsgContent)
                .extend(diyMessage.mExtend)
                .groupType(diyMessage.mGroupType)
                .build(), new IRequestResultCallBack() {
            @Override
            public void onSuccess(@Nullable Object object) {
                handleResponse((ChatMsgRsp) object);
            }

            // Unlike the text and emoji paths, any reply counts as success: the ChatMsgRsp result
            // code is not inspected, and the send timing fields are not updated.
            public void handleResponse(@Nullable ChatMsgRsp rsp) {
                if (sendCallback != null) {
                    sendCallback.onSendSuccess();
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (sendCallback != null) {
                    sendCallback.onSendError(errCode, errMsg);
                }
            }
        });
    }

    @Override
    public <T extends Message> void sendProtoMessage(Message requestBody, IResultCallback<T> callback) {
        // Generates a fresh unique id; use sendProtoMessageWithId to supply your own.
        sendProtoMessageWithId(ImBaseUtils.getMsgUniqueId(), requestBody, callback);
    }

    @Override
    public <T extends Message> void sendProtoMessageWithId(long uniqueId, Message requestBody, IResultCallback<T> callback) {
        // A null body is ignored and the callback is never called.
        if (requestBody == null) {
            return;
        }
        sendIMMessage(uniqueId, requestBody, new IRequestResultCallBack() {
            @Override
            public void onSuccess(@Nullable Object object) {
                // The cast to T is unchecked because of erasure, so a reply of another type only
                // fails once the caller uses it as T.
                handleResult((T) object);
            }

            public void handleResult(@Nullable T result) {
                if (callback != null)
                    callback.onResult(result);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }

    @Override
    public void sendProtoNotify(Message requestBody, IResultCallback<Boolean> callback) {
        if (requestBody == null) {
            return;
        }
        // Goes through sendIMNotify rather than sendIMMessage, with a freshly generated id.
        sendIMNotify(ImBaseUtils.getMsgUniqueId(), requestBody, new IRequestResultCallBack() {
            @Override
            public void onSuccess(@Nullable Object object) {
                handleResult((Boolean) object);
            }

            public void handleResult(@Nullable Boolean result) {
                if (callback != null)
                    callback.onResult(result == null ? false : result);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }


    /**
     * Returns a mutable HashMap with only the content key; sendPicMessage adds the other fields
     * before sending.
     */
    private Map<String, String> buildContentMap(String encodeContent) {
        Map<String, String> params = new HashMap<>();
        params.put("content", encodeContent);
        return params;
    }

    /**
     * Shared reply handling for text, emoji, picture and field messages. A null reply is reported
     * as error 100. A non-OK result code is passed on together with rsp.reason.
     */
    private void handleSendResponse(ChatMsgRsp rsp, ISendCallback sendCallback) {
        if (rsp == null) {
            if (sendCallback != null) {
                sendCallback.onSendError(100, "invalid response");
            }
            return;
        }
        final int resultCode = ChatMessage.unBoxValueSafely(rsp.resultCode);
        if (resultCode == ResultCode.RESULT_CODE_OK.getValue()) {
            if (sendCallback != null) {
                sendCallback.onSendSuccess();
            }
            // Only a successful send updates these inherited fields: rsp.cd, or -1 when absent,
            // and the current time.
            mSendMessageCd = rsp.cd != null ? rsp.cd : -1;
            mLastSendWordMessageTimeInMillis = System.currentTimeMillis();
        } else {
            if (sendCallback != null) {
                sendCallback.onSendError(resultCode, rsp.reason);
            }
        }
    }

    @Override
    public void addPbAdapters(Map<String, BaseImMessageAdapter.AdapterEx> adapters) {
        // Merges the extra adapters into the inherited parse map and then calls
        // addMsgParseAdapterToConnection. initPbAdapters, by contrast, only registers with
        // MessageAdapterRegistry.
        MessageAdapterRegistry.mergeAdapters(mPbParseAdapterMap, adapters);
        addMsgParseAdapterToConnection();
    }

    @Override
    public void queryHistoryMsg(HistoryMsgQueryParams historyMsgQueryParams, final IResultCallback<HistoryMsg> callback) {
        // Null params are ignored without a callback. A positive uniqueId in the params is reused;
        // otherwise a new one is generated.
        if (historyMsgQueryParams == null) {
            return;
        }
        long uniqueId = historyMsgQueryParams.uniqueId > 0 ? historyMsgQueryParams.uniqueId : ImBaseUtils.getMsgUniqueId();
        sendIMMessage(uniqueId, new HistoryMsgReq.Builder()
                .startTime(historyMsgQueryParams.startTime)
                .endTime(historyMsgQueryParams.endTime)
                .count(historyMsgQueryParams.count)
                .groupType(historyMsgQueryParams.groupType)
                .msgId(historyMsgQueryParams.msgId)
                .uniqueId(uniqueId)
                .build(), new IRequestResultCallBack() {

            @Override
            public void onSuccess(@Nullable Object object) {
                handleResult((HistoryMsgRsp) object);
            }

            public void handleResult(@Nullable HistoryMsgRsp result) {
                // A missing reply or result code is reported as error -1.
                if (result == null || result.resultCode == null) {
                    if (callback != null) {
                        callback.onError(-1, "返回数据异常");
                    }
                    return;
                }
                // resultCode is an Integer unboxed against an int here; the null check above is
                // what keeps this from throwing.
                if (result.resultCode == ResultCode.RESULT_CODE_OK.getValue()) {
                    if (callback != null) {
                        // The conversion to HistoryMsg runs only when a callback is present to
                        // receive it.
                        final HistoryMsg historyMsg = MessageConverter.toHistoryMsg(result);
                        callback.onResult(historyMsg);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(result.resultCode, result.reason);
                    }
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onError(errCode, errMsg);
                }
            }
        });
    }

    @Override
    protected void dispatchOriginalMessage(Message message, String uniqueId) {
        // Passes the raw protobuf message and its unique id to every listener, before any
        // type-based conversion.
        for (IChatMessageListener listener : mCommonMessageListeners) {
            listener.onGetPushChatMsg(message, uniqueId);
        }
    }

    @Override
    protected void dispatchMessage(ImMessage msg) {
        // Each listener gets the message through the one method that matches its runtime type,
        // tested in the order ChatMessage, CustomMessage, CacheMessage. Any other ImMessage
        // subtype reaches no listener.
        for (IChatMessageListener listener : mCommonMessageListeners) {
            if (msg instanceof ChatMessage) {
                listener.onChatMessage((ChatMessage) msg);
            } else if (msg instanceof CustomMessage) {
                listener.onCustomMessage((CustomMessage) msg);
            } else if (msg instanceof CacheMessage) {
                listener.onCacheMessage((CacheMessage) msg);
            }
        }
    }

    @Override
    protected ImMessage parsePbMessage(Message message) {
        // Returns null for a user message whose sender uid equals the joined userId; every other
        // message is returned as converted. For example, with userId 42, a message from uid 42
        // gives null and one from uid 7 is returned.
        final ImMessage imMessage = MessageAdapterRegistry.convertToImMessage(message);
        if (imMessage instanceof IUserMessage) {
            if (joinConfig != null) {
                final long senderUid = ((IUserMessage) imMessage).getSenderUid();
                if (joinConfig.userId == senderUid) {
                    //过滤自己的消息
                    return null;
                }
            }
        }
        return imMessage;
    }

    @Override
    public void initPbAdapters(Map<String, BaseImMessageAdapter.AdapterEx> adapters) {
        // Only registers with MessageAdapterRegistry; unlike addPbAdapters, it neither touches the
        // inherited map nor calls the connection.
        MessageAdapterRegistry.registerAdapters(adapters);
    }

    @Override
    public void addMessageListener(IChatMessageListener listener) {
        // Goes to the superclass implementation through super. IChatRoomService's default
        // registerChatMessageListener calls addMessageListener, so routing through that default
        // would make the two call each other.
        super.registerChatMessageListener(listener);
    }


    @Override
    public void removeMessageListener(IChatMessageListener listener) {
        // Uses super for the same reason as addMessageListener: the interface default unregister
        // calls back into removeMessageListener.
        super.unregisterChatMessageListener(listener);
    }
}
