/*
 * Supplies the request signing, headers, query parameters and body parameters that the Signer
 * interface asks for, using the context given at construction. Headers carry the cookie string, an
 * Accept value and the user agent. Query parameters add device, login, version, channel and, when
 * a context exists, device details. Body parameters hold one fixed app id. Each getter builds a
 * new HashMap per call, so callers may change the result without affecting later calls.
 */
package com.ximalaya.kidknowledge.app;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.network.UserAgent;
import com.ximalaya.kidknowledge.service.account.AccountDelegate;
import com.ximalaya.kidknowledge.utils.XiMaCookieManager;
import com.ximalaya.ting.android.configurecenter.api.Signer;
import com.ximalaya.ting.android.encryptservice.DeviceTokenUtil;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

public class AppConfigProvider implements Signer {

    private Context context;

    public AppConfigProvider(Context context) {
        this.context = context;
    }

    @Override
    public String sign(Map<String, String> params) {
        // Signing is handed entirely to the encryption utility, which gets both the context and
        // the parameter map.
        return EncryptUtil.getInstance(context).signRecordParamsAlt(context, params);
    }

    @Override
    public void logEvent(String metric, String event, Map<String, Object> data){

    }

    @Override
    @NonNull
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // If building the cookie or user agent throws, the exception is printed and whatever
        // headers were already put are still returned, so the map may lack some keys.
        try {
            headers.put("Cookie", XiMaCookieManager.Companion.getINSTANCE().buildQueryString(true, context));
            headers.put("Accept", "*/*");
            headers.put("user-agent", UserAgent.UserAgentCompanion.getUserAgent(context));
        }catch (Exception e){
            e.printStackTrace();
        }
        return headers;
    }

    @Override
    @NonNull
    public Map<String, String> getQueryParams() {
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("device", "android");
        AccountDelegate accountDelegate = (AccountDelegate) MainApplication.getInstance().getService("account");
        // uid and token are added only when the account service exists and reports a logged-in
        // user; anonymous requests carry neither.
        if(accountDelegate!=null&&accountDelegate.isLoggedIn()){
            queryParams.put("uid", accountDelegate.getCurrentAccount().getUserInfo().uid + "");
            queryParams.put("token", XiMaCookieManager.Companion.getINSTANCE().getCoid());
        }
        try {
            queryParams.put("version", "3.10.1");
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            queryParams.put("channel", MainApplication.getInstance().getChannel());
        }catch (Exception e){
            e.printStackTrace();
        }
        // With no context the map returns with device, version, channel and any login values, but
        // without deviceId or impl.
        if(context == null){
            return queryParams;
        }
        queryParams.put("deviceId", DeviceTokenUtil.getDeviceToken(context));
        queryParams.put("impl", context.getPackageName());
        return queryParams;
    }

    @Override
    @NonNull
    public Map<String, String> getBodyParams() {
        Map<String, String> bodyParams = new HashMap<>();
        bodyParams.put("appId", "88");
        return bodyParams;
    }
}
