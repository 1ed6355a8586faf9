/*
 * Process-wide record of opened hybrid pages, kept in three static structures that must stay in
 * step: a stack of weakly held fragments, a parallel stack of their URLs, and a count of how many
 * entries share each URL. push adds an entry for a supported URI. pop removes the top entry only
 * when it belongs to the given fragment. popTo unwinds entries from the top, finishing their
 * fragments, through the deepest remaining occurrence of a URL.
 */
package com.ximalaya.ting.android.hybridview.page;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.hybridview.FragmentBridge;
import com.ximalaya.ting.android.hybridview.FragmentUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PageStack {

	public static final int RESULT_INVALID_URI = -2;
	public static final int RESULT_UNSUPPORTED = -3;
	public static final int RESULT_DUPLICATE = -4;
	public static final int RESULT_NO_PAGE = -5;
	public static final int RESULT_BUSY = -6;
	public static final int RESULT_NOT_FOUND = -10;

	/**
	 * Weak references let closed fragments be collected while their entries remain, so get() may
	 * return null.
	 */
	private static Stack<WeakReference<Fragment>> fragmentStack = new Stack<WeakReference<Fragment>>();
	private static Stack<String> pageUrlStack = new Stack<String>();
	/**
	 * Number of pageUrlStack entries per URL; a URL's entry is removed instead of being kept at
	 * zero.
	 */
	private static Map<String, Integer> pageCounts = new HashMap<String, Integer>();

	public static int push(Fragment fragment, Uri uri, String url) {
		// A null or unsupported URI clears every entry, not just this push.
		if (uri == null || !isSupportedUri(uri)) {
			clearAll();
			return RESULT_INVALID_URI;
		}
		// Pushing the fragment already on top is refused, so repeated pushes of one page add only
		// one entry.
		if (fragmentStack.size() > 0 && fragmentStack.peek().get() == fragment)
			return RESULT_DUPLICATE;

		pushEntry(url, fragment);
		return 0;
	}

	private static boolean isSupportedUri(Uri uri) {
		return "component.xm".equals(uri.getHost()) || "http".equals(uri.getScheme())
				|| "https".equals(uri.getScheme());
	}

	public static void clearAll() {
		if (!fragmentStack.empty()) {
			fragmentStack.clear();
			pageUrlStack.clear();
			pageCounts.clear();
		}
	}

	public static void pop(Fragment fragment) {
		if (fragmentStack.size() > 0 && fragmentStack.peek().get() == fragment) {
			fragmentStack.pop();

			String url = pageUrlStack.pop();
			if (pageCounts.containsKey(url)) {
				int count = pageCounts.get(url);
				if (count > 1) {
					pageCounts.put(url, --count);
				} else {
					pageCounts.remove(url);
				}
			}
		}
	}

	private static void pushEntry(String url, Fragment fragment) {
		fragmentStack.push(new WeakReference<Fragment>(fragment));
		pageUrlStack.push(url);
		int count = 1;
		if (pageCounts.containsKey(url)) {
			count += pageCounts.get(url);
		}
		pageCounts.put(url, count);
	}

	public static int popTo(String url) {
		if (url == null) {
			return RESULT_NOT_FOUND;
		}
		int count;
		// search returns -1 once the URL is gone from the stack, which ends the loop.
		while (containsUrl(url)) {
			String topUrl = pageUrlStack.peek();
			if (pageCounts.containsKey(topUrl)) {
				count = pageCounts.get(topUrl);
			} else {
				count = 0;
			}
			// The target is the last remaining occurrence. Example: stack A,B,A with A on top and
			// popTo(A): the top A has count 2, so it is popped in the else branch and its count
			// drops to 1. B is popped next. Then the bottom A, with count 1, is popped and
			// finished, and the call returns 0.
			if (url.equals(topUrl) && count <= 1) {
				WeakReference<Fragment> weakRef = fragmentStack.peek();
				if (weakRef == null || weakRef.get() == null || !FragmentUtils.isFragmentActive(weakRef.get())) {
					// fragment失效，无法对比，只能定位到相同url
					pageUrlStack.pop();
					fragmentStack.pop();
					if (pageCounts.containsKey(topUrl)) {
						pageCounts.remove(topUrl);
					}
					// The stale target entry is still removed, but the result says no live page
					// was reached.
					return RESULT_NOT_FOUND;
				}

				if (fragmentStack.size() > 0) {
					String popUrl = pageUrlStack.pop();
					Fragment fr = fragmentStack.pop().get();
					if (fr instanceof FragmentBridge) {
						((FragmentBridge) fr).finish();
					}
					if (pageCounts.containsKey(popUrl)) {
						pageCounts.remove(popUrl);
					}
				}
				return 0;
			} else {
				pageUrlStack.pop();
				Fragment fr = fragmentStack.pop().get();
				if (FragmentUtils.isFragmentActive(fr) && fr instanceof FragmentBridge) {
					((FragmentBridge) fr).finish();
				}
				if (count == 1) {
					pageCounts.remove(topUrl);
				} else if (count > 1) {
					count--;
					pageCounts.put(topUrl, count);
				}
			}
		}
		return RESULT_NOT_FOUND;
	}

	public static boolean isTop(Fragment fragment) {
		return !fragmentStack.empty() && fragment == fragmentStack.peek().get();
	}

	public static boolean isEmpty() {
		return pageUrlStack.size() == 0;
	}

	private static boolean containsUrl(String url) {
		if (pageUrlStack.empty()) {
			return false;
		} else {
			return pageUrlStack.search(url) >= 0;
		}
	}
}
