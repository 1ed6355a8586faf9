/*
 * Registers, under the names page scripts call, the command classes for sharing, registering and
 * unregistering broadcast receivers, sending broadcasts, copying text and controlling
 * pull-to-refresh. PageComponents registers the same seven names and adds page pause and resume
 * listeners, which this service leaves out.
 */
package com.ximalaya.kidknowledge.pages.common.provider.page;

import com.ximalaya.kidknowledge.pages.common.provider.page.broadcast.RegisterReceiverAction;
import com.ximalaya.kidknowledge.pages.common.provider.page.broadcast.SendBroadcastAction;
import com.ximalaya.kidknowledge.pages.common.provider.page.broadcast.UnregisterReceiverAction;
import com.ximalaya.kidknowledge.pages.common.provider.page.clipboard.ClipboardCopyAction;
import com.ximalaya.kidknowledge.pages.common.provider.page.share.ShareAction2;
import com.ximalaya.ting.android.hybridview.plugin.AuthorizedJsService;

public class BasicPageComponents extends AuthorizedJsService {

    public BasicPageComponents() {
        // Each name maps to a class rather than an instance. These names are the strings page
        // scripts use, so the casing of "unRegisterReceiver" must stay as written.
        this.registerCommandClass("share", ShareAction2.class);
        this.registerCommandClass("registerReceiver", RegisterReceiverAction.class);
        this.registerCommandClass("unRegisterReceiver", UnregisterReceiverAction.class);
        this.registerCommandClass("sendBroadcast", SendBroadcastAction.class);
        this.registerCommandClass("copyText", ClipboardCopyAction.class);
        // stopPullToRefresh answers with an error unless the swipe layout has refreshing enabled,
        // which pullToRefresh turns on.
        this.registerCommandClass("pullToRefresh", PullToRefreshComponent.class);
        this.registerCommandClass("stopPullToRefresh", StopPullToRefreshComponent.class);
    }

}
