/*
 * Checks that the calling page may use a JS API before running the command, and reports the
 * outcome. dispatch takes the WebView URL, and the default handler maps it to a check URL.
 * ConfigStore then decides whether the service and action are allowed for that URL. A denied call
 * gets a 401 response. An allowed one runs the command, and its first result is passed to the
 * settings' invoke together with the app id and the elapsed time.
 */
package com.ximalaya.ting.android.hybridview.plugin;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.hybridview.HybridConfig;
import com.ximalaya.ting.android.hybridview.HybridContext;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.plugin.JsCommand.Callback2;
import com.ximalaya.ting.android.hybridview.plugin.config.ConfigStore;

import org.json.JSONObject;

public abstract class AuthorizedJsService extends JsService {

    @Override
    public void dispatch(HybridContext context, String key, JSONObject jsonObject, String version, Callback2 callback) {
        // The start time is taken before authorization, so the reported cost includes the
        // permission check as well as the command.
        long startTime = System.currentTimeMillis();
        String service = getModuleName();
        String url = context.getWebView()
                .getUrl();
        invokeAction(context, key, jsonObject, callback, startTime, service, url);
    }

    private void invokeAction(HybridContext context, String key, JSONObject jsonObject, Callback2 callback, long startTime, String service, String url) {
        String checkUrl = HybridConfig.getInstance()
                .getDefaultHandler()
                .handle(context, url);
        if (!checkAuthorized(context, key, checkUrl, callback, startTime, service, url)) {
            return;
        }
        // Only the common.config call carries its own appId, in its arguments. For every other
        // call, report later looks the app key up from the check URL.
        String appId = "common".equals(service) && "config".equals(key) ? jsonObject.optString("appId") : "";
        JsCommand command = getCommand(key);
        // If no command is registered for the key, the method returns without delivering any
        // response.
        if (command != null) {
            // A one-element array gives the anonymous callback a slot it can write, since captured
            // locals must be effectively final.
            final NativeResponse[] actionResults = new NativeResponse[1];
            try {
                command.handle(context, jsonObject, new Callback2() {
                    @Override
                    protected void onResult(NativeResponse jsCmdResult) {
                        callback.deliver(jsCmdResult);
                        // Only the first result of this call is reported.
                        if (actionResults[0] == null) {
                            actionResults[0] = jsCmdResult;
                            report(actionResults[0], context, appId, service, key, startTime, url, checkUrl);
                        }
                    }

                }, url);
            } catch (Throwable thr) {
                thr.printStackTrace();
                // A throw from the command is logged and recorded under "JSSDK" with its
                // service.action name. The callback receives nothing in that case.
                HybridConfig.getInstance()
                        .getSettings()
                        .setConfig("JSSDK", "action[" + service + "." + key + "], Error " + thr.toString());

            }
        }
    }

    private void report(NativeResponse actionResult, HybridContext context, String appId, String service, String action, long startTime, String url, String configUrl) {
        if(TextUtils.isEmpty(appId)){
            appId = ConfigStore.getInstance()
                    .getAppKey(context, configUrl);
        }
        String api = qualify(service, action);
        long costTime = System.currentTimeMillis() - startTime;

        HybridConfig.getInstance()
                .getSettings()
                .invoke(context, appId, url, api, costTime, actionResult);
    }

    @NonNull
    private String qualify(String service, String action) {
        return service + "." + action;
    }

    private boolean checkAuthorized(HybridContext context, String key, String configUrl, Callback2 callback, long startTime, String service, String url) {
        if (ConfigStore.getInstance()
                .isAllowed(context, configUrl, service, key)) {
            return true;
        }
        // The 401 response is delivered before any reporting, and whether anything is reported
        // depends on the state of the stored config.
        NativeResponse response = NativeResponse.create(401L, "jsApi " + getModuleName() + "." + key + " not authorized");
        callback.deliver(response);
        if(ConfigStore.getInstance()
                .hasConfig(context)){
            // If config exists but this URL is not configured, a diagnostic string is recorded
            // under "JSSDK_CONFIG" instead of a report.
            if(ConfigStore.getInstance().isConfigured(context, configUrl)){
                report(response, context, "", service, key, startTime, url, configUrl);
            }else{
                HybridConfig.getInstance()
                        .getSettings()
                        .setConfig("JSSDK_CONFIG", describeAuthFailure(context, url, configUrl, service, key));
            }
        }
        return false;
    }

    private String getModuleName() {
        String tmpCmdName = getName();
        if (tmpCmdName == null) {
            return "";
        }
        // Strips the "oxm_" prefix that ModuleRegistrar adds: "oxm_common" gives "common". A name
        // without the prefix, or a null name, gives "".
        if (tmpCmdName.startsWith("oxm_")) {
            return tmpCmdName.substring(4);
        } else {
            return "";
        }
    }

    private String describeAuthFailure(HybridContext context, String url, String checkUrl, String service, String key) {
        String savedUrl = ConfigStore.getInstance()
                .getUrls(context);
        String api = service + "." + key;
        // The diagnostic places the page URL, the saved URLs, the check URL, the API and
        // ConfigStore's operation record side by side.
        return "url=" + url + ",savedUrl=" + savedUrl + ",checkUrl=" + checkUrl + ",api=" + api + ",optRecord=" + ConfigStore
                .getInstance()
                .getOptRecord(context);
    }

}
