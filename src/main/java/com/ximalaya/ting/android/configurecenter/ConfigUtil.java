package com.ximalaya.ting.android.configurecenter;

import java.util.List;

/**
 * Helpers for config-center requests.
 */
class ConfigUtil {
    /** Group names joined by commas, e.g. [a, b] gives "a,b"; null or empty gives "". */
    static String joinGroupNames(List<String> groupNames) {
        StringBuilder sb = new StringBuilder();
        if (groupNames != null) {
            for (String name : groupNames) {
                if (name == null || name.isEmpty()) continue;
                if (sb.length() > 0) sb.append(',');
                sb.append(name);
            }
        }
        return sb.toString();
    }
}
