/*
 * Helpers for serving WebView resource requests on behalf of a hybrid component. They recognise
 * the component's virtual script path, map file suffixes to MIME types, and wrap streams in
 * WebResourceResponse objects chosen by API level.
 */
package com.ximalaya.ting.android.hybridview.intercept;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.ximalaya.ting.android.hybridview.component.Component;

import java.io.InputStream;

public class ResourceParser {
	private static final String TAG = "ResourceParser";
	public static final String VIRTUAL_PATH_FORMAT = "%1$s/virtual/ya.js";

	public static boolean isVirtualPath(Component comp, String path) {
		return comp != null && !TextUtils.isEmpty(path) && path.startsWith("file://")
				&& path.substring(7).equals(String.format(VIRTUAL_PATH_FORMAT, comp.getVersionDir()));
	}

	@TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
	public static WebResourceResponse shouldInterceptRequest(Component comp, WebResourceRequest request) {
		// A null request yields null, which tells the WebView to load the resource itself.
		// Otherwise the request URL string goes to buildResponse.
		return request != null ? buildResponse(comp, request.getUrl().toString()) : null;
	}

	public static WebResourceResponse buildResponse(Component comp, String path) {
		// Without a component or a path there is nothing to resolve, so the caller gets null and
		// the WebView's default loading applies.
		if (comp == null || TextUtils.isEmpty(path)) {
			return null;
		}

		return null;
	}

	public static String getMimeType(String path) {
		// Only six suffixes are recognised, and the match is case-sensitive. Anything else,
		// including ".PNG" or ".jpeg", is labelled text/html.
		return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".css") ? "text/css"

				: path.endsWith(".js") ? "application/x-javascript"
						: path.endsWith(".woff") ? "application/font-woff" : path.endsWith(".ttf") ? "application/x-font-ttf"
						: "text/html";
	}
	
	private static WebResourceResponse createResponse(String path, InputStream stream) {
		String mimeType = getMimeType(path);

		// From Lollipop on, the constructor taking a status code and reason phrase is available,
		// so the response is sent explicitly as 200 OK with no extra headers.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return new WebResourceResponse(mimeType, "UTF-8", 200, "OK", null, stream);
		} else {
			return new WebResourceResponse(mimeType, "UTF_8", stream);
		}
	}
}
