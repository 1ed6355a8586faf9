/*
 * Process-wide registry that maps service names to JsService instances. Services are registered
 * directly, or as classes that are instantiated on first lookup. Every service is stored through
 * putService, which lets an installed ServiceWrapperFactory replace it with a DelegatingJsService.
 * The wrapper applies only to services put after the factory is set. getInstance returns null
 * until init or setWrapperFactory has run.
 */
package com.ximalaya.ting.android.hybridview.plugin;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.ximalaya.ting.android.hybridview.HybridMarker;
import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;

import java.util.HashMap;
import java.util.Set;

public class JsServiceManager implements HybridMarker{
	private ArrayMap<String, JsService> services = new ArrayMap<>();
	private ArrayMap<String, Class<? extends JsService>> serviceClasses = new ArrayMap<>();
	private ServiceWrapperFactory wrapperFactory;

	/**
	 * Holds the single instance, which init or setWrapperFactory creates.
	 */
	private static JsServiceManager instance;

	private JsServiceManager() {

	}

	public static JsServiceManager getInstance() {
		return instance;
	}

	public JsService getService(String name) {
		JsService service = null;
		try {
			service = services.get(name);
			if (service == null && serviceClasses.containsKey(name)) {
				service = serviceClasses.get(name).newInstance();
				// The name is set on the new instance before putService may wrap it.
				service.setName(name);
				putService(name, service);
				// The lookup runs again because putService may have stored a wrapper, and the
				// caller must get what is in the map.
				service = services.get(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return service;
	}

	public JsService getService(JsCmdArgs args) {
		JsService service = null;
		if (args == null || TextUtils.isEmpty(args.service)) {
			return null;
		}
		String name = args.service;
		try {
			service = services.get(name);
			if (service == null && serviceClasses.containsKey(name)) {
				service = serviceClasses.get(name).newInstance();
				service.setName(name);
				putService(name, service);
				service = services.get(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Unlike the name-based overload, this returns null on failure, and also for null
			// arguments or an empty service name.
			return null;
		}
		return service;
	}

	public void addCommand(String name, String cmd, JsCommand command) {
		if (name == null || cmd == null || command == null) {
			return;
		}
		JsService service = getService(name);
		if (service == null) {
			// A missing service is created as a plain JsService, which putService may still wrap.
			service = new JsService();
			putService(name, service);
		}
		service.addCommand(cmd, command);
	}

	public void registerServiceClass(String name, Class<? extends JsService> commandClass) {
		serviceClasses.put(name, commandClass);
		// Dropping the cached instance makes the next getService build the newly registered class.
		services.remove(name);
	}

	public void putService(String name, JsService service) {
		if (service != null) {
			if (wrapperFactory != null) {
				DelegatingJsService wrapped = wrapperFactory.wrap(name, service);
				if (wrapped != null) {
					service = wrapped;
				}
			}
			services.put(name, service);
		}
	}

	public void putServices(HashMap<String, JsService> services) {
		if (services != null) {
			Set<String> keys = services.keySet();
			for (String key : keys) {
				// Entries with a null key or a null service are skipped.
				if (key != null && services.get(key) != null) {
					putService(key, services.get(key));
				}
			}
		}
	}

	/**
	 * This can create the singleton itself, so it may run before init.
	 */
	public static void setWrapperFactory(ServiceWrapperFactory factory) {
		if (instance == null) {
			init();
		}
		instance.wrapperFactory = factory;
	}

	public static void init(){
		if (instance == null) {
			instance = new JsServiceManager();
		}
	}
}
