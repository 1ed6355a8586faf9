/*
 * A ChatMessageObserver under another name; it adds no methods.
 */
package com.ximalaya.ting.android.liveim.lib.listener;

public interface NewProtoMessageListener extends ChatMessageObserver {
}
