package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * What a traced view shows and where it sits when the event happens: its text, switch state,
 * list position and index, pager index, drag values, exposure area and type.
 */
public class SpecialProperty {
    public String text;
    public Map<String, String> subText;
    public String contentDescription;
    public String switchButton;
    public String position;
    public String index;
    public String vpIndex;
    public String dragStartValue;
    public String dragStopValue;
    public String topLeftPosition;
    public String lowerRightPosition;
    public String dimension;
    public String direction;
    public String exploreType;

    /** A copy holding only the values that are set, so a child view's trace starts from them. */
    public SpecialProperty copyNotEmptyValue() {
        SpecialProperty copy = new SpecialProperty();
        copy.text = notEmpty(text);
        copy.subText = subText == null || subText.isEmpty() ? null : new HashMap<>(subText);
        copy.contentDescription = notEmpty(contentDescription);
        copy.switchButton = notEmpty(switchButton);
        copy.position = notEmpty(position);
        copy.index = notEmpty(index);
        copy.vpIndex = notEmpty(vpIndex);
        copy.dragStartValue = notEmpty(dragStartValue);
        copy.dragStopValue = notEmpty(dragStopValue);
        copy.topLeftPosition = notEmpty(topLeftPosition);
        copy.lowerRightPosition = notEmpty(lowerRightPosition);
        copy.dimension = notEmpty(dimension);
        copy.direction = notEmpty(direction);
        copy.exploreType = notEmpty(exploreType);
        return copy;
    }

    private static String notEmpty(String value) {
        return TextUtils.isEmpty(value) ? null : value;
    }
}
