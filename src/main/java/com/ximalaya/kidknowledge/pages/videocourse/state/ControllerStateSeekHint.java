/*
 * Holds a seek position and builds a hint overlay, hiding the error view before the parent builds
 * the overlay. Home seeks the host to the stored position and is consumed. Every other key is
 * reported as unhandled without consulting the parent. The state blocks, can be dismissed and
 * turns off auto-hide.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerHost;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;

/**
 * title：拖拽视频状态
 */
public class ControllerStateSeekHint extends HintControllerState {

  /**
   * Position in milliseconds, as it is passed to seekToMs.
   */
  private int seekPosition;

  ControllerStateSeekHint(ControllerHost controller, int seekElapsed) {
    super(controller);
    this.seekPosition = seekElapsed;
  }

  @Override
  public void buildOverlay(ControllerViews views, FrameLayout overlay) {
    if (views.errorView != null) {
      views.errorView.setVisibility(View.INVISIBLE);
    }
    super.buildOverlay(views, overlay);
  }

  @Override
  public boolean onKeyDown(int keyCode, @NonNull ControllerHost controller) {
    if (keyCode == KeyEvent.KEYCODE_HOME) {
      controller.seekToMs(seekPosition);
      return true;
    } else {
      // Unlike the progress state, other keys are not passed to super.onKeyDown.
      return false;
    }
  }

  @Override
  public boolean isBlocking() {
    return true;
  }

  @Override
  public boolean allowsAutoHide() {
    return false;
  }

  @Override
  public boolean isDismissible() {
    return true;
  }
}
