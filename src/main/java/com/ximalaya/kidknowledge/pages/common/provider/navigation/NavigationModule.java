/*
 * Registers the setTitle and close navigation commands with the JS service, mapping each
 * script-facing name to its handler class.
 */
package com.ximalaya.kidknowledge.pages.common.provider.navigation;

import com.ximalaya.ting.android.hybridview.plugin.AuthorizedJsService;

public class NavigationModule extends AuthorizedJsService {

    public NavigationModule() {
        registerCommandClass("setTitle", SetTitleHandler.class);
        registerCommandClass("close", CloseFragmentHandler.class);
    }
}
