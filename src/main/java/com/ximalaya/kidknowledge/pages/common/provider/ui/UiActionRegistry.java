/*
 * Maps the method names that pages call to the UI command classes that handle them. The names are
 * registered once, in the constructor; for example, a page's "toast" call runs ShowToastAction.
 */
package com.ximalaya.kidknowledge.pages.common.provider.ui;

import com.ximalaya.ting.android.hybridview.plugin.AuthorizedJsService;

public class UiActionRegistry extends AuthorizedJsService {

    public UiActionRegistry() {
        registerCommandClass("toast", ShowToastAction.class);
        registerCommandClass("hideToast", HideToastAction.class);
        registerCommandClass("showLoading", ShowLoadingAction.class);
        registerCommandClass("hideLoading", HideLoadingAction.class);
        registerCommandClass("showModal", ShowModalAction.class);
        registerCommandClass("setStatusBar", SetStatusBarAction.class);
    }
}
