/*
 * Holds a batch diff as a map from group name to DiffData. Each DiffData carries a version, a
 * refresh flag, the server's item count and the raw data text. parseDiffItems turns that text into
 * item lists keyed by name, which Config.mergeCacheAndLocal reads as addItems, updateItems and
 * deleteItems.
 */
package com.ximalaya.ting.android.configurecenter.model;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class Diff {
    public ArrayMap<String, DiffData> diff;

    public static class DiffData {
        public int version;
        @SerializedName("data")
        public String data;
        public ArrayMap<String, List<Item>> diffItems;
        public boolean refresh = false;
        /**
         * -1 means the server sent no count; the merge does not check counts when itemNum is
         * negative.
         */
        public int itemNum = -1;
        public String groupName;


        public void parseDiffItems() {
            // Empty data leaves diffItems as it was, null for a freshly parsed diff, and
            // unreadable data is printed and leaves it unchanged too, so the merge then takes its
            // no-change branch.
            if (TextUtils.isEmpty(this.data)) {
                return;
            }
            Gson gson = new Gson();
            try {
                this.diffItems = gson.fromJson(this.data, new TypeToken<ArrayMap<String, List<Item>>>() {
                }.getType());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
