/*
 * Maps the four page command names to their handlers: opening a page, opening one for a result,
 * reading the loaded URL's query parameters, and loading a URL sent as data.
 */
package com.ximalaya.ting.android.hybridview.page;

import com.ximalaya.ting.android.hybridview.plugin.JsService;

public class PageActions extends JsService {
    public PageActions() {
        registerCommandClass("startPage", StartPageAction.class);
        registerCommandClass("startPageForResult", StartPageForResultAction.class);
        registerCommandClass("getPageData", GetPageDataAction.class);
        registerCommandClass("postMessage", PostMessageAction.class);
    }
}
