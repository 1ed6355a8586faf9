/*
 * Starts a WeChat OAuth authorization request and waits for its result on a local broadcast with
 * the wxloginAction action. The receiver reads errCode and code from the intent, looks up the
 * login callback through AccountManager's registry, and forwards the code as JSON to the
 * configured ThirdPartyLoginHandler. A static flag shared by all instances stops a second receiver
 * from being registered while one is still pending, so whatever sends the broadcast must supply
 * the errCode and code extras this receiver reads.
 */
package com.ximalaya.ting.android.kidknowledge.account.callback.login.wechat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.kidknowledge.account.Account2;
import com.ximalaya.ting.android.kidknowledge.account.AccountManager;
import com.ximalaya.ting.android.kidknowledge.account.ThirdPartyLoginHandler;
import com.ximalaya.ting.android.kidknowledge.account.callback.LoginCallback;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.LoginError;
import com.ximalaya.ting.android.kidknowledge.account.callback.login.LoginHandler;
import com.ximalaya.ting.android.kidknowledge.account.config.AccountInitializer;

import java.util.Map;

import org.json.JSONObject;

public class WeChatLoginHandler<T extends Account2> extends LoginHandler<T> {

    public static final String SCOPE = "snsapi_userinfo";

    public static final String TYPE = "wechat";

    /**
     * True from registering the result receiver until its first broadcast arrives; it is static,
     * so it spans all handler instances.
     */
    private static boolean requesting = false;

    @Override
    public void doLogin(AppCompatActivity activity, Map<String, String> params, LoginCallback<T> callback) {
        // The same app ID from AccountInitializer is used both to create the API client and to
        // register the app with it.
        final String appId = AccountInitializer.getAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
        api.registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = SCOPE;
        req.state = "ximalaya_ting";
        // The request goes out on every call; only the receiver registration below is guarded by
        // the flag.
        api.sendReq(req);
        final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
        //requesting表示登录结果的接收器是否已注册，已注册则不再重复注册
        if (!requesting) {
            requesting = true;
            manager.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregisters and clears the flag first, so each registration consumes one
                    // broadcast and the next doLogin can register again.
                    manager.unregisterReceiver(this);
                    requesting = false;
                    int errCode = intent.getIntExtra("errCode", -1);
                    // Fetched from the registry's getService for the wechat type instead of using
                    // the callback passed to doLogin.
                    LoginCallback<T> accountLoginCallback = AccountManager.getRegistry().getService(TYPE);
                    //authcode与微信登录的逻辑
                    if (errCode != 0) {
                        accountLoginCallback.onError(new LoginError(-3, "request be cancelled"));
                    } else {
                        String code = intent.getStringExtra("code");
                        ThirdPartyLoginHandler loginHandler = AccountManager.getLoginHandler();
                        // Without a configured third-party handler the code goes nowhere and the
                        // callback is not invoked.
                        if (loginHandler != null) {
                            JSONObject rawParams = null;
                            try {
                                // The auth code travels as JSON, e.g. code "abc" gives
                                // {"code":"abc"}; exceptions from building the JSON or from the
                                // handler's login go to onError with code -1.
                                rawParams = new JSONObject();
                                rawParams.put("code", code);
                                loginHandler.login(TYPE, rawParams.toString(), accountLoginCallback);
                            } catch (Exception e) {
                                accountLoginCallback.onError(new LoginError(-1, e.getMessage()));
                            }
                        }
                    }
                }
            }, new IntentFilter("com.ximalaya.ting.android.kidknowledge.wxloginAction"));
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }

}
