package com.ximalaya.ting.android.xmtrace.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A configured resource: its meta id and the attributes to keep as source properties.
 */
public class ResouceModel {
    @SerializedName("metaId")
    public int metaId;
    @SerializedName("attrs")
    public List<String> attrs;
}
