/*
 * Lists the special voice-effect presets, each with a value, a display name, a float coefficient
 * and an icon. Like BeautyFilter, ofValue takes a zero-based index that is shifted by one, and the
 * name list leaves out NONE, so list position i names the preset that ofValue(i) returns. ofName
 * performs a case-sensitive reverse lookup, and all seven names are distinct.
 */
package com.ximalaya.ting.android.xmrecorder.data;

import androidx.annotation.DrawableRes;

import com.ximalaya.ting.android.xmrecorder.R;

import java.util.ArrayList;
import java.util.List;

public enum SpecialEffectFilter {
    /**
     * NONE and ROBOT carry 1.0, several effects carry 0.0, and the male and female entries carry
     * 0.5 and 1.5. The values are stored only and exposed through getCoeff.
     */
    NONE(0, "原声", 1.0f, R.drawable.xmrecorder_ic_voice_filter_original),
    KTV(1, "礼堂", 0.0f, R.drawable.xmrecord_ic_special_effect_ktv),
    LIVE(2, "演唱会", 0.0f, R.drawable.xmrecord_ic_special_effect_live),
    ROBOT(3, "机器人", 1.0f, R.drawable.xmrecord_ic_special_effect_robot),
    CHILDLIKE_VOICE(4, "小黄人", 0.0f, R.drawable.xmrecord_ic_special_effect_yellow),
    MAN_VOICE(5, "变男声", 0.5f, R.drawable.xmrecord_ic_special_effect_male),
    WOMAN_VOICE(6, "变女声", 1.5f, R.drawable.xmrecord_ic_special_effect_female);

    private final int mValue;
    private final String mName;
    private final float mCoeff;
    private final int mIconResId;

    SpecialEffectFilter(int value, String name, float coeff, @DrawableRes int iconRes) {
        mValue = value;
        mName = name;
        mCoeff = coeff;
        mIconResId = iconRes;
    }

    /**
     * Example: ofValue(0) gives KTV and ofValue(5) gives WOMAN_VOICE; ofValue(-1) gives NONE, and
     * ofValue(6) returns null.
     */
    public static SpecialEffectFilter ofValue(int value) {
        for (SpecialEffectFilter filter : SpecialEffectFilter.values()) {
            // 传进来的值从0开始，过滤器的值从1开始，所以这里+1
            if (filter.getValue() == value + 1) {
                return filter;
            }
        }

        return null;
    }

    /**
     * The match is exact and case-sensitive, and at most one preset can match; null otherwise.
     */
    public static SpecialEffectFilter ofName(String name) {
        for (SpecialEffectFilter filter : SpecialEffectFilter.values()) {
            if (filter.getName().equals(name)) {
                return filter;
            }
        }

        return null;
    }

    /**
     * Skips NONE (value 0) and keeps six names, KTV through WOMAN_VOICE, in ofValue index order.
     */
    public static List<String> getFilterNameList() {
        List<String> nameList = new ArrayList<>();

        for (SpecialEffectFilter filter : SpecialEffectFilter.values()) {
            if (filter.mValue == 0) {
                continue;
            }

            nameList.add(filter.getName());
        }

        return nameList;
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
}
