package com.ximalaya.ting.android.liveim.chatroom.entity.chat;

/**
 * Plain holder; fields left unset keep the Java default of 0.
 */
public class HistoryMsgQueryParams {
	public int count; // 查询条数
	public long startTime; // 查询起始时间
	public long endTime; // 查询的结束时间
	public long uniqueId; // 查询的uniqueId
	public long msgId; // 查询的消息id
	public int groupType; // 房间加群类型
}
