package com.ximalaya.ting.android.kidknowledge.router.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * A screen's intent as a link hands it on: the link's query values come as String extras (resolveIntent) or only
 * in its data, and a screen that reads one as a number (getLongExtra, getIntExtra) gets it parsed.
 */
public class RoutedIntent extends Intent {

    public RoutedIntent(Intent intent) {
        super(intent);
    }

    @Override
    public long getLongExtra(String name, long defaultValue) {
        Long value = number(name);
        return value != null ? value : super.getLongExtra(name, defaultValue);
    }

    @Override
    public int getIntExtra(String name, int defaultValue) {
        Long value = number(name);
        return value != null ? value.intValue() : super.getIntExtra(name, defaultValue);
    }

    /** The number a link gave under this name (as a String extra, else in its query), or null. */
    private Long number(String name) {
        Bundle extras = getExtras();
        Uri data = getData();
        Object value = extras != null && extras.containsKey(name) ? extras.get(name)
                : data != null && data.isHierarchical() ? data.getQueryParameter(name) : null;
        try {
            return value instanceof String ? Long.valueOf((String) value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
