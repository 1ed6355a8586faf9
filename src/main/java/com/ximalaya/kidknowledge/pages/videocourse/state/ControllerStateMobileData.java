/*
 * Describes the mobile-data warning state of the video controller. It blocks playback, hides the
 * controls, shows a fixed warning message and offers one or two buttons whose labels carry sizes
 * from fileSizes. Either button click first grants mobile-network use on both the controller host
 * and the player, then restarts playback and seeks. The two handlers differ only in the value they
 * pass to seekTo.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerHost;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerControl;

import java.util.Locale;

/**
 * 继续播放将使用您的手机流量
 */
public class ControllerStateMobileData extends BaseTemplateControllerState {

  @NonNull
  private Context context;

  /**
   * Sizes in bytes. Entry 0 labels the first button and entry 1 the second. A null or empty array
   * leaves the first label empty, and fewer than two entries hides the second button.
   */
  private long[] fileSizes;

  public ControllerStateMobileData(ControllerHost controller, @NonNull Context context, long[] fileSizes) {
    super(controller);
    this.context = context;
    this.fileSizes = fileSizes;
  }

  @Override
  void onPurchaseClicked(PlayerControl player) {
    // Permission is set on the controller and on the player before the restart, so the restarted
    // playback runs with mobile data allowed.
    controller.setAllowUseMobileNetwork(true);
    player.setAllowUseMobileNetwork(true);
    player.restartPlayback();
    player.seekTo(0);
  }

  @Override
  void onSecondaryClicked(PlayerControl player) {
    controller.setAllowUseMobileNetwork(true);
    player.setAllowUseMobileNetwork(true);
    player.restartPlayback();
    player.seekTo(1);
  }

  private String formatLastSize() {
    if (fileSizes == null || fileSizes.length < 1) {
      return "";
    }
    // Uses the final entry, so {1000, 5242880} gives "5MB".
    long size = fileSizes[fileSizes.length - 1];
    return formatSize(size);
  }

  @Override
  String getButtonText() {
    if (fileSizes == null || fileSizes.length < 1) {
      return "";
    }
    String size = formatSize(fileSizes[0]);
    return String.format(Locale.US, "%s观看(标清)", size);
  }

  @Override
  String getSecondaryButtonText() {
    if (fileSizes == null || fileSizes.length < 2) {
      return "";
    }
    String size = formatSize(fileSizes[1]);
    return String.format(Locale.US, "%s观看(高清)", size);
  }

  /**
   * Picks the largest unit the value reaches and truncates with integer division: 1536 gives "1KB"
   * and 5_500_000 gives "5MB". Negative values fall into the byte branch.
   */
  private String formatSize(long fileSize) {
    if (fileSize < 1024) {
      return fileSize + "B";
    } else if (fileSize < 1024 * 1024) {
      return fileSize / 1024 + "KB";
    } else if (fileSize < 1024 * 1024 * 1024) {
      return fileSize / 1024 / 1024 + "MB";
    } else {
      return fileSize / 1024 / 1024 / 1024 + "GB";
    }
  }

  @Override
  boolean hasSecondaryButton() {
    return fileSizes != null && fileSizes.length > 1;
  }

  @Override
  public boolean allowsPlayback() {
    return false;
  }

  @Override
  public boolean showsControls() {
    return false;
  }

  @Override
  String getMessageText() {
    return "继续播放将使用您的手机流量";
  }
}
