/*
 * Maps Wire-generated chat protos into the app's message entities. toChatMessage picks a text, DIY
 * or media subclass from the proto type, copies the shared fields with null-safe unboxing, and
 * lets media messages decode themselves. Cache and history conversion reuse it for each item. User
 * and fans-card protos convert through toImUserInfo and toImFansCard, and the small helpers turn
 * absent enum or integer values into -1.
 */
package com.ximalaya.ting.android.liveim.chatroom.convert;

import RM.Base.ClientType;
import RM.Base.FansCard;
import RM.Base.MsgType;
import RM.Base.UserInfo;
import RM.XChat.CacheMsg;
import RM.XChat.ChatMsg;
import RM.XChat.CustomMsg;
import RM.XChat.HistoryMsgRsp;

import com.ximalaya.ting.android.liveim.chatroom.entity.base.CacheMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.base.ChatMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.ChatDiyMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.ChatMediaMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.ChatTextMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.CustomMessage;
import com.ximalaya.ting.android.liveim.chatroom.entity.chat.HistoryMsg;
import com.ximalaya.ting.android.liveim.entity.ImFansCard;
import com.ximalaya.ting.android.liveim.entity.ImMessage;
import com.ximalaya.ting.android.liveim.entity.ImUserInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageConverter {
	public static ChatMessage toChatMessage(ChatMsg chatMsg) {
		if (chatMsg == null) {
			return null;
		}

		Integer protoType = chatMsg.type;
		// A missing type becomes 0, so the int comparisons below never unbox a null.
		if (protoType == null) {
			protoType = 0;
		}

		ChatMessage message = null;
		if (protoType == MsgType.Message_TYPE_TXT.getValue()) {
			message = new ChatTextMessage();
		} else if (protoType == MsgType.Message_TYPE_DIY.getValue()) {
			message = new ChatDiyMessage();
		} else if (protoType == MsgType.Message_TYPE_PIC.getValue()) {
			message = new ChatMediaMessage();
		}

		// Any type other than text, DIY or picture yields null, and toCacheMessage then skips that
		// entry.
		if (message == null) {
			return null;
		}

		message.mSender = toImUserInfo(chatMsg.userInfo);
		message.mUniqueId = ChatMessage.unBoxValueSafely(chatMsg.msgId);
		message.mMsgType = chatMsg.type;
		message.mMsgContent = chatMsg.content;
		message.mTimeMillisecond = ChatMessage.unBoxValueSafely(chatMsg.timeStamp);
		message.mExtend = chatMsg.extend;
		// The client type is stored as its enum value, or -1 when it is absent.
		message.mClientType = getClientTypeValue(chatMsg.clientType);

		// Decoding runs only after content, extend and the other fields are filled in.
		if (message instanceof ChatMediaMessage) {
			((ChatMediaMessage) message).decode();
		}

		return message;
	}

	public static ImMessage toCustomMessage(CustomMsg chatMsg) {
		CustomMessage customMessage = new CustomMessage();
		// Absent content becomes an empty string (present content is decoded as UTF-8), and an
		// absent type becomes 0.
		customMessage.content = chatMsg.content != null ? chatMsg.content.utf8() : "";
		customMessage.type = chatMsg.type != null ? chatMsg.type : 0;

		return customMessage;
	}

	public static CacheMessage toCacheMessage(CacheMsg cacheMsg) {
		if (cacheMsg == null) {
			return null;
		}

		CacheMessage cacheMessage = null;
		// The result is null unless at least one cached ChatMsg converts. Unsupported entries are
		// dropped: three entries with one unknown type give a list of two.
		if (cacheMsg.cacheChatMsg != null && !cacheMsg.cacheChatMsg.isEmpty()) {
			ArrayList<ChatMessage> chatMessages = new ArrayList<>();
			for (ChatMsg chatMsg : cacheMsg.cacheChatMsg) {
				ChatMessage chatMessage = toChatMessage(chatMsg);
				if (chatMessage == null) {
					continue;
				}

				chatMessages.add(chatMessage);
			}

			if (!chatMessages.isEmpty()) {
				cacheMessage = new CacheMessage();
				cacheMessage.mCacheMessages = chatMessages;
			}
		}

		return cacheMessage;
	}

	public static ImUserInfo toImUserInfo(UserInfo pbUserInfo) {
		if (pbUserInfo == null) {
			return null;
		}

		ImUserInfo imUserInfo = new ImUserInfo();
		imUserInfo.uid = ChatMessage.unBoxValueSafely(pbUserInfo.userId);
		imUserInfo.nickName = pbUserInfo.nickName;
		imUserInfo.level = ChatMessage.unBoxValueSafely(pbUserInfo.level);
		imUserInfo.tags = pbUserInfo.tags;
		imUserInfo.fansCard = toImFansCard(pbUserInfo.fansCard);
		imUserInfo.bubbleType = ChatMessage.unBoxValueSafely(pbUserInfo.bubbleType);
		imUserInfo.hangerType = ChatMessage.unBoxValueSafely(pbUserInfo.hangerType);

		// tags is never left null, so callers can iterate it without a check.
		if (imUserInfo.tags == null) {
			imUserInfo.tags = new ArrayList<>();
		}

		return imUserInfo;
	}

	public static ImFansCard toImFansCard(FansCard pbFansCard) {
		if (pbFansCard == null) {
			return null;
		}

		ImFansCard imFansCard = new ImFansCard();
		imFansCard.level = ChatMessage.unBoxValueSafely(pbFansCard.level);
		imFansCard.name = pbFansCard.name;
		imFansCard.type = ChatMessage.unBoxValueSafely(pbFansCard.type);
		imFansCard.fansIconId = ChatMediaMessage.unBoxValueSafely(pbFansCard.fansIconId);
		return imFansCard;
	}

	public static int getMsgTypeValue(MsgType value) {
		if (value == null) {
			return -1;
		}

		return value.getValue();
	}

	public static int getClientTypeValue(ClientType value) {
		if (value == null) {
			return -1;
		}

		return value.getValue();
	}

	public static int unboxIntOrMinusOne(Integer value) {
		if (value == null) {
			return -1;
		}

		return value;
	}

	public static HistoryMsg toHistoryMsg(HistoryMsgRsp rawMsg) {
		// A null response still returns a HistoryMsg, with its fields left at their defaults.
		HistoryMsg historyMsg = new HistoryMsg();
		if (rawMsg == null) {
			return historyMsg;
		}

		historyMsg.reason = rawMsg.reason;
		historyMsg.resultCode = ChatMessage.unBoxValueSafely(rawMsg.resultCode);
		// historyMsg stays null when the response carries no messages.
		historyMsg.historyMsg = toChatMessages(rawMsg.historyMsg);
		return historyMsg;
	}

	private static List<ChatMessage> toChatMessages(List<ChatMsg> rawMsgs) {
		List<ChatMessage> messages = null;

		// Unlike toCacheMessage, unsupported messages are kept as null entries, so positions match
		// the raw list. A null or empty input returns null, not an empty list.
		if (rawMsgs != null && !rawMsgs.isEmpty()) {
			messages = new ArrayList<>(rawMsgs.size());
			for (ChatMsg rawMsg : rawMsgs) {
				messages.add(toChatMessage(rawMsg));
			}
		}

		return messages;
	}
}
