/*
 * Builds JSON object text by appending strings instead of through a JSONObject tree.
 * JsonObjectBuilder writes each key-value pair followed by a comma, and build swaps the last comma
 * for a closing brace; it can also reopen an existing object string to add entries. The static of
 * method builds a whole object from alternating keys and values in one call.
 */
package com.ximalaya.ting.android.hybridview;

import android.text.TextUtils;

import org.json.JSONObject;

public class JsonFactory implements HybridMarker {

    public static JsonObjectBuilder create(String jsonStr) {
        return new JsonObjectBuilder(jsonStr);
    }

    public static JsonObjectBuilder create() {
        return new JsonObjectBuilder();
    }

    public static class JsonObjectBuilder implements HybridMarker {

        private StringBuilder buffer;

        public JsonObjectBuilder() {
            buffer = new StringBuilder();
            openObject();
        }

        public JsonObjectBuilder(int size) {
            buffer = new StringBuilder(size);
            openObject();
        }

        /**
         * Accepts only text starting with '{' and ending with '}', else throws
         * IllegalArgumentException; an empty string fails on charAt first. Dropping the brace
         * reopens the object, and a comma is added only when entries exist, so "{}" becomes "{"
         * while {"a":1} becomes {"a":1, ready for the next put.
         */
        public JsonObjectBuilder(String jsonStr) {
            buffer = new StringBuilder(jsonStr);
            if (jsonStr.charAt(0) != '{' || jsonStr.charAt(jsonStr.length() - 1) != '}') {
                throw new IllegalArgumentException();
            }
            // reopen the object so more entries can be appended
            buffer.delete(buffer.length() - 1, buffer.length());
            if (buffer.length() > 1) {
                buffer.append(",");
            }
        }

        private void openObject() {
            buffer.append("{");
        }

        /**
         * Integers, longs, floats, doubles, booleans and any value whose text starts with '{' or
         * '[' are written as is; everything else is quoted, so put("id", 5L) writes "id":5, and
         * put("name", "a") writes "name":"a",. A null value becomes the quoted string "null". Keys
         * are not checked for duplicates.
         */
        public void put(String key, Object value) {
            buffer.append(JSONObject.quote(key)).append(":");
            boolean hasObjectOrArray = false;
            String str = String.valueOf(value);

            if (Integer.class.isInstance(value) || Long.class.isInstance(value)
                    || str.startsWith("{") || str.startsWith("[")
                    || Float.class.isInstance(value) || Double.class.isInstance(value)
                    || Boolean.class.isInstance(value)
                    ) {
                hasObjectOrArray = true;
            }
            if (hasObjectOrArray) {
                buffer.append(value);
            } else {
                buffer.append(JSONObject.quote(str));
            }
            buffer.append(",");
        }

        /**
         * Always quotes the value text, so putString("n", 5) writes "n":"5",.
         */
        public void putString(String key, Object value) {
            buffer.append(JSONObject.quote(key)).append(":");
            String str = String.valueOf(value);
            buffer.append(JSONObject.quote(str));
            buffer.append(",");
        }

        /**
         * A buffer of length 1 holds only '{', giving "{}"; otherwise the trailing comma becomes
         * '}'. The buffer is then emptied.
         */
        public String build() {
            if (buffer.length() == 1) {
                // empty object
                buffer.append("}");
            } else {
                buffer.delete(buffer.length() - 1, buffer.length()).append("}");
            }
            String str = buffer.toString();
            buffer.delete(0, buffer.length());
            return str;
        }

        /**
         * Takes key, value, key, value and so on; a null array or an odd count throws
         * IllegalArgumentException. Pairs with a null or empty key or a null value are skipped.
         * Unlike put, only Integer, Long and text starting with '{' or '[' stay unquoted, so
         * of("a", 1, "b", null, "c", true) gives {"a":1,"c":"true"}.
         */
        public static String of(Object... args) {
            if (args == null || args.length < 0 ||
                    (args.length % 2 > 0)) {
                throw new IllegalArgumentException();
            }

            int size = args.length / 2;

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("{");
            for (int i = 0; i < size; i++) {
                if (args[i * 2] == null || TextUtils.isEmpty(args[i * 2].toString())
                    || args[i * 2 + 1] == null) {
                    continue;
                }

                boolean hasObjectOrArray = false;
                String str = String.valueOf(args[i * 2 + 1]);
                stringBuilder.append(JSONObject.quote(args[i * 2].toString()));

                stringBuilder.append(":");
                if (Integer.class.isInstance(args[i * 2 + 1]) || Long.class.isInstance(args[i * 2 + 1])
                        || str.startsWith("{") || str.startsWith("[")) {
                    hasObjectOrArray = true;
                }
                if (hasObjectOrArray) {
                    stringBuilder.append(str);
                } else {
                    stringBuilder.append(JSONObject.quote(str));
                }
                stringBuilder.append(",");
            }
            // Removes the comma after the last pair; when every pair was skipped the builder holds
            // only "{" and the result is "{}".
            if (stringBuilder.charAt(stringBuilder.length() - 1) == ',') {
                stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
            }

            stringBuilder.append("}");
            return stringBuilder.toString();
        }

    }

}
