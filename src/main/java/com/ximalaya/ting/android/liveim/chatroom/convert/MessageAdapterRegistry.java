/*
 * Registers Wire proto adapters for chat-room messages and turns decoded messages into ImMessage
 * objects. registerAdapters fills a map keyed by message class name through putAdapter. The two
 * response types get a callback that reads their uniqueId, while plain messages get none.
 * mergeAdapters copies one such map into another, and setAdapters stores entries in the inherited
 * mAdapterMap.
 */
package com.ximalaya.ting.android.liveim.chatroom.convert;

import RM.XChat.CacheMsg;
import RM.XChat.ChatMsg;
import RM.XChat.ChatMsgRsp;
import RM.XChat.CustomMsg;
import RM.XChat.HistoryMsgRsp;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.ximalaya.ting.android.im.base.sendrecmanage.bytemsgparse.BaseImMessageAdapter;
import com.ximalaya.ting.android.liveim.entity.ImMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MessageAdapterRegistry extends BaseImMessageAdapter {
	/**
	 * 将聊天室消息转换为 {@link ImMessage}.
	 *
	 * @return 转换得到的 {@link ImMessage}.
	 */
	public static ImMessage convertToImMessage(Message message) {
		// Dispatch is by concrete proto type. ChatMsg can still yield null for an unsupported type
		// value, and any other message, including null, falls through to null.
		if (message instanceof ChatMsg) {
			return MessageConverter.toChatMessage((ChatMsg) message);
		} else if (message instanceof CustomMsg) {
			return MessageConverter.toCustomMessage((CustomMsg) message);
		} else if (message instanceof CacheMsg) {
			return MessageConverter.toCacheMessage((CacheMsg) message);
		}

		return null;
	}

	/**
	 * 向一个 {@link Map} 中添加聊天室消息序列化/反序列化器。
	 */
	public static void registerAdapters(Map adapterMap) {
		putAdapter(adapterMap, ChatMsgRsp.class, ChatMsgRsp.ADAPTER, new BaseImMessageAdapter.IGetPbMsgUniqueIdCallback() {
			@Override
			public long getMessageUniqueId(Message message, String bundlePath) {
				// uniqueId is a boxed Long that may be null, so it goes through toUniqueId, which
				// delegates to ValueUtil.toLongValue.
				return toUniqueId(((ChatMsgRsp) message).uniqueId);
			}
		});
		// These message types are registered with a null callback, so no unique id is extracted
		// for them.
		putAdapter(adapterMap, ChatMsg.class, ChatMsg.ADAPTER, null);
		putAdapter(adapterMap, CustomMsg.class, CustomMsg.ADAPTER, null);
		putAdapter(adapterMap, CacheMsg.class, CacheMsg.ADAPTER, null);
		putAdapter(adapterMap, HistoryMsgRsp.class, HistoryMsgRsp.ADAPTER, new BaseImMessageAdapter.IGetPbMsgUniqueIdCallback() {
			@Override
			public long getMessageUniqueId(Message message, String bundlePath) {
				return toUniqueId(((HistoryMsgRsp) message).uniqueId);
			}
		});
	}

	protected static long toUniqueId(Long value) {
		return com.ximalaya.ting.android.liveim.lib.util.ValueUtil.toLongValue(value);
	}

	/**
	 * 向 {@link Map} 中添加一个序列化/反序列化器，以消息类名为key。
	 */
	public static void putAdapter(
			Map adapterMap,
			Class<? extends Message> messageClass,
			ProtoAdapter adapter,
			BaseImMessageAdapter.IGetPbMsgUniqueIdCallback uniqueIdCallback) {
		// The key is the fully qualified class name, so registering the same class again replaces
		// the earlier entry.
		adapterMap.put(messageClass.getName(), new BaseImMessageAdapter.AdapterEx(adapter, uniqueIdCallback));
	}

	/**
	 * 合并序列化/反序列化器。
	 */
	public static void mergeAdapters(HashMap<String, BaseImMessageAdapter.AdapterEx> destMap, Map<String, BaseImMessageAdapter.AdapterEx> sourceMap) {
		if (destMap == null) {
			return;
		}

		if (sourceMap == null || sourceMap.isEmpty()) {
			return;
		}

		// Entries in sourceMap overwrite those with the same key in destMap. A null destMap, or a
		// null or empty source, leaves everything unchanged.
		Set<String> keySet = ((Map<String, BaseImMessageAdapter.AdapterEx>) sourceMap).keySet();
		for (String key : keySet) {
			destMap.put(key, sourceMap.get(key));
		}
	}

	/**
	 * As a connection's decoder: takes the services' adapters, keyed by proto name.
	 */
	public void setAdapters(Map<String, BaseImMessageAdapter.AdapterEx> adapters) {
		if (adapters == null) {
			return;
		}
		for (Map.Entry<String, BaseImMessageAdapter.AdapterEx> entry : adapters.entrySet()) {
			// Null keys or values are skipped, so a null value never replaces an adapter already
			// stored under that key.
			if (entry.getKey() != null && entry.getValue() != null) {
				mAdapterMap.put(entry.getKey(), entry.getValue());
			}
		}
	}
}
