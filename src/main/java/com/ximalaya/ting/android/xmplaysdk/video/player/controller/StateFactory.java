/*
 * Builds each ControllerLayer the controller can show, one method per state, always from an
 * IControllerStateContext. Some methods also take the data the state displays: a position, a
 * Context with sizes, a hint, a mode name, or a ControllerListener for the purchase and preview
 * states. An implementation is installed through PlayerControl.setStateFactory.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * 控制器逻辑拦截
 */
public interface StateFactory {
    /**
     * Builds one controller state per method. Some take the position, sizes, listener, hint or
     * mode name the state shows or reports to. Every method is annotated to return a layer.
     */
    @NonNull
    ControllerLayer createPlayingState(IControllerStateContext controllerContext);

    @NonNull
    ControllerLayer createLastPositionState(IControllerStateContext controllerContext, int position);

    @NonNull
    ControllerLayer createMobileDataState(IControllerStateContext controllerContext, Context context, long[] sizes);

    @NonNull
    ControllerLayer createPurchaseState(IControllerStateContext controllerContext, ControllerListener callback);


    @NonNull
    ControllerLayer createNextHintState(IControllerStateContext controllerContext, String hint);

    @NonNull
    ControllerLayer createErrorState(IControllerStateContext controllerContext);
    @NonNull
    ControllerLayer createSeekHintState(IControllerStateContext controllerContext, int position);

    @NonNull
    ControllerLayer createPreviewState(IControllerStateContext controllerContext, ControllerListener callback);


    /**
     * Four methods take a mode name: switch mode, mode switching, mode change and mode switched.
     * Each builds a separate layer.
     */
    @NonNull
    ControllerLayer createSwitchModeState(IControllerStateContext controllerContext, String mode);

    @NonNull
    ControllerLayer createNetworkErrorState(IControllerStateContext controllerContext);

    @NonNull
    ControllerLayer createModeSwitchingState(IControllerStateContext controllerContext, String mode);

    @NonNull
    ControllerLayer createNormalState(IControllerStateContext controllerContext);

    @NonNull
    ControllerLayer createModeChangeState(IControllerStateContext controllerContext, String mode);

    @NonNull
    ControllerLayer createRestartState(IControllerStateContext controllerContext);

    @NonNull
    ControllerLayer createModeSwitchedState(IControllerStateContext controllerContext, String mode);

    @NonNull
    ControllerLayer createSmoothResolutionState(IControllerStateContext controllerContext);


    @NonNull
    ControllerLayer createCompletedState(IControllerStateContext controllerContext);
}
