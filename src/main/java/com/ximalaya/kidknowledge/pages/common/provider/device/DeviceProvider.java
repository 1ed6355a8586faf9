/*
 * Groups the device commands getDeviceInfo, getNetworkType, makePhoneCall and scanCode, mapping
 * each command name to the command class that handles it.
 */
package com.ximalaya.kidknowledge.pages.common.provider.device;

import com.ximalaya.ting.android.hybridview.plugin.AuthorizedJsService;

public class DeviceProvider extends AuthorizedJsService {
	public DeviceProvider() {
		registerCommandClass("getDeviceInfo", DeviceInfoProvider.class);
		registerCommandClass("getNetworkType", NetworkTypeProvider.class);
		registerCommandClass("makePhoneCall", MakePhoneCallProvider.class);
		registerCommandClass("scanCode", ScanCodeProvider.class);
	}
}
