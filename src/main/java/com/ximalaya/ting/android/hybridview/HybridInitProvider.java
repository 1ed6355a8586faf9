package com.ximalaya.ting.android.hybridview;

import android.app.Application;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.plugin.JsService;
import com.ximalaya.ting.android.hybridview.plugin.JsServiceManager;
import com.ximalaya.ting.android.hybridview.plugin.PageCommand;
import com.ximalaya.ting.android.hybridview.page.PageActions;
import com.ximalaya.ting.android.hybridview.storage.StorageActions;
import com.ximalaya.ting.android.hybridview.plugin.keyboard.KeyboardModule;

/**
 * HybridAPI.instantiateInitializer builds this class by reflection, so subclasses must keep a
 * public constructor taking an Application.
 */
public class HybridInitProvider {

	public HybridInitProvider(Application application) {
		Log.i("InitProvider", "init Actions");
		// Registers classes, not instances, under the names page, localStorage and ui.
		registerActionClass("page", PageActions.class);


		registerActionClass("localStorage", StorageActions.class);
		registerActionClass("ui", KeyboardModule.class);
	}


	/**
	 * Register extension function, the service
	 *
	 * @param name action name
	 * @param service service instance
	 */
	public static void registerAction(final String name, final JsService service) {
		// registerAction stores an instance and registerActionClass stores a class; both go to the
		// shared JsServiceManager.
		JsServiceManager.getInstance().putService(name, service);
	}

	/**
	 * Register extension function, the service
	 * 
	 * @param name action name
	 * @param service service Class
	 */
	public static void registerActionClass(String name, Class<? extends JsService> service) {
		JsServiceManager.getInstance().registerServiceClass(name, service);
	}
	
	/**
	 * Register to a specific component on specific methods, and input the matching mode
	 * @param compName component name
	 * @param method method name
	 * @param command under input the matching mode callback
	 */
	public static void registerActionWithType(String compName, String method, PageCommand command) {
		JsServiceManager.getInstance().addCommand(compName, method, command);
	}


}
