/*
 * Collects call-state, wired-headset, audio-focus and, on Android Q and later,
 * recording-configuration events from the system and forwards each one to a single
 * IAudioFocusListener. The constructor does all registration at once: the call broadcasts, a
 * PhoneStateListener on up to three TelephonyManager instances, the headset-plug receiver and the
 * recording callback. release() undoes each registration and clears the listener first, so any
 * callback that still arrives forwards nothing. mHeadSetOn is seeded from AudioManager at
 * construction and then kept current by HeadsetPlugReceiver. Audio focus is held only after an
 * explicit requestAudioFocus() call.
 */
package com.ximalaya.ting.android.xmrecorder.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import com.ximalaya.ting.android.xmutil.LogUtil;

import java.util.List;

/**
 * 监听电话&有线耳机插拔Receiver
 */
public class PhoneEventReceiver {

    /**
     * Used for every registration and service lookup; unregistering must go through this same
     * context.
     */
    private final Context mContext;

    /**
     * May be null if the service lookup fails, so every use is guarded.
     */
    private final AudioManager mAudioManager;

    /**
     * Non-null only while the headset receiver is registered; unRegisterHeadsetPlugReceiver resets
     * it, so a second call does nothing.
     */
    private HeadsetPlugReceiver mHeadsetPlugReceiver = null;

    /**
     * Last known wired-headset state. It is set in the constructor, updated by HeadsetPlugReceiver
     * and returned by isHeadSetOn.
     */
    private boolean mHeadSetOn = false;

    /**
     * The only target for forwarded events; while it is null, all events are dropped.
     */
    private IAudioFocusListener mAudioFocusListener;

    /**
     * Looked up under the "phone1" and "phone2" service names; each stays null where the lookup
     * returns nothing.
     */
    private TelephonyManager telephonyManager1;
    private TelephonyManager telephonyManager2;

    private TelephonyManager telephonyManager;

    /**
     * Held as Object and cast back only inside the Q-and-later methods; it stays null on older
     * releases.
     */
    private Object mAudioRecordingCallback;

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so onReceive can fire right after registration
     * and overwrite the state read in the constructor.
     */
    private void registerHeadsetPlugReceiver() {
        mHeadsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        mContext.registerReceiver(mHeadsetPlugReceiver, localIntentFilter);
    }

    /**
     * Both the PhoneStateListener and this broadcast path call onCallStateChanged, so a listener
     * may see the same state more than once.
     */
    private void registerPhoneReceiver() {
        initTelephonyManager();

        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        localIntentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        mContext.registerReceiver(mBroadcastReceiverPhoneCall, localIntentFilter);
    }

