/*
 * Lists the room-reverb presets, each with a value, a display name and an icon. ofValue matches
 * the stored value directly, with no index shift. The name list includes NONE, so list position i
 * names the preset with value i.
 */
package com.ximalaya.ting.android.xmrecorder.data;

import androidx.annotation.DrawableRes;

import com.ximalaya.ting.android.xmrecorder.R;

import java.util.ArrayList;
import java.util.List;

public enum EnvironmentFilter {
    NONE(0, "默认", R.drawable.xmrecorder_ic_environment_filter_normal),
    VALLEY(1, "山谷", R.drawable.xmrecorder_ic_environment_filter_valley),
    AUDITORIUM(2, "礼堂", R.drawable.xmrecorder_ic_environment_filter_auditorium),
    CLASS_ROOM(3, "教室", R.drawable.xmrecorder_ic_environment_filter_classroom),
    LIVE(4, "现场演唱", R.drawable.xmrecorder_ic_environment_filter_live);

    private final int mValue;
    private final String mName;
    private final int mIconResId;

    EnvironmentFilter(int value, String name, @DrawableRes int iconRes) {
        mValue = value;
        mName = name;
        mIconResId = iconRes;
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

    /**
     * Example: ofValue(0) gives NONE and ofValue(4) gives LIVE; any other value returns null.
     */
    public static EnvironmentFilter ofValue(int value) {
        for (EnvironmentFilter filter : EnvironmentFilter.values()) {
            if (filter.getValue() == value) {
                return filter;
            }
        }

        return null;
    }

    /**
     * All five names in declaration order. Values run 0 to 4 in that same order, so the list index
     * equals the value.
     */
    public static List<String> getFilterNameList() {
        List<String> nameList = new ArrayList<>();

        EnvironmentFilter[] filters = EnvironmentFilter.values();
        for (EnvironmentFilter filter : filters) {
            nameList.add(filter.getName());
        }

        return nameList;
    }
}
