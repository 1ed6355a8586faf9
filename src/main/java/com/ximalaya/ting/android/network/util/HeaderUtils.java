/*
 * Converts OkHttp headers into a list of name/value pairs, and looks up values in such a list by
 * case-insensitive name.
 */
package com.ximalaya.ting.android.network.util;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class HeaderUtils {
	
	/**
     * 将okhttp3.Headers转换成List<Pair<String, String>>
     * Convert okhttp3.Headers to List<Pair<String, String>>
     * 
     * @return 返回的list不包含null元素；若要查找key不区分大小写，可以使用{@link #findHeaderValue(List, String)}
     */
	public static List<Pair<String, String>> headersToPairs(Headers headers) {
		if (headers != null) {
			int size = headers.size();
			if (size > 0) {
				// Pairs keep the header order, and a repeated name stays as separate pairs. A null
				// or empty Headers yields a new empty list rather than null.
				List<Pair<String, String>> pairs = new ArrayList<Pair<String, String>>(size);
				for (int i = 0; i < size; i++) {
					pairs.add(new Pair<String, String>(headers.name(i), headers
							.value(i)));
				}
				return pairs;
			}
		}
		return new ArrayList<Pair<String, String>>(0);
	}
	
	/**
	 * 根据header的key（不区分大小写）来查找对应的value
	 */
	public static String findHeaderValue(List<Pair<String, String>> pairs,
			String key) {
		if (pairs != null && !pairs.isEmpty() && !TextUtils.isEmpty(key)) {
			for (Pair<String, String> pair : pairs) {
				// Returns the first match in list order, so for a repeated header only its
				// earliest value is seen; null pairs and a null or empty key give null.
				if (pair != null && key.equalsIgnoreCase(pair.first)) {
					return pair.second;
				}
			}
		}
		return null;
	}

}
