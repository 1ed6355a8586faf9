/*
 * Source-only annotation holding integer priority levels, rising from low (1) to max (100).
 */
package com.ximalaya.ting.android.liveim.chatroom.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MessagePriority {
	int PRIORITY_LOW = 1;
	int PRIORITY_NORMAL = 2;
	int PRIORITY_HIGH = 3;
	int PRIORITY_URGENT = 4;
	int PRIORITY_MAX = 100;
}
