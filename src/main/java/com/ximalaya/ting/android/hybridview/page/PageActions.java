package com.ximalaya.ting.android.hybridview.page;

import com.ximalaya.ting.android.hybridview.plugin.JsService;

public class PageActions extends JsService {
    public PageActions() {
        register("startPage", StartPageAction.class);
        register("startPageForResult", StartPageForResultAction.class);
        register("getPageData", GetPageDataAction.class);
        register("postMessage", PostMessageAction.class);
    }
}
