package com.ximalaya.ting.android.liveim.lib.connect;

import RM.XChat.ChatMsgReq;
import RM.XChat.HistoryMsgReq;

import com.ximalaya.ting.android.im.base.sendrecmanage.tasksetting.BaseMsgToTaskConvertor;

/**
 * Retry and timeout of the chat-room requests: a chat message is retried three times, history twice.
 */
public class ChatRoomConnectionCallbacks extends BaseMsgToTaskConvertor {
    @Override
    public void initMsgToTaskSettingMap() {
        addMsgSetting(ChatMsgReq.class, new ImSendTaskSetting(3, 5 * 1000, 3 * 1000));
        addMsgSetting(HistoryMsgReq.class, new ImSendTaskSetting(2, 8 * 1000, 3 * 1000));
    }
}
