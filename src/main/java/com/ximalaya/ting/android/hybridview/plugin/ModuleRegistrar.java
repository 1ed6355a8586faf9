/*
 * Registers JS services and commands in JsServiceManager under names that carry the "oxm_" prefix.
 * AuthorizedJsService strips that prefix to get the module name that is checked for authorization.
 * Every method needs JsServiceManager.init to have run first.
 */
package com.ximalaya.ting.android.hybridview.plugin;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.HybridMarker;
import com.ximalaya.ting.android.hybridview.plugin.config.ConfigPlugin;

public class ModuleRegistrar implements HybridMarker {

    public ModuleRegistrar(Application application){
        // Registers ConfigPlugin lazily as "oxm_common", which AuthorizedJsService reads as the
        // "common" module.
        ModuleRegistrar.registerClass("common", ConfigPlugin.class);
    }

    public static void register(String service, AuthorizedJsService webViewService){
        String service2 = "oxm_" + service;
        JsServiceManager.getInstance().putService(service2, webViewService);
    }

    public static void registerClass(String service, Class<? extends AuthorizedJsService> commandClass){
        service = "oxm_" + service;
        JsServiceManager.getInstance().registerServiceClass(service, commandClass);
    }

    public static void registerCommand(String service, String version, JsCommand jsCommand){
        service = "oxm_" + service;
        // The command is added to the existing service, or to a plain JsService created under the
        // prefixed name.
        JsServiceManager.getInstance().addCommand(service, version, jsCommand);
    }
}
