/*
 * Exposes a file from the application's assets as a resource stream, using the asset manager's
 * relative paths. The base stream handles the lazy opening and the memory caching.
 */
package com.ximalaya.ting.android.hybridview.intercept;

import android.content.res.AssetManager;

import com.ximalaya.ting.android.hybridview.HybridEnv;

import java.io.IOException;
import java.io.InputStream;

public class AssetResourceProxy extends ResourceProxyStream {
	public AssetResourceProxy(String url) {
		super(url, MODE_ASSET);
	}

	@Override
	public InputStream openSource() throws IOException {
		AssetManager am = HybridEnv.getApplication().getAssets();
		// The url is passed unchanged, so it must already be a path relative to the assets root.
		return am.open(url);
	}
}
