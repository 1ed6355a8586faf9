package com.ximalaya.ting.android.liveim.entity;

/**
 * A message sent by a user of the room.
 */
public interface IUserMessage {
    long getSenderUid();
}
