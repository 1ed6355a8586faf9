// Stand-in for the player SDK's ProtectUrlUtil (outside code, not served): builds a media address from the
// server's file answer (domain, file id, ep, duration), and asks the app's base URL for that answer
// with the provider's cookie.
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.datatrasfer.PlayerNetParam;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

public class ProtectUrlUtil {

    /** domain/file_id with ep and duration as query; null without a domain or file id. */
    public static String getAntiLeechUrl(Context context, Map<String, String> params) {
        String domain = params.get("domain");
        String fileId = params.get("file_id");
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(fileId)) {
            return null;
        }
        Uri.Builder builder = Uri.parse(domain).buildUpon().appendEncodedPath(fileId);
        for (String key : new String[]{"ep", "duration", "api_version"}) {
            if (!TextUtils.isEmpty(params.get(key))) {
                builder.appendQueryParameter(key, params.get(key));
            }
        }
        return builder.build().toString();
    }

    /** GET the provider's base URL for params "type" and "id"; the answer's file fields become the address. */
    public static void getProtectUrl(Context context, Map<String, String> params, IDataCallBack<String> callBack) {
        Handler main = new Handler(Looper.getMainLooper());
        CommonRequest.PlayerNetParamProvider provider = CommonRequest.getPlayerNetParamProvider();
        if (provider == null) {
            callBack.onError(-1, "no provider");
            return;
        }
        int type = params.containsKey("type") ? Integer.parseInt(params.get("type")) : 0;
        Uri.Builder builder = Uri.parse(provider.getProtectBaseUrl(type) + params.get("id")).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        String url = builder.build().toString();
        // the media server knows the asker by the cookie the provider names (a bought item plays only for its buyer)
        PlayerNetParam asker = provider.getTingPhoneNetParam();
        String cookie = asker == null || asker.cookie == null ? "" : asker.cookie;
        new Thread(() -> {
            try (Response response = BaseCall.getInstanse().getOkHttpClient().newCall(new Request.Builder().url(url).header("Cookie", cookie).build()).execute()) {
                JSONObject body = new JSONObject(response.body().string());
                if (!response.isSuccessful() || body.optInt("ret", -1) != 0) {
                    main.post(() -> callBack.onError(response.code(), body.optString("msg")));
                    return;
                }
                Map<String, String> file = new HashMap<>();
                file.put("file_id", body.optString("fileId"));
                file.put("ep", body.optString("ep"));
                file.put("duration", body.optString("duration"));
                file.put("api_version", body.optString("apiVersion"));
                file.put("domain", body.optString("domain"));
                String playUrl = getAntiLeechUrl(context, file);
                main.post(() -> callBack.onSuccess(playUrl));
            } catch (Exception e) {
                main.post(() -> callBack.onError(-1, e.getMessage()));
            }
        }).start();
    }
}
