package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerLayer;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerListener;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.StateFactory;

public class ControllerStateFactory implements StateFactory {
    @NonNull
    @Override
    public ControllerLayer createLayer(IControllerStateContext controllerContext) {
        // The plain layer slot is the playing state.
        return new ControllerStatePlaying(controllerContext);
    }

    @NonNull
    @Override
    public ControllerLayer createLayerFromSource(IControllerStateContext controllerContext, ControllerListener controllerListener) {
        // The listener goes only to the buy-album state. The other listener slot,
        // createOverlayFromSource, passes it to ControllerStatePreview.
        return new BuyAlbumControllerState(controllerContext, controllerListener);
    }

    @NonNull
    @Override
    public ControllerLayer createOverlay(IControllerStateContext controllerContext) {
        return new ErrorControllerState(controllerContext);
    }

    @NonNull
    @Override
    public ControllerLayer createToolbar(IControllerStateContext controllerContext) {
        return new ControllerStateNetworkError(controllerContext);
    }

    @NonNull
    @Override
    public ControllerLayer createMenu(IControllerStateContext controllerContext) {
        return new ControllerStateNormal(controllerContext);
    }

    @NonNull
    @Override
    public ControllerLayer createDialog(IControllerStateContext controllerContext) {
        return new ControllerStateRestart(controllerContext);

    }

    @NonNull
    @Override
    public ControllerLayer createLayerFromUrl(IControllerStateContext controllerContext, String s) {
        // The string is handed on unchanged. ControllerStateNextHint shortens it itself.
        return new ControllerStateNextHint(controllerContext,s);
    }

    @NonNull
    @Override
    public ControllerLayer createOverlayFromUrl(IControllerStateContext controllerContext, String s) {
        return new ControllerStateSwitchMode(controllerContext,s);
    }

    @NonNull
    @Override
    public ControllerLayer createLayerWithMode(IControllerStateContext controllerContext, int i) {
        // The int is passed through as is. This factory does not check its range.
        return new ControllerStateProgress(controllerContext,i);
    }

    @NonNull
    @Override
    public ControllerLayer createOverlayWithMode(IControllerStateContext controllerContext, int i) {
        return new ControllerStateSeekHint(controllerContext,i);
    }

    @NonNull
    @Override
    public ControllerLayer createPanel(IControllerStateContext controllerContext) {
        return new ControllerStateSmoothResolution(controllerContext);

    }

    @NonNull
    @Override
    public ControllerLayer createFooter(IControllerStateContext controllerContext) {
        return new ControllerStateCompleted(controllerContext);
    }

    @NonNull
    @Override
    public ControllerLayer createLayerWithSizes(IControllerStateContext controllerContext, Context context, long[] longs) {
        // The Android Context and the long array are passed through without copying or checking.
        return new ControllerStateMobileData(controllerContext,context, longs);
    }

    @NonNull
    @Override
    public ControllerLayer createOverlayFromSource(IControllerStateContext controllerContext, ControllerListener controllerListener) {
        return new ControllerStatePreview(controllerContext,controllerListener);
    }

    @NonNull
    @Override
    public ControllerLayer createToolbarFromUrl(IControllerStateContext controllerContext, String s) {
        return new ModeSwitchingState(controllerContext,s);
    }

    @NonNull
    @Override
    public ControllerLayer createMenuFromUrl(IControllerStateContext controllerContext, String s) {
        return new ModeChangeState(controllerContext,s);
    }

    @NonNull
    @Override
    public ControllerLayer createDialogFromUrl(IControllerStateContext controllerContext, String s) {
        return new ControllerStateModeSwitched(controllerContext,s);
    }

}
