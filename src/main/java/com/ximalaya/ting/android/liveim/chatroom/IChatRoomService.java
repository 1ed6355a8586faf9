/*
 * Declares the chat-room API on top of the base chat, client and login services. It covers
 * listener management, typed sends reported through ISendCallback, raw protobuf requests and
 * notifies reported through IResultCallback, and history queries. The default register and
 * unregister methods map the base interface's names onto addMessageListener and
 * removeMessageListener, so implementers supply only that pair.
 */
package com.ximalaya.ting.android.liveim.chatroom;

import com.squareup.wire.Message;
import com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse.BaseImMessageAdapter;
import com.ximalaya.ting.android.liveim.base.IBaseChatService;
import com.ximalaya.ting.android.liveim.base.IClientService;
import com.ximalaya.ting.android.liveim.base.ILoginService;
import com.ximalaya.ting.android.liveim.base.callback.ISendCallback;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.HistoryMsg;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.HistoryMsgQueryParams;
import com.ximalaya.ting.android.liveim.chatroom.message.SendDiyMessage;
import com.ximalaya.ting.android.liveim.chatroom.message.SendPicMessage;

import java.util.Map;

public interface IChatRoomService extends IBaseChatService<IChatMessageListener>, IClientService, ILoginService {

    void addPbAdapters(Map<String, BaseImMessageAdapter.AdapterEx> adapters);

    void addMessageListener(IChatMessageListener listener);

    void removeMessageListener(IChatMessageListener listener);

    void sendTextMessage(String content, ISendCallback sendCallback);

    void sendChatTextMessage(ChatMessage message, ISendCallback sendCallback);

    void sendEmojiMessage(String content, ISendCallback sendCallback);

    void sendEmojiChatMessage(ChatMessage message, ISendCallback callback);

    void sendDiyMessage(SendDiyMessage diyMessage, ISendCallback sendCallback);

    void sendPicMessage(SendPicMessage picMessage, ISendCallback sendCallback);

    <T extends Message> void sendProtoMessage(Message requestBody, IResultCallback<T> callback);

    <T extends Message> void sendProtoMessageWithId(long uniqueId, Message requestBody, IResultCallback<T> callback);

    /**
     * ChatRoomService reports a missing notify result as false, never null.
     */
    void sendProtoNotify(Message requestBody, IResultCallback<Boolean> callback);

    void queryHistoryMsg(HistoryMsgQueryParams params, IResultCallback<HistoryMsg> callback);

    @Override
    default void registerChatMessageListener(IChatMessageListener listener) {
        // An implementation must not route addMessageListener back to registerChatMessageListener,
        // or the two would call each other without end.
        addMessageListener((IChatMessageListener) listener);
    }

    @Override
    default void unregisterChatMessageListener(IChatMessageListener listener) {
        removeMessageListener((IChatMessageListener) listener);
    }
}
