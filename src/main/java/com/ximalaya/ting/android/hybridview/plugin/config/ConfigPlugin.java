/*
 * Exposes ConfigJsApi to pages under the command name "config" within an AuthorizedJsService.
 */
package com.ximalaya.ting.android.hybridview.plugin.config;

import com.ximalaya.ting.android.hybridview.plugin.AuthorizedJsService;

public class ConfigPlugin extends AuthorizedJsService {

    public ConfigPlugin() {
        super();
        registerCommandClass("config", ConfigJsApi.class);
    }
}
