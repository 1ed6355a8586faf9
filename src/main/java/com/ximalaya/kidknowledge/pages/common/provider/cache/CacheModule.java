/*
 * Registers the four cache commands with the JS service under the names scripts call, mapping each
 * name to the handler class that runs it.
 */
package com.ximalaya.kidknowledge.pages.common.provider.cache;

import com.ximalaya.ting.android.hybridview.plugin.AuthorizedJsService;

public class CacheModule extends AuthorizedJsService {

    public CacheModule() {
        registerCommandClass("setItem", SetItemHandler.class);
        registerCommandClass("getItem", GetItemHandler.class);
        registerCommandClass("removeItem", RemoveItemHandler.class);
        registerCommandClass("clear", ClearDomainHandler.class);
    }

}
