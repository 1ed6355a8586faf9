/*
 * Builds a resume prompt overlay for a saved play position in milliseconds. It shows the error,
 * back and text views, writes the elapsed time into a hint, and turns the total-time text into an
 * underlined "continue" label. Clicking the back view hides it, starts playback and seeks to the
 * saved position, but only when the overlay is a VideoController. Pressing Back or Home also seeks
 * there. The state blocks, hides the controls and can be dismissed.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.graphics.Paint;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.util.AppUtils;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerHost;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ControllerStateProgress extends HintControllerState {

  /**
   * Saved position in milliseconds. It is divided by 1000 for display and passed unchanged to
   * seekToMs.
   */
  private int playPosition;

  public ControllerStateProgress(ControllerHost controller, int playPosition) {
    super(controller);
    this.playPosition = playPosition;
  }

  @Override
  public void buildOverlay(@NonNull ControllerViews views, @NonNull FrameLayout overlay) {
    // The error view is made visible here, before the parent builds the overlay, while the
    // seek-hint state hides it at this same point.
    if (views.errorView != null) {
      views.errorView.setVisibility(View.VISIBLE);
    }
    super.buildOverlay(views, overlay);

    if (views.backView != null) {
      views.backView.setVisibility(View.VISIBLE);
    }

    if (views.elapsedText != null) {
      // Integer division drops the leftover milliseconds, so 95_500 ms becomes 95 seconds before
      // AppUtils formats it.
      String hint = String.format(Locale.US, "视频已播放到%s，是否", AppUtils.formatDuration(playPosition / 1000, TimeUnit.SECONDS));
      views.elapsedText.setText(hint);
      views.elapsedText.setVisibility(View.VISIBLE);
    }

    if (views.totalText != null) {
      // OR-ing in the underline flag keeps any paint flags that are already set.
      views.totalText.getPaint().setFlags(views.totalText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
      views.totalText.setText("继续播放视频");
      // The resume listener is attached to backView, not to totalText, and it is only attached
      // when totalText exists.
      views.backView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Playback resumes only when the overlay is a VideoController; otherwise the click does
          // nothing.
          if (overlay instanceof VideoController) {
            views.backView.setVisibility(View.INVISIBLE);
            VideoController videoController = (VideoController) overlay;
            // The back view is hidden first so the prompt disappears. Playback is started before
            // the seek to the saved position.
            videoController.startPlayback();
            videoController.seekToMs(playPosition);
          }
        }
      });
      views.totalText.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, @NonNull ControllerHost controller) {
    // Back and Home are consumed after seeking the host to the saved position. Other keys go to
    // the parent.
    if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
      controller.seekToMs(playPosition);
      return true;
    } else {
      return super.onKeyDown(keyCode, controller);
    }
  }

  @Override
  public boolean isBlocking() {
    return true;
  }

  @Override
  public boolean showsControls() {
    return false;
  }

  @Override
  public boolean isDismissible() {
    return true;
  }
}
