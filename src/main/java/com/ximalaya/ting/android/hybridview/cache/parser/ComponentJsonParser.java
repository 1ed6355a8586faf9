/*
 * Turns the preset component list into PresetComponent objects, accepting a bare JSON array or an
 * object with a "components" array.
 */
package com.ximalaya.ting.android.hybridview.cache.parser;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ComponentJsonParser {

    /**
     * The preset list: a JSON array of components (or {"components": [...]}), each
     * {"id", "url", "md5", "version", "files", ...}.
     */
    public static List<Component> parse(String config) {
        List<Component> result = new ArrayList<>();
        // Null gives an empty list, never null.
        if (config == null) {
            return result;
        }
        try {
            String text = config.trim();
            // Leading whitespace is trimmed before the "[" test; an object without a "components"
            // array gives null here and so no components.
            JSONArray array = text.startsWith("[") ? new JSONArray(text)
                    : new JSONObject(text).optJSONArray("components");
            int n = array == null ? 0 : array.length();
            for (int i = 0; i < n; i++) {
                JSONObject item = array.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (item != null) {
                    result.add(new PresetComponent(item, null));
                }
            }
        } catch (JSONException e) {
            // A parse error is printed and the list gathered so far is returned, empty when the
            // text itself does not parse.
            e.printStackTrace();
        }
        return result;
    }
}
