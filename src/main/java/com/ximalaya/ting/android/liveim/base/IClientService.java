package com.ximalaya.ting.android.liveim.base;

/**
 * A service handed out by XmLiveChatClient.getService; built through a constructor taking a Context.
 */
public interface IClientService {
}
