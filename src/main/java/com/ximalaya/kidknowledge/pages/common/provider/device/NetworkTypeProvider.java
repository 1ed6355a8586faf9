/*
 * Handles getNetworkType. It reads the current network type name from the library's NetworkType
 * and returns it to the page as the success payload.
 */
package com.ximalaya.kidknowledge.pages.common.provider.device;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;
import com.ximalaya.ting.android.xmutil.NetworkType;

import org.json.JSONObject;

public class NetworkTypeProvider extends PageCommand {
	@Override
	public void onCommand(HybridPageContainer page, JSONObject params, JsCommand.Callback2 callback2, Component excuteFrom, String callbackId) {
		super.onCommand(page, params, callback2, excuteFrom, callbackId);

		// Takes the type name from the library's NetworkType for the application context.
		String networkType = NetworkType.getNetWorkType(MainApplication.getInstance()).getName();
		// Only the "no network" state is reported under another name; all others pass through unchanged.
		switch (networkType) {
			case "no_network":
				networkType = "offline";
				break;
		}

		// The payload is the bare type name string, not a JSON object.
		NativeResponse nativeResponse = NativeResponse.successWithData(networkType);
		callback2.deliver(nativeResponse);
	}

	@Override
	public boolean isAvailable() {
		return false;
	}
}
