package com.ximalaya.ting.android.xmtrace.model;

import com.google.gson.annotations.SerializedName;

/**
 * A config entry pairing the meta id whose trace id is kept with the meta id of the click that
 * carries it on.
 */
public class TrackClickModel {
    @SerializedName("traceIdMetaId")
    public int traceIdMetaId;
    @SerializedName("clickMetaId")
    public int clickMetaId;
}
