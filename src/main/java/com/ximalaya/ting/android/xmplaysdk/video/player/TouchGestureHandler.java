/*
 * Turns touches on the video controller into brightness, volume and seek changes, plus single-tap
 * and double-tap actions. handleTouch is the entry point. It hands each event to a GestureDetector
 * first, which drives onSingleTapConfirmed and onDoubleTap, and then tracks the press itself. The
 * first move far enough from the press locks gestureMode by direction and screen half, opens the
 * matching dialog and resets the anchor. Later moves go to adjustBrightness, adjustVolume or
 * seekByDistance. ACTION_UP commits a seek unless it was blocked, and reset returns everything to
 * idle.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.app.Activity;
import android.media.AudioManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.xmplaysdk.video.dialog.BrightnessDialog;
import com.ximalaya.ting.android.xmplaysdk.video.dialog.VideoProgressDialog;
import com.ximalaya.ting.android.xmplaysdk.video.dialog.VideoVolumeDialog;
import com.ximalaya.ting.android.xmplaysdk.video.util.UnitUtils;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;

import android.content.Context;

/**
 * 视频触摸事件处理，处理亮度、声音、进度条的逻辑
 */
public class TouchGestureHandler extends GestureDetector.SimpleOnGestureListener {

    /**
     * gestureMode holds one of these four values. Any mode other than idle stays fixed until
     * reset.
     */
    private final int modeIdle = 0;
    private final int modeBrightness = 1;
    private final int modeVolume = 2;
    private final int modeSeek = 3;

    /**
     * seekThreshold is the travel from the press needed before a mode is chosen. moveThreshold is
     * the per-move change below which an event is ignored.
     */
    private final int seekThreshold;
    private final int moveThreshold;
    private final Context context;
    private final Window window;
    @NonNull
    private final VideoController videoController;
    private BrightnessDialog brightnessView;
    private VideoVolumeDialog volumeView;
    @Nullable
    private VideoProgressDialog seekView;

    // 最大音量
    private int maxVolume = -1;
    //初始亮度
    private float initialBrightness = -1;
    //初始音量
    private int initialVolume = -1;
    //初始进度
    private int seekStartPosition = -1;
    //当前的进度
    private int seekPosition = -1;
    // 当前触摸处理模式
    private int gestureMode = modeIdle;
    // 按下的x和y坐标
    private float downX, downY;
    //上一次触摸点的x和y坐标
    private float lastX, lastY;
    private AudioManager audioManager;
    private GestureDetector gestureDetector = new GestureDetector(this);
    /**
     * Set by seekByDistance when a forward drag is refused, and read on ACTION_UP to show a toast
     * instead of seeking. Cleared again on every press.
     */
    boolean firstPlayBlocked = false;
    private boolean gestureEnabled = true;

    public TouchGestureHandler(@NonNull VideoController videoController) {
        this.videoController = videoController;
        context = videoController.getContext();
        // The controller's context must be an Activity; any other context throws
        // ClassCastException here.
        Activity activity = (Activity) context;
        window = activity.getWindow();

        seekThreshold = UnitUtils.dpToPx(context, 20);
        moveThreshold = UnitUtils.dpToPx(context, 0.5f);
    }