    /**
     * An outgoing call is reported as CALL_STATE_RINGING. Any other action, including a null one,
     * re-reads the current call state from the system instead of reading intent extras.
     */
    private final BroadcastReceiver mBroadcastReceiverPhoneCall = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
                // 拨出去电话
                if (mAudioFocusListener != null) {
                    mAudioFocusListener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING);
                }
            } else {
                // 通话状态发生变化
                TelephonyManager telephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                if (mAudioFocusListener != null && telephonyManager != null) {
                    mAudioFocusListener.onCallStateChanged(telephonyManager.getCallState());
                }
            }
        }
    };


    /**
     * Takes effect only after requestAudioFocus registers it; release abandons it.
     */
    private final AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            if (mAudioFocusListener != null) {
                mAudioFocusListener.onAudioFocusChange(focusChange);
            }
        }
    };

    /**
     * The incoming number is ignored; only the state code is forwarded.
     */
    private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            if (mAudioFocusListener != null) {
                mAudioFocusListener.onCallStateChanged(state);
            }
        }
    };

    /**
     * Registers the same listener on the default manager and on the two named ones. Each named
     * lookup has its own try block, so a failure or an unexpected service type on one only prints
     * a stack trace and does not block the other.
     */
    private void initTelephonyManager() {
        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        try {
            telephonyManager1 = (TelephonyManager) mContext.getSystemService("phone1");
            if (telephonyManager1 != null) {
                telephonyManager1.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            telephonyManager2 = (TelephonyManager) mContext.getSystemService("phone2");
            if (telephonyManager2 != null) {
                telephonyManager2.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * LISTEN_NONE stops callbacks on each manager that was found. Failures on the named managers
     * are swallowed.
     */
    private void uninitTelephonyManager() {
        if (telephonyManager != null) {
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        try {
            if (telephonyManager1 != null) {
                telephonyManager1.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {

        }

        try {
            if (telephonyManager2 != null) {
                telephonyManager2.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Android's unregisterReceiver throws if the receiver is not registered, so release should run
     * at most once per instance.
     */
    private void unregisterPhoneReceiver() {
        uninitTelephonyManager();
        mContext.unregisterReceiver(mBroadcastReceiverPhoneCall);
    }

    private void unRegisterHeadsetPlugReceiver() {
        if (mHeadsetPlugReceiver != null) {
            mContext.unregisterReceiver(mHeadsetPlugReceiver);
            mHeadsetPlugReceiver = null;
        }
    }

    /**
     * A null handler makes the callback run on the main looper.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void registerAudioRecordingCallback() {
        mAudioRecordingCallback = new AudioManager.AudioRecordingCallback() {
            @Override
            public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                super.onRecordingConfigChanged(configs);
                if (mAudioFocusListener != null) {
                    mAudioFocusListener.onRecordingConfigChanged(configs);
                }
            }
        };

        mAudioManager.registerAudioRecordingCallback(
                ((AudioManager.AudioRecordingCallback) mAudioRecordingCallback), null);
    }

    /**
     * The instanceof test also skips the call when the callback was never created.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void unRegisterAudioRecordingCallback() {
        if (mAudioRecordingCallback instanceof AudioManager.AudioRecordingCallback)
            mAudioManager.unregisterAudioRecordingCallback(
                    ((AudioManager.AudioRecordingCallback) mAudioRecordingCallback));
    }

    /**
     * The headset state is read before any receiver is registered. If isWiredHeadsetOn throws, the
     * error is logged and the default false is kept.
     */
    public PhoneEventReceiver(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        try {
            if (mAudioManager != null) {
                mHeadSetOn = mAudioManager.isWiredHeadsetOn();
            }
        } catch (Exception e) {
            LogUtil.e("recorder_test", "PhoneEventReceiver isWiredHeadsetOn Exception:", e);
        }
        registerPhoneReceiver();
        registerHeadsetPlugReceiver();
        // Uses getVersionSdkInt rather than SDK_INT, so the register and unregister checks agree.
        if (getVersionSdkInt() >= Build.VERSION_CODES.Q) {
            registerAudioRecordingCallback();
        }
    }

    public boolean isHeadSetOn() {
        return mHeadSetOn;
    }

    public interface IAudioFocusListener {
        void onHeadSetState(boolean isOn);

        void onCallStateChanged(int state);

        void onAudioFocusChange(int focusChange);

        void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs);
    }

    /**
     * Replaces any earlier listener; passing null stops forwarding.
     */
    public void setAudioFocusListener(IAudioFocusListener iAudioFocusListener) {
        mAudioFocusListener = iAudioFocusListener;
    }

    /**
     * The grant result is discarded; only later focus changes reach the listener.
     */
    public void requestAudioFocus() {
        if (mAudioManager != null) {
            mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                    // 音频流类型：音乐
                    AudioManager.STREAM_MUSIC,
                    // 请求方想要获取多久的焦点：这里设置为长期获取焦点;
                    AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Clearing the listener first means events that arrive during teardown are not forwarded.
     */
    public void release() {
        mAudioFocusListener = null;
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
        unregisterPhoneReceiver();
        unRegisterHeadsetPlugReceiver();
        if (getVersionSdkInt() >= Build.VERSION_CODES.Q) {
            unRegisterAudioRecordingCallback();
        }
    }

    /**
     * A state extra of 0 means unplugged and 1 means plugged. A missing extra or any other value
     * leaves mHeadSetOn and the listener untouched.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    mHeadSetOn = false;
                    if (mAudioFocusListener != null) {
                        mAudioFocusListener.onHeadSetState(false);
                    }
                } else if (intent.getIntExtra("state", 0) == 1) {
                    mHeadSetOn = true;
                    if (mAudioFocusListener != null) {
                        mAudioFocusListener.onHeadSetState(true);
                    }
                }
            }
        }
    }


    /**
     * A RELEASE string of "p" or "Q", in any case, maps to that version code. For example, a
     * RELEASE of "Q" yields 29 even when SDK_INT reports 28. Any other release returns SDK_INT.
     */
    private int getVersionSdkInt() {
        String version = Build.VERSION.RELEASE;
        if (version.equalsIgnoreCase("p")) {
            return Build.VERSION_CODES.P;
        } else if (version.equalsIgnoreCase("Q")) {
            return Build.VERSION_CODES.Q;
        } else {
            return Build.VERSION.SDK_INT;
        }
    }
}
