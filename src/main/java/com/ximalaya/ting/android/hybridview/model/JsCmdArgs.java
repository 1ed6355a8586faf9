package com.ximalaya.ting.android.hybridview.model;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.exception.InvalidArgsException;
import com.ximalaya.ting.android.hybridview.plugin.JsService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call from a page. The page calls prompt(service, json): the message names the service and
 * the default value holds {"action", "args", "key", "sync"}; calls from the JS SDK (ya.js) also
 * carry "apiVersion" and are answered through _xmJsBridge, older ones name the action "cmd" and
 * are answered through YA.callH5.
 */
public class JsCmdArgs {
    public String service;
    public String action;
    public JSONObject actionArgs;
    public String callBackKey;
    public boolean isSync;
    public boolean isJsSdkArgs;
    public String apiVersion;

    public JsCmdArgs() {
    }

    /** A call made from the native side: the service's action with its arguments, answered under callBackKey. */
    public JsCmdArgs(String service, String action, String callBackKey, JSONObject actionArgs) {
        this.service = service;
        this.action = action;
        this.callBackKey = callBackKey;
        this.actionArgs = actionArgs != null ? actionArgs : new JSONObject();
    }

    public static JsCmdArgs parse(String service, String argsStr) throws InvalidArgsException {
        if (TextUtils.isEmpty(service) || TextUtils.isEmpty(argsStr)) {
            throw new InvalidArgsException("empty prompt call");
        }
        try {
            JSONObject json = new JSONObject(argsStr);
            JsCmdArgs args = new JsCmdArgs();
            args.service = service;
            args.isJsSdkArgs = json.has(JsService.KEY_API_VERSION);
            args.apiVersion = json.optString(JsService.KEY_API_VERSION, null);
            args.action = json.has(JsService.KEY_ACTION) ? json.getString(JsService.KEY_ACTION)
                    : json.optString(JsService.KEY_CMD, null);
            if (TextUtils.isEmpty(args.action)) {
                throw new InvalidArgsException("no action in " + argsStr);
            }
            JSONObject params = json.optJSONObject(JsService.KEY_ARGS);
            args.actionArgs = params != null ? params : new JSONObject();
            args.callBackKey = json.optString(JsService.KEY_KEY, null);
            args.isSync = json.optBoolean("sync", false);
            return args;
        } catch (JSONException e) {
            throw new InvalidArgsException(e);
        }
    }

    @Override
    public String toString() {
        return "JsCmdArgs{" + service + "." + action + ", args=" + actionArgs + ", key=" + callBackKey
                + ", sync=" + isSync + ", sdk=" + isJsSdkArgs + "}";
    }
}
