/*
 * Defines the voice-beauty presets, each with a numeric value, a display name and an icon. Lookup
 * works by zero-based index or by exact name. The name list leaves out NONE, so list position i
 * names the preset that ofValue(i) returns.
 */
package com.ximalaya.ting.android.xmrecorder.data;

import androidx.annotation.DrawableRes;

import com.ximalaya.ting.android.xmrecorder.R;

import java.util.ArrayList;
import java.util.List;

public enum BeautyFilter {
    NONE(0, "默认", R.drawable.xmrecorder_ic_environment_filter_normal),
    CLEAN(1, "清晰", R.drawable.xmrecord_ic_voice_beauty_clear),
    BASS(2, "沉稳", R.drawable.xmrecord_ic_voice_beauty_hoarse),
    LOWER(3, "低音", R.drawable.xmrecord_ic_voice_beauty_thick),
    PENETRATING(4, "明亮", R.drawable.xmrecord_ic_voice_beauty_pure),
    MAGNETIC(5, "磁性", R.drawable.xmrecord_ic_voice_beauty_magnetic),
    SOFT(6, "柔和", R.drawable.xmrecord_ic_voice_beauty_warm);

    private final int mValue;
    private final String mName;
    private final int mIconResId;

    BeautyFilter(int value, String name, @DrawableRes int iconRes) {
        mValue = value;
        mName = name;
        mIconResId = iconRes;
    }

    /**
     * Example: ofValue(0) gives CLEAN and ofValue(5) gives SOFT. ofValue(-1) gives NONE, and any
     * index of 6 or more returns null.
     */
    public static BeautyFilter ofValue(int value) {
        for (BeautyFilter filter : BeautyFilter.values()) {
            // 传进来的值从0开始，过滤器的值从1开始，所以这里+1
            if (filter.getValue() == value + 1) {
                return filter;
            }
        }

        return null;
    }

    /**
     * The match is exact and case-sensitive; null when no name matches, including for a null
     * argument.
     */
    public static BeautyFilter ofName(String name) {
        for (BeautyFilter filter : BeautyFilter.values()) {
            if (filter.getName().equals(name)) {
                return filter;
            }
        }

        return null;
    }

    /**
     * Skips NONE (value 0), so the list holds six names, CLEAN through SOFT, in the order ofValue
     * indexes them.
     */
    public static List<String> getFilterNameList() {
        List<String> nameList = new ArrayList<>();

        for (BeautyFilter filter : BeautyFilter.values()) {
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

    public int getIconResId() {
        return mIconResId;
    }
}
