/*
 * Answers getDeviceInfo with one JSON object of screen, device, app and identifier fields,
 * delivered as a success response. If any put throws JSONException, the page gets error code -1
 * with the exception message instead.
 */
package com.ximalaya.kidknowledge.pages.common.provider.device;

import android.util.DisplayMetrics;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.common.DeviceInfo;
import com.ximalaya.kidknowledge.utils.DeviceInfoUtil;
import com.ximalaya.kidknowledge.utils.StatusBarUtils;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoProvider extends PageCommand {

	@Override
	public void onCommand(HybridPageContainer page, JSONObject params, JsCommand.Callback2 callback2, Component excuteFrom, String callbackId) {
		super.onCommand(page, params, callback2, excuteFrom, callbackId);

		JSONObject data = new JSONObject();
		try {
			DisplayMetrics dm = MainApplication.getInstance().getResources().getDisplayMetrics();
			// Converts the status bar height from pixels to density-independent units. For
			// example, 72 px at density 3.0 gives 24.0.
			float statusBarHeight = StatusBarUtils.getStatusBarHeight(page.getActivityContext()) / dm.density;
			// The height is sent as a string, so 24.0 arrives as "24.0", while the other numeric
			// fields keep their own types.
			data.put("statusBarHeight", statusBarHeight + "");
			data.put("screenWidth", DeviceInfo.getScreenWidth());
			data.put("screenHeight", DeviceInfo.getScreenHeight());
			data.put("pixelRatio", DeviceInfo.getDensity());
			data.put("brand", DeviceInfo.getBrand());
			data.put("model", DeviceInfo.getDeviceName());
			data.put("osVersion", DeviceInfo.getSdkVersion());
			data.put("appVersion", DeviceInfoUtil.getAppVersion());
			// Both uuid and idfa carry the same device token value.
			data.put("uuid", DeviceInfoUtil.getDeviceToken(page.getActivityContext()));
			data.put("idfa", DeviceInfoUtil.getDeviceToken(page.getActivityContext()));
			data.put("deviceType", "android");
		} catch (JSONException e) {
			// The return after the error response keeps the success response from also being
			// delivered.
			callback2.deliver(NativeResponse.create(-1L, e.getMessage()));
			e.printStackTrace();
			return;
		}

		NativeResponse nativeResponse = NativeResponse.successWithData(data);
		callback2.deliver(nativeResponse);
	}


	@Override
	public boolean isAvailable() {
		return false;
	}
}
