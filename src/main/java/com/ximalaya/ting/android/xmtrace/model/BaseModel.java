package com.ximalaya.ting.android.xmtrace.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * Common to the config entries: the view (or page) path the entry is for and the page
 * properties ({"name", "value"} pairs) that must match for it to apply.
 */
public class BaseModel {
    @SerializedName("viewId")
    public String viewId;
    @SerializedName("keyProperties")
    public List<Map<String, String>> keyProperties;
}
