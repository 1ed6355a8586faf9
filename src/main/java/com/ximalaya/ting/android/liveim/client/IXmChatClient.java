/*
 * Returns the client's service of the requested IClientService type.
 */
package com.ximalaya.ting.android.liveim.client;

import com.ximalaya.ting.android.liveim.base.IClientService;

public interface IXmChatClient {
    <T extends IClientService> T getService(Class<T> serviceClass);
}