    public boolean handleTouch(MotionEvent evt) {
        //没有播放流
        if (!videoController.hasDuration()) {
            return false;
        }
        // 捕捉双击事件
        if (gestureDetector.onTouchEvent(evt)) {
            return true;
        }

        switch (evt.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstPlayBlocked = false;
                downX = evt.getX();
                downY = evt.getY();
                lastX = downX;
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                //视为静止
                float moveDistanceX = evt.getX() - lastX;
                float moveDistanceY = evt.getY() - lastY;

                // While the mode is idle, lastX and lastY are not updated, so both checks measure
                // total travel from the press point.
                if (Math.abs(moveDistanceX) < moveThreshold && Math.abs(moveDistanceY) < moveThreshold)
                    break;

                if (gestureMode == modeIdle) {
                    // 处于idle模式，移动距离小于定义的阈值则不做处理
                    if (Math.abs(moveDistanceX) < seekThreshold && Math.abs(moveDistanceY) < seekThreshold)
                        break;

                    //x轴移动距离大于y轴的距离距离,视为调整进度
                    if (Math.abs(moveDistanceX) > Math.abs(moveDistanceY)) {
                        gestureMode = modeSeek;
                        seekStartPosition = videoController.getCurrentPosition();
                        seekPosition = seekStartPosition;
                        videoController.setDragging(true);
                        // The dialog is built once and reused. Its progress bar is visible only
                        // while gestures are disabled.
                        if (seekView == null) {
                            seekView = new VideoProgressDialog(context, seekStartPosition, videoController.getDuration());
                            seekView.setProgressBarVisible(!gestureEnabled);
                        }
                        // The total is refreshed on each seek gesture because the duration may
                        // differ from when the dialog was built.
                        seekView.setTotal(videoController.getDuration());
                        seekView.showCentered(videoController);
                        //左侧调节亮度
                    } else if (downX < videoController.getWidth() / 2) {
                        gestureMode = modeBrightness;
                        // A window that follows the system brightness reports a negative value.
                        // adjustBrightness turns any value of 0 or less into 0.5.
                        initialBrightness = window.getAttributes().screenBrightness;
                        // 弹出亮度dialog
                        if (brightnessView == null) {
                            brightnessView = new BrightnessDialog(context, initialBrightness);
                        }
                        brightnessView.showCentered(videoController);
                        //右侧调节声音
                    } else {
                        gestureMode = modeVolume;
                        if (audioManager == null)
                            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        // The maximum is read once and kept across gestures, since reset does not
                        // clear it.
                        if (maxVolume == -1)
                            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // 获取系统当前媒体音量
                        initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        if (volumeView == null) {
                            volumeView = new VideoVolumeDialog(context, maxVolume, initialVolume);
                        }
                        volumeView.showCentered(videoController);
                    }
                    //移动到对应的位置处理完毕,初始化啊参数
                    downX = evt.getX();
                    downY = evt.getY();
                    break;
                }
                // From here on, the adjustments use the total distance from the anchor, while
                // lastX and lastY only feed the jitter check.
                float totalDistanceX = evt.getX() - downX;
                float totalDistanceY = evt.getY() - downY;
                switch (gestureMode) {
                    case modeBrightness:
                        adjustBrightness(totalDistanceY);
                        break;
                    case modeVolume:
                        adjustVolume(totalDistanceY);
                        break;
                    case modeSeek:
                        seekByDistance(totalDistanceX);
                        break;
                }
                lastX = evt.getX();
                lastY = evt.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Only a seek gesture commits anything on release. Brightness and volume were
                // applied live during the moves.
                if (gestureMode == modeSeek) {
                    if (firstPlayBlocked) {
                        Toast.makeText(videoController.getContext(), "首次播放不能快进", Toast.LENGTH_SHORT).show();
                    } else {
                        videoController.seekToMs(seekPosition);
                    }
                    videoController.scheduleHide();
                    videoController.setDragging(false);
                }
                // Every release, in any mode, clears the gesture state and dismisses the dialogs.
                reset();
        }
        return true;
    }

