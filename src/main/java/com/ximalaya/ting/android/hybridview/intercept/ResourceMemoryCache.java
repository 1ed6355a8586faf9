/*
 * Keeps the bytes of loaded resources in a process-wide in-memory LRU cache, keyed by URL string.
 * The cache size is derived from the device memory class, and the proxy streams fill it on close.
 */
package com.ximalaya.ting.android.hybridview.intercept;

import android.app.ActivityManager;
import android.content.Context;

import androidx.collection.LruCache;

import com.ximalaya.ting.android.hybridview.HybridEnv;

public class ResourceMemoryCache {
	private LruCache<String, byte[]> memoryCache;

	private static class Holder {
		/**
		 * The holder class defers building the cache until the first getInstance call, and the
		 * JVM's class initialization makes that happen once.
		 */
		private static final ResourceMemoryCache INSTANCE = new ResourceMemoryCache();
	}
	public static ResourceMemoryCache getInstance() {
		return Holder.INSTANCE;
	}

	private ResourceMemoryCache() {
		ActivityManager am = ((ActivityManager) HybridEnv.getApplication().getSystemService(Context.ACTIVITY_SERVICE));
		// The memory class is in megabytes. For example, 256 gives a 32 MB cache, and a missing
		// ActivityManager or a zero class falls back to 4 MB.
		int memory = am != null ? am.getMemoryClass() : 0;
		if (memory == 0) {
			memory = 4;
		} else {
			memory = memory / 8;
		}

		int cache = memory * 1024 * 1024;
		memoryCache = new LruCache<String, byte[]>(cache) {
			@Override
			protected int sizeOf(String key, byte[] value) {
				// Entries are weighed by byte length, so the limit is a byte budget, not an entry
				// count.
				return value.length;
			}
		};
	}

	public void put(String key, byte[] value) {
		if (memoryCache != null) {
			memoryCache.put(key, value);
		}
	}

	public byte[] get(String key) {
		if (memoryCache != null) {
			return memoryCache.get(key);
		} else {
			return null;
		}
	}
}
