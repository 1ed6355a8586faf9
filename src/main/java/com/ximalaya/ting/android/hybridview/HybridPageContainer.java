package com.ximalaya.ting.android.hybridview;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.view.TipViewApi;
import com.ximalaya.ting.android.hybridview.view.TitleBarApi;

/**
 * Redeclares the HybridContext methods so page code sees them next to the page-level operations.
 */
public interface HybridPageContainer extends HybridContext {

	/**
	 * Get the contained in the webview
	 *
	 * @return webview
	 */
	WebView getWebView();

	FragmentActivity getActivityContext();

	Fragment getAttachFragment();

	/**
	 * Get the title bar interface
	 *
	 * @return TitleBarApi instance
	 */
	TitleBarApi getTitleView();

	/**
	 * Load a web or hybrid page address
	 *
	 * @param url
	 */
	void loadPage(String url);

	/**
	 * Set the title whether visible
	 *
	 * @param visible
	 */
	void setTitleVisible(boolean visible);

	/**
	 * Get the interface of the top tip view (for example, show error prompt)
	 */
	TipViewApi getTipView();

	/**
	 * Report the page load success to the page-speed monitor
	 */
	void reportLoadSuccess();

	/**
	 * Destroy the webview and unbind the page
	 */
	void destroy();

	/**
	 * Pass the JS bridge status to the page (window.YA._setStatus), once the bridge is ready
	 */
	void setJSBridgeStatus(boolean status);

	/**
	 * Get the top view
	 *
	 * @return top view
	 */
	View getContentView();

	/**
	 * Hybrid loading page address, the corresponding url (like page)
	 *
	 * @return loading page address
	 */
	String getCompPage();

	/**
	 * Load a web or hybrid address
	 *
	 * @param url web or hybrid address
	 */
	void loadUrl(String url);

	/**
	 * Mark the JS bridge ready
	 */
	void markBridgeReady();

	/**
	 * Get the last call webview loadUrl request address
	 *
	 * @return request address
	 */
	String getWebViewLastLoadUrl();

	/**
	 * Get the address of the currently loaded page
	 *
	 * @return loaded page address
	 */
	String getWebViewLoadedUrl();

	/**
	 * Set the scroll listening object
	 */
	void setOnScrollListener(ScrollWebView.OnScrollListener onScrollListener);

	/**
	 * Injection JavaScript script to perform
	 *
	 * @param success success
	 * @param exp script
	 */
	void callJs(boolean success, String exp);


	/**
	 * Determine whether the webview can go forward
	 */
	boolean canGoForward();

	/**
	 * Go back in the webview history
	 */
	void goBack();

	void goForward();

	void finishPage();

	boolean canGoBack();

	Component getComp();

	/**
	 * Handler for startActivityForResult; its int return is defined by the implementation.
	 */
	public interface ActionResultHandler {
		int onResult(NativeResponse response);
	}

	/**
	 * Receive a fragment of the operation result of the callback
	 *
	 * @param intent
	 * @param callback
	 */
	void startActivityForResult(Intent intent, ActionResultHandler callback);

	NativeResponse handleIntent(Intent intent);

	boolean setInjectEnabled(boolean enabled);

	/**
	 * Also declared by HybridContext and redeclared here with the other lifecycle methods.
	 */
	boolean isAlive();

	void addLifeCycleListener(LifecycleListener listener);

	void removeLifeCycleListener(LifecycleListener listener);

}