    /**
     * Dragging up by half the view height raises brightness by 1.0. For example, with a start of
     * 0.5, a height of 600 and a drag of -150, the result is 0.5 + 150/600*2 = 1.0. The window
     * value is clamped to 0.01..1, but the dialog receives the unclamped value.
     */
    private void adjustBrightness(float moveDistance) {
        if (initialBrightness <= 0) {
            initialBrightness = 0.5f;
        } else if (initialBrightness < 0.01f) {
            initialBrightness = 0.01f;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        float startPercent = initialBrightness + -moveDistance / videoController.getHeight() * 2;
        attributes.screenBrightness = startPercent;
        if (attributes.screenBrightness > 1.0f) {
            attributes.screenBrightness = 1.0f;
        } else if (attributes.screenBrightness < 0.01f) {
            attributes.screenBrightness = 0.01f;
        }
        window.setAttributes(attributes);
        this.brightnessView.setBrightness(startPercent);
    }

    private void adjustVolume(float moveDistance) {
        // The value is truncated before doubling, so the volume moves in even steps. For example,
        // with a maximum of 15, a height of 600 and a drag of -100, 2.5 truncates to 2 and the
        // delta is 4. The sum is passed on without clamping, and the flag 0 is sent to
        // setStreamVolume.
        int delta = (int) (maxVolume * -moveDistance / videoController.getHeight()) * 2;
        int newVolume = initialVolume + delta;
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        // The dialog may use its own scale, so the start volume is mapped to it with integer
        // division. For example, with a dialog maximum of 100, a system maximum of 15 and a start
        // of 6, the point is 40.
        int volumeDelta =  (int) (volumeView.getMaxVolume() * -moveDistance / videoController.getHeight()) * 2;
        int volumePonitDelta = initialVolume * volumeView.getMaxVolume()/ maxVolume;
        volumeView.setVolume(volumePonitDelta + volumeDelta);
    }

    /**
     * The result of UnitUtils.distanceToSeekRatio is scaled by 500 and truncated to milliseconds,
     * then added to the position captured when the gesture began.
     */
    private void seekByDistance(float moveDistance) {
        int delta = (int) (1000 * UnitUtils.distanceToSeekRatio(context, moveDistance) * 0.5f);
        seekPosition = seekStartPosition + delta;
        firstPlayBlocked = false;
        // For cached playback, a forward drag past maxPlayedSeconds is refused. For example,
        // starting at 30000 ms with maxPlayedSeconds 40, a delta of 15000 gives 45 > 40, so the
        // position stays at 30000 and the flag is set.
        if (videoController.fromCache && delta > 0 && (seekPosition / 1000) > videoController.maxPlayedSeconds) {
            seekPosition = seekStartPosition;
            firstPlayBlocked = true;
        }
        // A backward drag that started beyond maxPlayedSeconds raises maxPlayedSeconds to the
        // start second.
        if (delta < 0 && (seekStartPosition / 1000) > videoController.maxPlayedSeconds) {
            videoController.maxPlayedSeconds = seekStartPosition / 1000;
        }
        videoController.setSeekPosition(seekPosition);
        if (seekView != null) {
            seekView.updateProgress(seekPosition);
            // With gestures enabled the controls are scheduled to hide. Otherwise hiding is
            // cancelled while the drag goes on.
            if (gestureEnabled) {
                videoController.scheduleHide();
            } else {
                videoController.cancelHide();
            }
        }
    }

    /**
     * A confirmed single tap is not followed by a second tap, so it never competes with
     * onDoubleTap.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        videoController.onTouchHint(e);
        return true;
    }

    /**
     * Toggles playback. When playing, it pauses and shows the controls; otherwise it starts
     * playback.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        //如果处于播放状态,双击暂停,并且显示控制层
        if (videoController.isPlayingSafely()) {
            videoController.pause2(true);
            videoController.show();
        } else {
            videoController.startPlayback();
        }
        return true;
    }

    /**
     * Clears the per-gesture values to -1 and idle, dismisses any dialog that exists and schedules
     * the controls to hide. The cached audio manager and maximum volume are kept.
     */
    public void reset() {
        gestureMode = modeIdle;
        initialBrightness = -1;
        initialVolume = -1;
        seekStartPosition = -1;
        seekPosition = -1;
        if (brightnessView != null)
            brightnessView.dismiss();
        if (volumeView != null)
            volumeView.dismiss();
        if (seekView != null)
            seekView.dismiss();
        videoController.scheduleHide();
    }

    /**
     * When no seek dialog exists yet, the flag is applied once the dialog is created. The flag
     * also decides between hiding and keeping the controls during a seek.
     */
    public void setGestureEnabled(boolean gestureEnabled) {
        this.gestureEnabled = gestureEnabled;
        if (seekView == null) return;
        seekView.setProgressBarVisible(!gestureEnabled);
    }
}
