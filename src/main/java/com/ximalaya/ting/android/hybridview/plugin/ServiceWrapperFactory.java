/*
 * JsServiceManager.putService stores the service unchanged when wrap returns null.
 */
package com.ximalaya.ting.android.hybridview.plugin;

public interface ServiceWrapperFactory {

    DelegatingJsService wrap(String key, JsService service);

}
