/*
 * Implements the hybrid library's BridgeModule, which HybridFragment registers to decide which
 * page URLs may call native JS APIs and to sign JS SDK configuration requests. canHandle accepts
 * localhost URLs in debug builds, file URLs loaded in a container that has a component, and hosts
 * that either pass HybridUrlWhitelist or equal "component.xm". authorize gathers the app key,
 * domain and API list and passes them to EncryptUtil for signing.
 */
package com.ximalaya.kidknowledge.pages.hybridview;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.hybridview.BridgeModule;
import com.ximalaya.ting.android.hybridview.HybridContext;
import com.ximalaya.ting.android.hybridview.HybridPageContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.TypedCallback;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

import java.util.HashMap;
import java.util.Map;

public class JsApiAuthorizer implements BridgeModule {

    /**
     * getName returns this value as the module's name.
     */
    public static final String SCRIPT_PATH = "ya/ly.js";

    @Override
    public void authorize(ConfigArgs configResult, TypedCallback<AuthorizedResult> setting) {
        if(!TextUtils.isEmpty( configResult.domain )) {
            Map<String, String> params = new HashMap<>();
            params.put("app_key", configResult.appKey);
            params.put("domain", configResult.domain);
            params.put("js_api_list", configResult.jsApiList);
            EncryptUtil.getInstance(MainApplication.getInstance()).signJsSdk(MainApplication.getInstance(), params);
        }else if(setting!=null){
            setting.onError( -1, "get domain error is empty" );
        }
    }

    @Override
    public boolean canHandle(HybridContext context, String url) {
        if (!TextUtils.isEmpty(url)) {
            // In debug builds, "localhost" anywhere in the URL is enough, including in its path or
            // query.
            if(ConstantsOpenSdk.isDebug&& url.contains("localhost")){
                return true;
            }
            Uri uri = Uri.parse(url);
            boolean isFileLocal = false;
            if(context instanceof HybridPageContainer){
                Component comp = ((HybridPageContainer) context).getComp();
                isFileLocal = uri != null && uri.getScheme() != null && uri.getScheme().contains("file");
                //这里需要注意URL地址要过校验
                if (isFileLocal && comp != null) {
                    return true;
                }
            }
            String host  = uri.getHost();
            // Only the host is passed to isTrustedUrl. Having no scheme, it goes down that
            // method's bare-host path.
            boolean trustedDomain = !TextUtils.isEmpty(host) && (HybridUrlWhitelist.getInstance().isTrustedUrl(host) || "component.xm".equals( host ));
            if(trustedDomain){
               return true;
            }
        }
        return false;
    }

    @Override
    public void invoke(HybridContext container, String module, String action, String id, long t, NativeResponse res) {
        if (container instanceof HybridPageContainer) {
            HybridPageContainer hybridPage = (HybridPageContainer) container;
            hybridPage.getComp();
            hybridPage.getCompPage();
        }

    }

    @Override
    public void setConfig(String key, String value) {

    }

    @Override
    public String getName() {
        return SCRIPT_PATH;
    }
}
