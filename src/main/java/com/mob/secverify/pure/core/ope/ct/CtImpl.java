/*
 * Runs the China Telecom side of the operator flow in two stages. obtainAccessCode fetches an
 * access code string, caches it in CtPreKeyStore and publishes the parsed code and a
 * PreVerifyResult in PureConfig. verify registers a ResultListener first, then submits either a
 * cached pre-key that is still more than an hour from expiry or a newly fetched one. The listener
 * turns the JSON reply into a VerifyResult. The securityPhone field carries the phone value from
 * the submitted pre-key to that listener.
 */
package com.mob.secverify.pure.core.ope.ct;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.api.c_2;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;

import com.mob.mini.tools.h;
import com.mob.secverify.common.callback.InternalCallback;
import com.mob.secverify.common.exception.VerifyErr;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.AccessCode;
import com.mob.secverify.datatype.AccessCodeCtcc;
import com.mob.secverify.log.PureLog;
import com.mob.secverify.pure.core.ope.BaseOperator;
import com.mob.secverify.pure.core.ope.ct.util.CtAuthOptions;
import com.mob.secverify.pure.core.ope.ct.util.CtPreKeyStore;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;
import com.mob.secverify.pure.store.PureConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CtImpl extends BaseOperator {

    /**
     * Set just before a pre-key is submitted and read by the ResultListener; it stays null if the
     * listener fires before either submit path has run.
     */
    private String securityPhone;

    public CtImpl(HashMap<String, Object> params) {
        super(params);
        PureLog.getInstance().d("CtImpl", ">>>>> Init CtImpl. [clientId: " + this.clientId + ", clientSecret: ***]");
        // Initializes CtAuth with the context and credentials the base class took from params, so
        // it must run before obtainAccessCode or verify.
        CtAuth.getInstance().init(this.context, this.clientId, this.clientSecret,true);
    }

    @Override
    public void obtainAccessCode(InternalCallback<PreVerifyResult> callback) {
        cn.com.chinatelecom.account.api.a_2.a().a((CtSetting) null, new c_2() {
            @Override
            public void a(final String s) {
                Log.d("CtImpl","Obtain access code result: " + s);
                final AccessCode accessCode = new AccessCodeCtcc(s);
                // On the main looper the result is handled inline; otherwise the same handling is
                // wrapped in a Handler.Callback given to h.a.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    if (accessCode.isSuccess()) {
                        PreVerifyResult result = new PreVerifyResult(accessCode.getSecurityPhone(),
                                                                     "CTCC");
                        // The raw string is cached rather than the parsed object, so verify can
                        // rebuild an AccessCodeCtcc from it later.
                        CtPreKeyStore.setPreKey(s);
                        PureConfig.getInstance().setAccessCode(accessCode);
                        PureConfig.getInstance().setPreVerifyResult(result);
                        callback.onSuccess(result);
                    } else {
                        // Failure clears only the shared access code; any cached pre-key and
                        // earlier PreVerifyResult are left untouched.
                        PureConfig.getInstance().setAccessCode(null);
                        callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR, new Throwable(accessCode.getResp())));
                    }
                } else {
                    h.a(0, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (accessCode.isSuccess()) {
                                CtPreKeyStore.setPreKey(s);
                                PreVerifyResult result = new PreVerifyResult(accessCode.getSecurityPhone(), "CTCC");
                                PureConfig.getInstance().setAccessCode(accessCode);
                                PureConfig.getInstance().setPreVerifyResult(result);
                                callback.onSuccess(result);
                            } else {
                                PureConfig.getInstance().setAccessCode(null);
                                callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR, new Throwable(accessCode.getResp())));
                            }
                            return false;
                        }
                    });
                }
            }
        });
    }

    @Override
    public void verify(InternalCallback<VerifyResult> callback) {
        cn.com.chinatelecom.account.sdk.a.a.a().a(context,false, CtAuthOptions.get());
        Log.d("SecPure", "CT verify");
        // Registered before any pre-key is submitted, because both submit paths report their
        // outcome only through this listener.
        cn.com.chinatelecom.account.sdk.a.a.a().a(new ResultListener() {
            @Override
            public void onResult(String r) {
                Log.d("CtImpl",">>>>> verify CtImpl. result: " + r);
                try {
                    // Expects a "data" object holding accessCode and authCode. A missing key or a
                    // non-JSON reply throws JSONException and is reported as an access token
                    // error; a null r becomes "null" and fails the same way. For example,
                    // {"data":{"accessCode":"A1","authCode":"B2"}} yields the token "A1:B2".
                    JSONObject jObj = new JSONObject(String.valueOf(r)).getJSONObject("data");
                    String token = jObj.getString("accessCode") + ":" + jObj.getString("authCode");
                    VerifyResult result = new VerifyResult(securityPhone, token, "CTCC");
                    callback.onSuccess(result);
                    // The pre-key is cleared only after success, making it single-use; a failed
                    // parse leaves it cached.
                    CtPreKeyStore.setPreKey(null);
                } catch (JSONException e) {
                    callback.onFailure(new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR, e));
                }
            }
        });
        String preKey = CtPreKeyStore.getPreKey();
        // getPreKey returns "" when nothing is stored, so an empty cache forces a fresh
        // pre-verify.
        if (TextUtils.isEmpty(preKey)) {
            verifyAfterPreVerify(callback);
        } else {
            AccessCode code = new AccessCodeCtcc(preKey);
            Log.d("CtImpl","ExpireAt:" + code.getExpireAt());
            // Treat the cached pre-key as expired one hour before its actual expiry
            if (System.currentTimeMillis() > code.getExpireAt() - 1 * 60 * 60 * 1000) {
                // For example, with expireAt at 10,000,000 ms, any call after 6,400,000 ms drops
                // the key and fetches a new one.
                CtPreKeyStore.setPreKey(null);
                verifyAfterPreVerify(callback);
            } else {
                // The phone is taken from the cached code before submission so the listener can
                // attach it to the result.
                securityPhone = code.getSecurityPhone();
                cn.com.chinatelecom.account.sdk.a.a.a().a(context, preKey, (TextView) null);
            }
        }
    }

    /**
     * Runs a fresh pre-verify, then submits the newly cached key; pre-verify failures go straight
     * to callback, while success reaches it only through verify's listener.
     */
    private void verifyAfterPreVerify(final InternalCallback<VerifyResult> callback) {
        obtainAccessCode(new InternalCallback() {
            @Override
            public void onSuccess(Object o) {
                PreVerifyResult r = (PreVerifyResult) o;
                // Reads the key back from the store instead of from r, relying on obtainAccessCode
                // storing it before calling onSuccess.
                String preKey = CtPreKeyStore.getPreKey();
                AccessCode accessCode = new AccessCodeCtcc(preKey);
                securityPhone = accessCode.getSecurityPhone();
                cn.com.chinatelecom.account.sdk.a.a.a().a(context, preKey, (TextView) null);
            }

            @Override
            public void onFailure(VerifyException t) {
                callback.onFailure(t);
            }
        });
    }

}
