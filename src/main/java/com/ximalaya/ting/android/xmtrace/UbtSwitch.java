/*
 * Decides whether the ubt switch is on from an on/off state and two time gates, both measured with
 * ServerTimeSync.currentTime(). One gate is an interval after the last switch time; the other is a
 * pause point plus a random offset. The gates exclude each other: setLastSwitchTime clears the
 * pause fields and setPauseMillis clears the interval fields. So the most recent of those two
 * setters decides which gate applies.
 */
package com.ximalaya.ting.android.xmtrace;

import com.ximalaya.ting.android.timeutil.ServerTimeSync;

import java.util.Random;

/**
 * Ubt switch configuration model.
 */
public class UbtSwitch {
    private static final String STATE_ON = "on";
    private static final String STATE_OFF = "off";
    public static String SWITCH_KEY = "x-a1-ubt-switch";

    private static UbtSwitch INSTANCE = new UbtSwitch();

    public static UbtSwitch getInstance() {
        return INSTANCE;
    }

    private int mIntervalSeconds;
    private long mPauseMillis;
    private long mLastSwitchTime;
    private long mRandomOffset = 0;
    /**
     * Non-positive values given to setSampleLimit fall back to this default of 500.
     */
    private int mSampleLimit = 500;

    /**
     * Only the exact text off disables; any other value, null included, counts as on.
     */
    private String mSwitchState = STATE_ON;

    public boolean isEnabled() {
        if (STATE_OFF.equals(mSwitchState)) {
            return false;
        }

        if (mIntervalSeconds != 0 && mLastSwitchTime > 0) {
            // E.g. an interval of 60 s and a last switch time T keep the switch off until T +
            // 60000 ms.
            if (mIntervalSeconds * 1000L + mLastSwitchTime > ServerTimeSync.currentTime()) {
                return false;
            }
        }

        if (mPauseMillis > 0 && mRandomOffset > 0) {
            // mPauseMillis is compared as a point in time, so the switch stays off until
            // pauseMillis + offset; with an offset of 0 this gate is skipped.
            if (mPauseMillis + mRandomOffset > ServerTimeSync.currentTime()) {
                return false;
            }
        }

        return true;
    }

    public int getIntervalSeconds() {
        return mIntervalSeconds;
    }

    public void setIntervalSeconds(int intervalSeconds) {
        this.mIntervalSeconds = intervalSeconds;
    }

    public int getSampleLimit() {
        return mSampleLimit;
    }

    public void setSampleLimit(int sampleLimit) {
        this.mSampleLimit = sampleLimit;
        if (this.mSampleLimit <= 0) {
            this.mSampleLimit = 500;
        }
    }

    public String getSwitchState() {
        return mSwitchState;
    }

    public void setSwitchState(String switchState) {
        this.mSwitchState = switchState;
    }

    public long getLastSwitchTime() {
        return mLastSwitchTime;
    }

    public void setLastSwitchTime(long lastSwitchTime) {
        this.mLastSwitchTime = lastSwitchTime;
        mPauseMillis = 0;
        mRandomOffset = 0;
    }

    public long getPauseMillis() {
        return mPauseMillis;
    }

    public void setPauseMillis(long pauseMillis) {
        this.mPauseMillis = pauseMillis;
        mLastSwitchTime = 0;
        mIntervalSeconds = 0;
        // The offset is drawn from 0 up to, but not including, 240000 ms (four minutes), seeded
        // with the current server time.
        Random random = new Random(ServerTimeSync.currentTime());
        mRandomOffset = random.nextInt(4 * 60 * 1000);
    }

    public long getRandomOffset() {
        return mRandomOffset;
    }

    public void setRandomOffset(long randomOffset) {
        this.mRandomOffset = randomOffset;
    }
}
