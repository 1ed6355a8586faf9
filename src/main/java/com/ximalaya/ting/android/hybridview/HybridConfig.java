/*
 * Keeps the hybrid view's global setup in one lazily created singleton: the application context,
 * the settings module and the ModuleRegistrar subclass to build. init stores these and sets up
 * JsServiceManager. initEngine is called by the bridge and the chrome client before each dispatch,
 * and builds that class once by reflection. The debug switch is copied into DebugLog and
 * DebugFlags so all three hold the same value.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Application;
import android.content.Context;

import com.ximalaya.ting.android.hybridview.plugin.JsServiceManager;
import com.ximalaya.ting.android.hybridview.plugin.ModuleRegistrar;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class HybridConfig {

    /**
     * Set only after the constructor returns, so a failed attempt leaves it false and the next
     * initEngine call tries again.
     */
    private volatile boolean initialized = false;

    private static class SingletonHolder {
        private static HybridConfig instance = new HybridConfig();
    }

    private Context appContext;
    private Class<? extends ModuleRegistrar> engineClass;
    private boolean debugEnabled = false;

    public void setDebugEnabled(boolean debugEnabled) {
        this.debugEnabled = debugEnabled;
        DebugLog.isDebug = debugEnabled;
        DebugFlags.setEnabled(debugEnabled);
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static HybridConfig getInstance() {
        return SingletonHolder.instance;
    }

    private BridgeModule settings;

    private HybridConfig() {
    }

    /**
     * Must run before initEngine, which does nothing without an engine class; appContext should be
     * an Application, since it is passed to a constructor taking Application.
     */
    public void init(Context appContext, Class<? extends ModuleRegistrar> engineClass, BridgeModule settings) {
        this.appContext = appContext;
        this.engineClass = engineClass;
        this.settings = settings;
        JsServiceManager.init();
    }

    /**
     * Invokes the class's public Application constructor and does not keep the new instance;
     * reflection errors are only printed.
     */
    public void initEngine() {
        if (!initialized && engineClass != null) {
            try {
                Constructor con = engineClass.getConstructor(Application.class);
                con.newInstance(appContext);
                initialized = true;
            } catch (NoSuchMethodException e) {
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

    public BridgeModule getSettings() {
        return settings;
    }

    public Context getContext() {
        return appContext;
    }

    private HybridWebListener defaultHandler = new DefaultHybridWebListener();

    public HybridWebListener getDefaultHandler() {
        return defaultHandler;
    }

    public void setDefaultHandler(HybridWebListener defaultHandler) {
        this.defaultHandler = defaultHandler;
    }
}
