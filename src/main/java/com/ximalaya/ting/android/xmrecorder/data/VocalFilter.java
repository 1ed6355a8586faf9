/*
 * Lists the voice-filter presets, each with a value, a display name, a float coefficient and an
 * icon. Unlike SpecialEffectFilter, ofValue matches the stored value directly, and the name list
 * includes NONE. Because values 0 to 5 follow declaration order, list position i names the preset
 * that ofValue(i) returns.
 */
package com.ximalaya.ting.android.xmrecorder.data;

import androidx.annotation.DrawableRes;

import com.ximalaya.ting.android.xmrecorder.R;

import java.util.ArrayList;
import java.util.List;

public enum VocalFilter {
    /**
     * The coefficients repeat the SpecialEffectFilter pattern: 1.0 for original and robot, 0.0 for
     * minions and bright, and 0.5 and 1.5 for male and female.
     */
    NONE(0, "原声", 1.0f, R.drawable.xmrecorder_ic_voice_filter_original),
    ROBOT(1, "机器人", 1.0f, R.drawable.xmrecorder_ic_voice_filter_robot),
    CHILDLIKE_VOICE(2, "小黄人", 0.0f, R.drawable.xmrecorder_ic_voice_filter_minions),
    BRIGHT(3, "明亮", 0.0f, R.drawable.xmrecorder_ic_voice_filter_bright),
    MAN_VOICE(4, "男声", 0.5f, R.drawable.xmrecorder_ic_voice_filter_male),
    WOMAN_VOICE(5, "女声", 1.5f, R.drawable.xmrecorder_ic_voice_filter_female);

    private final int mValue;
    private final String mName;
    private final float mCoeff;
    private final int mIconResId;

    VocalFilter(int value, String name, float coefficient, @DrawableRes int iconRes) {
        mValue = value;
        mName = name;
        mCoeff = coefficient;
        mIconResId = iconRes;
    }

    public int getValue() {
        return mValue;
    }

    public String getName() {
        return mName;
    }

    /**
     * Returns the per-preset float given in the constant list above.
     */
    public float getCoeff() {
        return mCoeff;
    }

    public int getIconResId() {
        return mIconResId;
    }

    /**
     * Example: ofValue(0) gives NONE and ofValue(5) gives WOMAN_VOICE; any other value returns
     * null.
     */
    public static VocalFilter ofValue(int value) {
        for (VocalFilter filter : VocalFilter.values()) {
            if (filter.getValue() == value) {
                return filter;
            }
        }

        return null;
    }

    /**
     * All six names in declaration order, so the list index equals the value.
     */
    public static List<String> getFilterNameList() {
        List<String> nameList = new ArrayList<>();

        VocalFilter[] filters = VocalFilter.values();
        for (VocalFilter filter : filters) {
            nameList.add(filter.getName());
        }

        return nameList;
    }
}
