/*
 * Reads typed values out of a Gson JsonObject while tolerating absent objects, missing keys and
 * wrong types. getInt and getString turn every failure into the caller's default, while
 * requireString throws JsonParseException when the key is missing or not readable as a string.
 */
package com.ximalaya.ting.android.hybridview.component.util;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class JsonUtil {
	public static int getInt(JsonObject jsonObj, String key, int defaultValue){
		if (jsonObj == null) {
			return defaultValue;
		}
		// Gson's get returns null for an absent key, and that case takes the default.
		JsonElement obj = jsonObj.get(key);
		if (obj == null) {
			return defaultValue;
		}
		try {
			// getAsInt throws when the element is not a number, for example "abc" or an object,
			// and the catch returns the default.
			return obj.getAsInt();
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	public static String getString(JsonObject jsonObj, String key, String defaultValue) {
		if (jsonObj == null) {
			return defaultValue;
		}
		JsonElement obj = jsonObj.get(key);
		if (obj == null) {
			return defaultValue;
		}
		try {
			String value = obj.getAsString();
			// An empty string also counts as missing, so {"k":""} with default "x" returns "x".
			if (TextUtils.isEmpty(value)) {
				return defaultValue;
			}
			return value;
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static String getString(JsonObject jsonObj, String key) {
		// An empty default means a missing or unreadable value comes back as "".
		return getString(jsonObj, key, "");
	}

	public static String requireString(JsonObject jsonObj, String key)
			throws JsonParseException {
		// A null object is not an error here: the method returns "" instead of throwing.
		String url = "";
		if (jsonObj == null) {
			return url;
		}
		JsonElement obj = jsonObj.get(key);
		if (obj == null) {
			throw new JsonParseException(jsonObj + " don't have string field "
					+ key);
		}
		try {
			url = obj.getAsString();
		} catch (Exception e) {
			throw new JsonParseException(jsonObj + " don't have string field "
					+ key);
		}
		if (url == null) {
			throw new JsonParseException(jsonObj + " don't have string field "
					+ key);
		} else {
			return url;
		}
	}
}
