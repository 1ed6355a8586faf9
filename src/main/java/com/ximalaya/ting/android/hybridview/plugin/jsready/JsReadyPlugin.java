/*
 * Registers JsReadyHandler under the command name "jsReady" on a JsService rather than an
 * AuthorizedJsService.
 */
package com.ximalaya.ting.android.hybridview.plugin.jsready;

import com.ximalaya.ting.android.hybridview.plugin.JsService;

public class JsReadyPlugin extends JsService {

    public JsReadyPlugin() {
        super();
        registerCommandClass("jsReady", JsReadyHandler.class);
    }

}
