/*
 * Turns system audio-interruption signals into callbacks on a set of Listener objects. A broadcast
 * receiver handles headset, becoming-noisy, Bluetooth headset and clock-alarm broadcasts, and a
 * PhoneStateListener handles call-state changes. Both dispatchers read the same listeners set, so
 * every registered listener hears each event they report. start() attaches both and stop()
 * detaches both, and the registered flag turns repeated calls to either into no-ops.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.HashSet;

public class AudioEventMonitor {
    private Context context;
    private TelephonyManager telephonyManager;
    private HashSet<Listener> listeners = new HashSet<>();
    /**
     * True between start() and the next stop(); it keeps the receiver and phone listener from
     * being registered with the system twice.
     */
    private boolean registered = false;

    public AudioEventMonitor(Context context) {
        this.context = context;
        // The TelephonyManager is fetched once here, and start() and stop() use it to attach and
        // detach the same phoneListener.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public void start() {
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(ALARM_ALERT_ACTION);
        context.registerReceiver(receiver, filter);
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void stop() {
        if (!registered) {
            return;
        }
        registered = false;
        // unregisterReceiver can throw when the receiver is not registered with this context; the
        // exception is printed and swallowed so the phone listener below is still detached.
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // LISTEN_NONE removes phoneListener from call-state updates.
        telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Within this receiver, the becoming-noisy broadcast is the only path that reports a
            // removed headset, as onHeadsetChanged(false) to each listener.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
                for (Listener listener : listeners) {
                    listener.onHeadsetChanged(false);
                }
            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // The plug broadcast carries an int "state" extra; only the value 1 notifies
                // listeners, as onHeadsetChanged(true).
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        for (Listener listener : listeners) {
                            listener.onHeadsetChanged(true);
                        }
                    }
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothHeadset.HEADSET);
            } else if (ALARM_ALERT_ACTION.equals(action)) {
                for (Listener listener : listeners) {
                    listener.onAlarmAlert();
                }
            }
        }
    };

    /**
     * Ringing maps to onRinging and off-hook to onCallOffhook; the idle state produces no
     * callback.
     */
    private PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    for (Listener listener : listeners) {
                        listener.onRinging();
                    }
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    for (Listener listener : listeners) {
                        listener.onCallOffhook();
                    }

                case TelephonyManager.CALL_STATE_IDLE:
                    break;
            }
        }
    };

    /**
     * Listeners live in a HashSet, so adding the same instance twice registers it once and a
     * single remove drops it.
     */
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public interface Listener {

        void onRinging();

        void onHeadsetChanged(boolean pluged);

        void onCallOffhook();

        void onAlarmAlert();
    }

    /**
     * Broadcast action that start() adds to the filter; receiving it calls onAlarmAlert on each
     * listener.
     */
    public static final String ALARM_ALERT_ACTION = "com.android.deskclock.ALARM_ALERT";
    public static final String ALARM_SNOOZE_ACTION = "com.android.deskclock.ALARM_SNOOZE";
    public static final String ALARM_DISMISS_ACTION = "com.android.deskclock.ALARM_DISMISS";
    public static final String ALARM_DONE_ACTION = "com.android.deskclock.ALARM_DONE";
}
