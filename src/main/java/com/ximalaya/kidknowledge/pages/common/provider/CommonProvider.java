/*
 * Builds the hybrid-view module registry for the application. Its constructor binds eight
 * namespace keys to the classes that handle calls in each namespace: util, storage, device, page,
 * notify, account, ui and nav. Each call to registerClass pairs one key string with one class.
 * Registration happens once, when the provider is constructed with the Application.
 */
package com.ximalaya.kidknowledge.pages.common.provider;

import android.app.Application;

import com.ximalaya.kidknowledge.pages.common.provider.account.AccountProvider;
import com.ximalaya.kidknowledge.pages.common.provider.cache.CacheModule;
import com.ximalaya.kidknowledge.pages.common.provider.device.DeviceProvider;
import com.ximalaya.kidknowledge.pages.common.provider.hybrid.BridgeHandlers;
import com.ximalaya.kidknowledge.pages.common.provider.navigation.NavigationModule;
import com.ximalaya.kidknowledge.pages.common.provider.page.BasicPageComponents;
import com.ximalaya.kidknowledge.pages.common.provider.page.PageComponents;
import com.ximalaya.kidknowledge.pages.common.provider.ui.UiActionRegistry;
import com.ximalaya.ting.android.hybridview.HybridMarker;
import com.ximalaya.ting.android.hybridview.plugin.ModuleRegistrar;

public class CommonProvider extends ModuleRegistrar implements HybridMarker {
	public CommonProvider(Application application) {
		super(application);
		registerClass("util", BridgeHandlers.class);
		registerClass("storage", CacheModule.class);
		registerClass("device", DeviceProvider.class);
		registerClass("page", PageComponents.class);
		// The key "notify" is bound to BasicPageComponents, and "page" to PageComponents.
		registerClass("notify", BasicPageComponents.class);
		registerClass("account", AccountProvider.class);
		registerClass("ui", UiActionRegistry.class);
		registerClass("nav", NavigationModule.class);
	}
}
