/*
 * Maps each StateFactory request to one ControllerLayer class from this package, and hands the
 * IControllerStateContext to every constructor. Some requests carry extra data that go straight
 * into the new layer: a hint text, a mode name, a playback position, a Context with a size array,
 * or a ControllerListener. Each call builds a fresh instance with new. The factory has no fields,
 * so it keeps nothing between calls and the caller owns the returned layer.
 */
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
    public ControllerLayer createPlayingState(IControllerStateContext controllerContext) {
        return new ControllerStatePlaying(controllerContext);
    }

    @NonNull
    @Override
    public ControllerLayer createPurchaseState(IControllerStateContext controllerContext, ControllerListener controllerListener) {
        // The listener goes only to the buy-album state. The other listener slot,
        // createPreviewState, passes it to ControllerStatePreview.
        return new BuyAlbumControllerState(controllerContext, controllerListener);
    }

    @NonNull
    @Override
    public ControllerLayer createErrorState(IControllerStateContext controllerContext) {
        return new ErrorControllerState(controllerContext);
    }

    @NonNull
    @Override
    public ControllerLayer createNetworkErrorState(IControllerStateContext controllerContext) {
        return new ControllerStateNetworkError(controllerContext);
    }

    @NonNull
    @Override
    public ControllerLayer createNormalState(IControllerStateContext controllerContext) {
        return new ControllerStateNormal(controllerContext);
    }

    /**
     * ControllerStateRestart builds its replay button lazily on first attach, so creating it here
     * adds nothing to the view tree yet.
     */
    @NonNull
    @Override
    public ControllerLayer createRestartState(IControllerStateContext controllerContext) {
        return new ControllerStateRestart(controllerContext);

    }

    /**
     * The hint is passed unchanged. ControllerStateNextHint shortens texts longer than 15
     * characters itself, so callers need not trim it.
     */
    @NonNull
    @Override
    public ControllerLayer createNextHintState(IControllerStateContext controllerContext, String hint) {
        return new ControllerStateNextHint(controllerContext,hint);
    }

    /**
     * Four requests take a mode string, and each goes to its own class. Switch-mode goes to
     * ControllerStateSwitchMode, mode-switching to ModeSwitchingState, mode-change to
     * ModeChangeState and mode-switched to ControllerStateModeSwitched, so swapping two of them
     * would show the wrong layer.
     */
    @NonNull
    @Override
    public ControllerLayer createSwitchModeState(IControllerStateContext controllerContext, String mode) {
        return new ControllerStateSwitchMode(controllerContext,mode);
    }

    /**
     * Last-position and seek-hint both carry an int position, but they go to different layers:
     * ControllerStateProgress here and ControllerStateSeekHint below.
     */
    @NonNull
    @Override
    public ControllerLayer createLastPositionState(IControllerStateContext controllerContext, int position) {
        return new ControllerStateProgress(controllerContext,position);
    }

    @NonNull
    @Override
    public ControllerLayer createSeekHintState(IControllerStateContext controllerContext, int position) {
        return new ControllerStateSeekHint(controllerContext,position);
    }

    /**
     * The completed and playing layers both ask the context for this state, through
     * switchToSmoothResolutionState, in answer to their own actions.
     */
    @NonNull
    @Override
    public ControllerLayer createSmoothResolutionState(IControllerStateContext controllerContext) {
        return new ControllerStateSmoothResolution(controllerContext);

    }

    /**
     * The completed layer answers action 3 with switchToSmoothResolutionState, which leads back to
     * createSmoothResolutionState in this factory.
     */
    @NonNull
    @Override
    public ControllerLayer createCompletedState(IControllerStateContext controllerContext) {
        return new ControllerStateCompleted(controllerContext);
    }

    /**
     * The Android Context and the sizes array go to ControllerStateMobileData as given. No null or
     * length check is done here.
     */
    @NonNull
    @Override
    public ControllerLayer createMobileDataState(IControllerStateContext controllerContext, Context context, long[] sizes) {
        return new ControllerStateMobileData(controllerContext,context, sizes);
    }

    /**
     * ControllerStatePreview's constructor has package access, so code outside this package builds
     * it through this method. The same holds for ControllerStateSwitchMode.
     */
    @NonNull
    @Override
    public ControllerLayer createPreviewState(IControllerStateContext controllerContext, ControllerListener controllerListener) {
        return new ControllerStatePreview(controllerContext,controllerListener);
    }

    @NonNull
    @Override
    public ControllerLayer createModeSwitchingState(IControllerStateContext controllerContext, String mode) {
        return new ModeSwitchingState(controllerContext,mode);
    }

    @NonNull
    @Override
    public ControllerLayer createModeChangeState(IControllerStateContext controllerContext, String mode) {
        return new ModeChangeState(controllerContext,mode);
    }

    @NonNull
    @Override
    public ControllerLayer createModeSwitchedState(IControllerStateContext controllerContext, String mode) {
        return new ControllerStateModeSwitched(controllerContext,mode);
    }

}
