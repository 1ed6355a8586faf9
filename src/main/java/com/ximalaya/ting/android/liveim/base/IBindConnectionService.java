/*
 * Lets an implementer receive the IClientService it binds to.
 */
package com.ximalaya.ting.android.liveim.base;

public interface IBindConnectionService {
    void bindConnectionService(IClientService connectService);
}
