package com.ximalaya.ting.android.hybridview;

import android.widget.Toast;

import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.ComponentLoader;

class ComponentOpenCallback implements ComponentLoader.ComponentResultCallback {
	final HybridView host;

	boolean componentLoaded; //the page is opened once; later callbacks are ignored

	final String degradeUrl;

    ComponentOpenCallback(HybridView host, String degradeUrl) {
		this.host = host;
		this.degradeUrl = degradeUrl;
		this.componentLoaded = false;
	}

	@Override
	public void onResult(final Component component, final CompPage page, @ComponentLoader.ResultCode2 int statusCode, int progress, long doneBytes, long totalBytes) {
		if (!host.isAlive()) {
			return;
		}
		if (componentLoaded) {
			return;
		}
		boolean tipShown = true;
		int errorType = 0;
		if (statusCode != 1) {
			host.getPageSpeedMonitor().setDirectLoad(false);
		}
		switch (statusCode) {
			case 1:
				host.getTipView().hideTip();
				if (host.tipEnabled) {
					host.getTipView().resetTips();
				}
				host.loadComponentPage(component, page, degradeUrl);
				componentLoaded = true;
				break;
			case 2:
			case 4:
				host.getTipView().showTipWithTime(progress, totalBytes);
				break;
			case 8:
				errorType = 404;
				tipShown = false;
				break;
			case 32:
				errorType = 410;
				break;
			case 64:
				errorType = 409;
				break;
			case 128:
				errorType = 405;
				break;
			case 256:
				errorType = 411;
				break;
			case 512:
				host.getTipView().showComponentTip(component, page, new ComponentRetryClickListener(this, component, page));
				host.getTipView().showTipWithTime(progress, totalBytes);
				break;
			case 1024:
				errorType = 408;
				break;
			case 2048:
				errorType = 413;
				break;
			case 4096:
				errorType = 406;
				break;
			case 8192:
				errorType = 407;
				break;
            case 32768:
                Toast.makeText(host.getContext(), "更新失败，进入旧版页面...", Toast.LENGTH_SHORT).show();
                host.loadComponentPage(component, page, degradeUrl);
                break;
			default:
				errorType = 412;
		}
		if (errorType > 0) {
			host.pendingRetry = true;
			host.reportLoadError(errorType,
					"页面有些问题，请稍后再试", tipShown ? 1 : 0, degradeUrl);
		}
	}
}
