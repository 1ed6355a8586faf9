/*
 * Turns media-button broadcasts from wired or remote controls into commands on the running
 * XmPlayerService. Play/pause and headset-hook presses are counted in static flags across
 * broadcasts, with a 400 ms Timer restarted on each press; when it fires, the TimerTask reads the
 * count, asks a Handler to play next for a double press, and clears the flags. Other media keys
 * map straight to stop, play, pause, previous or next.
 */
package com.ximalaya.ting.android.opensdk.player.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class WireControlReceiver extends BroadcastReceiver {

    private final static String TAG = WireControlReceiver.class.getSimpleName();
    /**
     * Used as the Message what value that the Handler checks before calling playNext.
     */
    private final static int CLICK_TWO_TIMES = 3000 + 1;

    /**
     * These are static because each broadcast may reach a new receiver instance, so the press
     * count must outlive one onReceive; the TimerTask resets all three.
     */
    private static boolean firstTime = false;
    private static boolean secondTime = false;
    private static boolean thirdTime = false;
    private static Timer timer = null;
    private static TimerTask task = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no player service there is nothing to control, so the broadcast is left untouched.
        XmPlayerService service = XmPlayerService.getPlayerSrvice();
        if (service == null) {
            return;
        }

        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }

        // Bound to the looper of the thread running onReceive, so playNext runs there rather than
        // on the Timer's own thread.
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == CLICK_TWO_TIMES) {
                    super.handleMessage(msg);
                    service.playNext();
                }
            }
        };

        // Created on every broadcast, but it only runs if it is the one last scheduled, 400 ms
        // after the latest counted press.
        task = new TimerTask() {
            @Override
            public void run() {
                if (thirdTime) {
                    Logger.d(TAG, "按键3次");
                } else if (secondTime) {
                    Logger.d(TAG, "按键2次");
                    mHandler.sendEmptyMessage(CLICK_TWO_TIMES);
                } else if (firstTime) {
                    Logger.d(TAG, "按键一次");
                }
                firstTime = false;
                secondTime = false;
                thirdTime = false;
                timer = null;
            }
        };

        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }

        int action = event.getAction();
        // Only key-up is handled, so each physical press counts once rather than twice.
        if (action != KeyEvent.ACTION_UP) {
            return;
        }

        int keyCode = event.getKeyCode();
        // For example, down at 1000 ms and up at 3500 ms gives 2500, which counts as a long press,
        // so previous and next do nothing.
        boolean isLongPress = (event.getEventTime() - event.getDownTime()) > 2000;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_STOP:
                service.pausePlay();
                break;
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // single press toggles playback, double press plays next, triple press plays previous
                if (!firstTime) {
                    firstTime = true;
                    if (service.isPlaying()) {
                        service.pausePlay();
                    } else {
                        service.startPlay();
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    timer = new Timer();
                    timer.schedule(task, 400);
                } else {
                    // Trace: first press at 0 ms toggles playback and schedules at 400; second at
                    // 250 cancels it, reschedules at 650, and sets secondTime, so the task sends
                    // the double-press message.
                    if (!secondTime) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        timer = new Timer();
                        timer.schedule(task, 400);
                        secondTime = true;
                    } else {
                        // A fourth press inside the window matches no branch, so it neither
                        // reschedules nor acts.
                        if (!thirdTime) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            timer = new Timer();
                            timer.schedule(task, 400);
                            thirdTime = true;
                            service.playPre();
                        }
                    }
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                if (isLongPress) {
                    break;
                }
                service.playPre();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                if (isLongPress) {
                    break;
                }
                service.playNext();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                service.startPlay();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                service.pausePlay();
                break;
            default:
                break;
        }
        // An ordered broadcast is aborted so lower-priority receivers do not handle the same key;
        // any exception from this is ignored.
        try {
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        } catch (Exception e) {
        }
    }
}
