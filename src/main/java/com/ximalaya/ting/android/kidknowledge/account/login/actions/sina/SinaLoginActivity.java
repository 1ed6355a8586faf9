/*
 * Runs Weibo single-sign-on login and reports the outcome to the "sina" LoginManager. On creation
 * it registers the app with the Weibo SDK and starts authorization. The SDK's activity result
 * comes back through the SsoHandler, which calls this class's WbAuthListener methods. A valid
 * token is serialised to JSON and handed to the third-party login handler. Every other outcome
 * becomes a LoginResult carrying an error code.
 */
package com.ximalaya.ting.android.kidknowledge.account.login.actions.sina;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.gson.Gson;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.ximalaya.ting.android.kidknowledge.account.AccountManager;
import com.ximalaya.ting.android.kidknowledge.account.ThirdPartyLoginHandler;
import com.ximalaya.ting.android.kidknowledge.account.common.AccountConfig;
import com.ximalaya.ting.android.kidknowledge.account.login.LoginManager;
import com.ximalaya.ting.android.kidknowledge.account.login.actions.LoginResult;

public class SinaLoginActivity extends AppCompatActivity implements WbAuthListener {

    private LoginManager loginHelper;
    private SsoHandler ssoHandler;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Must be set before authorization starts, because every listener callback reports through
        // it.
        loginHelper = AccountManager.getInstance().getLoginManager("sina");
        ssoHandler = new SsoHandler(this);

        AuthInfo authInfo = new AuthInfo(
                this,
                AccountConfig.getWeiboAppKey(),
                AccountConfig.getWeiboRedirectUrl(),
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"
        );

        WbSdk.install(this, authInfo);
        ssoHandler.authorize(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ssoHandler != null) {
            // Forwards the result so the SDK can dispatch onSuccess, cancel or onFailure. The
            // activity then closes whatever the outcome was.
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        finish();
    }


    @Override
    public void onSuccess(Oauth2AccessToken token) {
        ThirdPartyLoginHandler partyLoginHandler = AccountManager.getThirdPartyLoginHandler();
        // If no handler is registered or the session is invalid, the code reports -1 instead of
        // logging in.
        if(partyLoginHandler != null && token.isSessionValid()){
            partyLoginHandler.login("sina", new Gson().toJson(token), loginHelper);
        } else {
            loginHelper.onResult(new LoginResult(-1, "unknown error"));
        }
    }

    @Override
    public void cancel() {
        // Cancellation is reported with code -3.
        loginHelper.onResult(new LoginResult(-3, "request be cancelled"));
    }

    @Override
    public void onFailure(WbConnectErrorMessage wbConnectErrorMessage) {

        // A non-numeric error code string, such as "abc", falls back to -1; the SDK's message text
        // is passed through unchanged.
        int code = 0;
        try {
            code = Integer.parseInt(wbConnectErrorMessage.getErrorCode());
        } catch (Exception e){
            e.printStackTrace();
            code = -1;
        }
        loginHelper.onResult(new LoginResult(code, wbConnectErrorMessage.getErrorMessage(), true));
    }
}
