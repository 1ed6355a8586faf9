package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.content.Context;

import androidx.annotation.ah;

/**
 * 控制器逻辑拦截
 */
public interface StateFactory {
    /**
     * Builds controller layers of several kinds: layer, overlay, toolbar, menu, dialog, panel and
     * footer. Variants add a mode, sizes, a listener or a target URL. Every method is annotated to
     * return a layer.
     */
    @ah
    ControllerLayer createLayer(ControllerContext controllerContext);

    @ah
    ControllerLayer createLayerWithMode(ControllerContext controllerContext, int mode);

    @ah
    ControllerLayer createLayerWithSizes(ControllerContext controllerContext, Context context, long[] position);

    @ah
    ControllerLayer createLayerFromSource(ControllerContext controllerContext, ControllerListener callback);


    @ah
    ControllerLayer createLayerFromUrl(ControllerContext controllerContext, String targetUrl);

    @ah
    ControllerLayer createOverlay(ControllerContext controllerContext);
    @ah
    ControllerLayer createOverlayWithMode(ControllerContext controllerContext, int mode);

    @ah
    ControllerLayer createOverlayFromSource(ControllerContext controllerContext, ControllerListener callback);


    @ah
    ControllerLayer createOverlayFromUrl(ControllerContext controllerContext, String targetUrl);

    @ah
    ControllerLayer createToolbar(ControllerContext controllerContext);

    @ah
    ControllerLayer createToolbarFromUrl(ControllerContext controllerContext, String targetUrl);

    @ah
    ControllerLayer createMenu(ControllerContext controllerContext);

    @ah
    ControllerLayer createMenuFromUrl(ControllerContext controllerContext, String targetUrl);

    @ah
    ControllerLayer createDialog(ControllerContext controllerContext);

    @ah
    ControllerLayer createDialogFromUrl(ControllerContext controllerContext, String targetUrl);

    @ah
    ControllerLayer createPanel(ControllerContext controllerContext);


    @ah
    ControllerLayer createFooter(ControllerContext controllerContext);
}
