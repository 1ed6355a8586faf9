/*
 * Holds an action type and its string payload map; toString prints both and writes null when the
 * payload is absent.
 */
package com.ximalaya.ting.android.configurecenter.model;

import androidx.collection.ArrayMap;

public class Action {
    public String actionType;
    public ArrayMap<String, String> payload;

    @Override
    public String toString() {
        return "actionType=" + actionType + " payload=" + (payload == null ? "null" : payload.toString());
    }
}
