package com.ximalaya.ting.android.liveim.lib.listener;

public interface ChatMessageFilter {
    /** Prefix of the message names this observer wants; empty or null for all. */
    String getMessageNameFilter();
}
