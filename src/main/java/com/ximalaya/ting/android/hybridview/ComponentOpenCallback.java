/*
 * Receives each status report from a ComponentLoader opening one component page and turns it into
 * a HybridView action: open the page, show download progress, show a tip with a retry listener, or
 * report a numbered load error. One instance serves one open request. It shares the host view and
 * the fallback url with the ComponentRetryClickListener it creates, and once componentLoaded is
 * set, later reports are dropped.
 */
package com.ximalaya.ting.android.hybridview;

import android.widget.Toast;

import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.ComponentLoader;

class ComponentOpenCallback implements ComponentLoader.ComponentResultCallback {
	final HybridView host;

	boolean componentLoaded; //the page is opened once; later callbacks are ignored

	/**
	 * Fallback url handed to every loadComponentPage and reportLoadError call made for this
	 * request; when it is non-empty, an error loads it instead of showing an error tip.
	 */
	final String degradeUrl;

    ComponentOpenCallback(HybridView host, String degradeUrl) {
		this.host = host;
		this.degradeUrl = degradeUrl;
		this.componentLoaded = false;
	}

	/**
	 * Called repeatedly while the loader works, with progress and byte counts. Reports that arrive
	 * after the host view has died are also dropped.
	 */
	@Override
	public void onResult(final Component component, final CompPage page, @ComponentLoader.ResultCode2 int statusCode, int progress, long doneBytes, long totalBytes) {
		if (!host.isAlive()) {
			return;
		}
		if (componentLoaded) {
			return;
		}
		// tipShown becomes the tipType argument of reportLoadError (1 or 0). errorType stays 0 for
		// statuses that are not errors, so nothing is reported for them.
		boolean tipShown = true;
		int errorType = 0;
		// Any status other than direct entry marks the load as not direct on the page speed
		// monitor.
		if (statusCode != ComponentLoader.RESULT_DIRECT_ENTER) {
			host.getPageSpeedMonitor().setDirectLoad(false);
		}
		switch (statusCode) {
			case ComponentLoader.RESULT_DIRECT_ENTER:
				host.getTipView().hideTip();
				if (host.tipEnabled) {
					host.getTipView().resetTips();
				}
				host.loadComponentPage(component, page, degradeUrl);
				componentLoaded = true;
				break;
			case ComponentLoader.RESULT_LOADING:
			case ComponentLoader.RESULT_DOWNLOAD_NEEDED:
				host.getTipView().showTipWithTime(progress, totalBytes);
				break;
			case ComponentLoader.RESULT_PAGE_MISSING:
				errorType = 404;
				tipShown = false;
				break;
			case ComponentLoader.RESULT_SYNC_FAILED_CODE_32:
				errorType = 410;
				break;
			case ComponentLoader.RESULT_SYNC_FAILED_CODE_64:
				errorType = 409;
				break;
			case ComponentLoader.RESULT_SYNC_FAILED_128:
				errorType = 405;
				break;
			case ComponentLoader.RESULT_SYNC_DONE_NOT_FOUND:
				errorType = 411;
				break;
			case ComponentLoader.RESULT_HISTORY_ENTER:
				// For a history entry, the tip view gets a listener that opens this page and sets
				// componentLoaded when clicked, while the progress tip keeps updating.
				host.getTipView().showComponentTip(component, page, new ComponentRetryClickListener(this, component, page));
				host.getTipView().showTipWithTime(progress, totalBytes);
				break;
			case ComponentLoader.RESULT_NETWORK_ERROR:
				errorType = 408;
				break;
			case ComponentLoader.RESULT_RESOURCE_ERROR:
				errorType = 413;
				break;
			case ComponentLoader.RESULT_UNKNOWN_ERROR:
				errorType = 406;
				break;
			case ComponentLoader.RESULT_SPARE_8192:
				errorType = 407;
				break;
            case ComponentLoader.RESULT_FALLBACK_HISTORY:
                // Shows a short toast saying the update failed and the old page is opening, then
                // opens the page. Unlike direct entry, it leaves componentLoaded false, so later
                // reports are still handled.
                Toast.makeText(host.getContext(), "更新失败，进入旧版页面...", Toast.LENGTH_SHORT).show();
                host.loadComponentPage(component, page, degradeUrl);
                break;
			default:
				errorType = 412;
		}
		// Example: RESULT_NETWORK_ERROR gives 408 with tipShown true, so reportLoadError(408,
		// text, 1, degradeUrl) either loads degradeUrl or shows the text with (408). pendingRetry
		// makes the host's reload go through loadUrl again.
		if (errorType > 0) {
			host.pendingRetry = true;
			host.reportLoadError(errorType,
					"页面有些问题，请稍后再试", tipShown ? 1 : 0, degradeUrl);
		}
	}
}
