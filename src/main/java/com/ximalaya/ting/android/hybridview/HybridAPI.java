/*
 * Process-wide entry point for the hybrid view. init builds the single instance, which stores the
 * Application, installs a pass-through service wrapper factory and starts component loading. Hosts
 * then plug in their collaborators: the enable check, the component callback provider and the
 * bridge handler. The static queries return a neutral value (false, or no action) until their
 * collaborator is set. instantiateInitializer later builds the host's HybridInitProvider subclass
 * reflectively, which registers the JS actions.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.stats.CacheEventDispatcher;
import com.ximalaya.ting.android.hybridview.plugin.DelegatingJsService;
import com.ximalaya.ting.android.hybridview.plugin.JsService;
import com.ximalaya.ting.android.hybridview.plugin.JsServiceManager;
import com.ximalaya.ting.android.hybridview.plugin.ServiceWrapperFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * Hybrid basic interface
 *
 */
public class HybridAPI {

    /**
     * Created once by init and never replaced; getInstance returns null until init has run.
     */
    private static HybridAPI instance;

    private EnableCheck enableCheck;
    private CallbackProvider callbackProvider;
    private BridgeHandler bridgeHandler;
    /**
     * Set only after the initializer has been constructed successfully, so a failed attempt can be
     * retried by calling instantiateInitializer again.
     */
    private volatile boolean initialized = false;
    private Class<? extends HybridInitProvider> initializerClass;

    private HybridAPI(Application app) {
        HybridEnv.setApplication(app);
        // The factory returns null for every service, which leaves registered JS services without
        // a delegating wrapper.
        JsServiceManager.setWrapperFactory(new ServiceWrapperFactory() {
            @Override
            public DelegatingJsService wrap(String name, JsService service) {
                // No wrapper by default
                return null;
            }
        });
        // Loading starts as soon as the instance exists, before any host callbacks are registered.
        ComponentManager.getInstance().startLoading();
    }

    public static void init(Application app, Class<? extends HybridInitProvider> initializerClass) {
        // Repeated init calls keep the first instance and its Application, but each call still
        // overwrites the initializer class below.
        if(instance == null) {
            instance = new HybridAPI(app);
        }
        instance.initializerClass = initializerClass;
    }

    public static HybridAPI getInstance() {
        return instance;
    }

    public void instantiateInitializer() {
        // Runs at most once successfully. It does nothing if init received a null class.
        if(!initialized && initializerClass != null) {
            try {
                // The initializer class must have a public constructor that takes an Application.
                // The registration work happens inside that constructor; the created object itself
                // is not kept.
                Constructor<? extends HybridInitProvider> constructor = initializerClass.getConstructor(Application.class);
                constructor.newInstance(HybridEnv.getApplication());
                this.initialized = true;
            } catch (NoSuchMethodException e) {
                // Each reflective failure is only printed, and initialized stays false.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * External set components list
     *
     * @param comps components list
     */
    public static void registerComponents(List<Component> comps) {
        ComponentManager.getInstance().saveComponents(comps);
    }

    /**
     * Set component update data provider, the caller side initialization call
     *
     * @param callbackProvider provider callback object
     */
    public static void setCallbackProvider(CallbackProvider callbackProvider) {
        // This is the only setter that fails loudly when init has not run; the other setters
        // silently ignore the call.
        if(instance == null) {
            throw new NullPointerException("HybridAPI must be inited first!");
        }
        instance.callbackProvider = callbackProvider;
    }

    /**
     * Registration component callback
     *
     * @param callback callback object
     */
    public static void registerCallback(ComponentCallback callback) {
        // Without an instance or a provider, the callback is never invoked, neither with success
        // nor with an error.
        if(instance != null && instance.callbackProvider != null) {
            instance.callbackProvider.provide(callback);
        }
    }

    /**
     * Set offline function open status callback
     *
     * @param enableCheck the callback implementation object
     */
    public static void setEnableCheck(EnableCheck enableCheck) {
        if(instance != null) {
            instance.enableCheck = enableCheck;
        }
    }

    public static boolean isEnabled() {
        if(instance != null && instance.enableCheck != null) {
            return instance.enableCheck.isEnabled();
        }
        // Offline mode counts as off until an EnableCheck is registered.
        return false;
    }

    public static void setBridgeHandler(BridgeHandler bridgeHandler) {
        if(instance != null) {
            instance.bridgeHandler = bridgeHandler;
        }
    }

    public static boolean canHandle(String url) {
        if(instance != null && instance.bridgeHandler != null) {
            return instance.bridgeHandler.canHandle(url);
        }
        // With no bridge handler, no URL is claimed by the bridge.
        return false;
    }

    public static void setResponseCallback(ResponseCallback callback) {
        if(instance != null && instance.bridgeHandler != null) {
            instance.bridgeHandler.setResponseCallback(callback);
        }
    }

    public static String getVersion() {
        // Comes from the version parsed out of the bundled script by HybridEnv.
        return HybridEnv.getJsVersion();
    }

    /////////////////////// debugging use ///////////////////////
    /**
     * Debugging function, reset the current cache of all - remove
     */
    public static void reset() {
        ComponentManager.getInstance().resetCache();
    }

    /**
     * Debugging function, add the cache record
     *
     * @param name the component
     * @param url  corresponding to the local address (zip)
     */
    public static void addCacheEntry(String name, String url) {
        ComponentManager.getInstance().addDebugComponent(name, url);
    }

    /**
     * Register a monitoring callback
     *
     * @param listener monitoring callback object
     */
    public static void registerMonitor(CacheEventDispatcher.CacheEventListener listener) {
        CacheEventDispatcher.getInstance().setListener(listener);
    }
}
