/*
 * Holds a component's config.json as pages, preload and resource file lists, an offline flag and
 * an optional URL-prefix mapping, and carries it across a Parcel. The JSON constructor tolerates
 * missing keys, giving empty arrays, 0 and null. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them: pages, preload files, resource files, offline flag,
 * then a mapping marker and its two strings.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A component's config.json: {"pages": [...], "preload": [files], "resources": [files],
 * "offline": 0|1, "mapping": {"from": url prefix, "to": local prefix}}.
 */
public class CompConfig implements Parcelable {

    private final CompPage[] pages;
    private final String[] preloadFiles;
    private final String[] resourceFiles;
    private final int offlineFlag;
    private final Mapping mapping;

    /**
     * versionDir is passed on to every CompPage built from the pages array.
     */
    public CompConfig(JSONObject json, String versionDir) {
        JSONArray pageArray = json.optJSONArray("pages");
        int n = pageArray == null ? 0 : pageArray.length();
        pages = new CompPage[n];
        for (int i = 0; i < n; i++) {
            JSONObject page = pageArray.optJSONObject(i);
            // A non-object entry still yields a page, built from an empty object, so pages keeps
            // the JSON array's length.
            pages[i] = new CompPage(page != null ? page : new JSONObject(), versionDir);
        }
        preloadFiles = strings(json.optJSONArray("preload"));
        resourceFiles = strings(json.optJSONArray("resources"));
        // A missing "offline" gives 0.
        offlineFlag = json.optInt("offline", 0);
        JSONObject map = json.optJSONObject("mapping");
        // optString gives "" for a missing from or to, so a present mapping object never has null
        // prefixes.
        mapping = map == null ? null : new Mapping(map.optString("from"), map.optString("to"));
    }

    protected CompConfig(Parcel in) {
        pages = in.createTypedArray(CompPage.CREATOR);
        preloadFiles = in.createStringArray();
        resourceFiles = in.createStringArray();
        offlineFlag = in.readInt();
        // A marker of 1 means the two mapping strings follow; 0 means no mapping and nothing more
        // is read.
        mapping = in.readInt() == 1 ? new Mapping(in.readString(), in.readString()) : null;
    }

    /**
     * A missing array gives an empty array, never null; each element becomes its string form
     * through optString.
     */
    private static String[] strings(JSONArray array) {
        int n = array == null ? 0 : array.length();
        String[] result = new String[n];
        for (int i = 0; i < n; i++) {
            result[i] = array.optString(i);
        }
        return result;
    }

    public CompPage[] getPages() {
        return pages;
    }

    public String[] getPreloadFiles() {
        return preloadFiles;
    }

    public String[] getResourceFiles() {
        return resourceFiles;
    }

    public int getOfflineFlag() {
        return offlineFlag;
    }

    public Mapping getMapping() {
        return mapping;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedArray(pages, flags);
        dest.writeStringArray(preloadFiles);
        dest.writeStringArray(resourceFiles);
        dest.writeInt(offlineFlag);
        // The marker is written even without a mapping, so the reader knows whether two strings
        // follow.
        dest.writeInt(mapping != null ? 1 : 0);
        if (mapping != null) {
            dest.writeString(mapping.getFrom());
            dest.writeString(mapping.getTo());
        }
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<CompConfig> CREATOR = new Creator<CompConfig>() {
        @Override
        public CompConfig createFromParcel(Parcel in) {
            return new CompConfig(in);
        }

        @Override
        public CompConfig[] newArray(int size) {
            return new CompConfig[size];
        }
    };

    public static class Mapping {
        private final String from;
        private final String to;

        public Mapping(String from, String to) {
            this.from = from;
            this.to = to;
        }

        public String getFrom() {
            return from;
        }

        public String getTo() {
            return to;
        }
    }
}
