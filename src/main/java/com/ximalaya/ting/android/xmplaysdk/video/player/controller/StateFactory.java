package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 控制器逻辑拦截
 */
public interface StateFactory {
    /**
     * Builds controller layers of several kinds: layer, overlay, toolbar, menu, dialog, panel and
     * footer. Variants add a mode, sizes, a listener or a target URL. Every method is annotated to
     * return a layer.
     */
    @NonNull
    ControllerLayer createLayer(IControllerStateContext controllerContext);

    @NonNull
    ControllerLayer createLayerWithMode(IControllerStateContext controllerContext, int mode);

    @NonNull
    ControllerLayer createLayerWithSizes(IControllerStateContext controllerContext, Context context, long[] position);

    @NonNull
    ControllerLayer createLayerFromSource(IControllerStateContext controllerContext, ControllerListener callback);


    @NonNull
    ControllerLayer createLayerFromUrl(IControllerStateContext controllerContext, String targetUrl);

    @NonNull
    ControllerLayer createOverlay(IControllerStateContext controllerContext);
    @NonNull
    ControllerLayer createOverlayWithMode(IControllerStateContext controllerContext, int mode);

    @NonNull
    ControllerLayer createOverlayFromSource(IControllerStateContext controllerContext, ControllerListener callback);


    @NonNull
    ControllerLayer createOverlayFromUrl(IControllerStateContext controllerContext, String targetUrl);

    @NonNull
    ControllerLayer createToolbar(IControllerStateContext controllerContext);

    @NonNull
    ControllerLayer createToolbarFromUrl(IControllerStateContext controllerContext, String targetUrl);

    @NonNull
    ControllerLayer createMenu(IControllerStateContext controllerContext);

    @NonNull
    ControllerLayer createMenuFromUrl(IControllerStateContext controllerContext, String targetUrl);

    @NonNull
    ControllerLayer createDialog(IControllerStateContext controllerContext);

    @NonNull
    ControllerLayer createDialogFromUrl(IControllerStateContext controllerContext, String targetUrl);

    @NonNull
    ControllerLayer createPanel(IControllerStateContext controllerContext);


    @NonNull
    ControllerLayer createFooter(IControllerStateContext controllerContext);
}
