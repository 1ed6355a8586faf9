/*
 * Maps the command names sign and encrypt to the classes that handle each call.
 */
package com.ximalaya.ting.android.hybridview.crypto;

import com.ximalaya.ting.android.hybridview.plugin.JsService;

public class CryptoActions extends JsService {
    public CryptoActions() {
        registerCommandClass("sign", SignAction.class);
        registerCommandClass("encrypt", EncryptAction.class);
    }
}
