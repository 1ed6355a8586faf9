/*
 * Holds the full set of page commands exposed to page scripts. It registers the same seven
 * commands as BasicPageComponents plus onPagePause and onPageResume, which let a page hear about
 * the host's lifecycle. Each registration binds a command name to the PageCommand subclass that
 * handles it.
 */
package com.ximalaya.kidknowledge.pages.common.provider.page;

import com.ximalaya.kidknowledge.pages.common.provider.page.broadcast.RegisterReceiverAction;
import com.ximalaya.kidknowledge.pages.common.provider.page.broadcast.SendBroadcastAction;
import com.ximalaya.kidknowledge.pages.common.provider.page.broadcast.UnregisterReceiverAction;
import com.ximalaya.kidknowledge.pages.common.provider.page.clipboard.ClipboardCopyAction;
import com.ximalaya.kidknowledge.pages.common.provider.page.share.ShareAction2;
import com.ximalaya.ting.android.hybridview.plugin.AuthorizedJsService;

/**
 * hybridview暴露给前端的组件
 */

public class PageComponents extends AuthorizedJsService {

    public PageComponents() {
        this.registerCommandClass("share", ShareAction2.class);
        this.registerCommandClass("registerReceiver", RegisterReceiverAction.class);
        this.registerCommandClass("unRegisterReceiver", UnregisterReceiverAction.class);
        this.registerCommandClass("sendBroadcast", SendBroadcastAction.class);
        this.registerCommandClass("copyText", ClipboardCopyAction.class);
        this.registerCommandClass("pullToRefresh", PullToRefreshComponent.class);
        this.registerCommandClass("stopPullToRefresh", StopPullToRefreshComponent.class);
        // Each call to these two adds another lifecycle listener to the container, so calling one
        // twice gives two deliveries per matching event.
        this.registerCommandClass("onPagePause", PagePauseComponent.class);
        this.registerCommandClass("onPageResume", PageResumeComponent.class);

    }
}
