/*
 * Fetches chat-room login info over HTTP. getChatRoomLoginInfo uses the main URL, or the reserve
 * when the main one is empty, and on an error retries once with the reserve if it is set and
 * differs. requestLoginInfo adds the params as query parameters, sends the GET on the shared
 * OkHttp client and answers on OkHttp's callback thread; deliverSuccess and deliverError then
 * repost the final result to the main thread. Codes: 1004 no or unparseable URL, 1005 network
 * failure, else the HTTP status, the server's ret, or -1.
 */
package com.ximalaya.ting.android.liveim.lib.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.im.base.http.base.BaseCall;
import com.ximalaya.ting.android.im.base.http.base.IDataCallBack;
import com.ximalaya.ting.android.liveim.lib.config.LoginUrlConfig;
import com.ximalaya.ting.android.liveim.lib.model.ChatRoomLoginInfo;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP requests of the chat room. The login info is a GET on the login URL with appId, roomId,
 * userId and clientType; the answer is {"ret":0,"msg":"","data":{ChatRoomLoginInfo}}. When the
 * main URL fails the reserve URL is tried. Results arrive on the main thread.
 */
public class ChatRoomHttpRequests {
    /**
     * Bound to the main looper, so every final result arrives on the main thread.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static final Gson sGson = new Gson();

    public static void getChatRoomLoginInfo(final Map<String, String> params, final IDataCallBack<ChatRoomLoginInfo> callBack) {
        final String mainUrl = LoginUrlConfig.getLoginUrl();
        final String reserveUrl = LoginUrlConfig.getReserveLoginUrl();
        // With both URLs empty no request is sent.
        if (TextUtils.isEmpty(mainUrl) && TextUtils.isEmpty(reserveUrl)) {
            deliverError(callBack, 1004, "No Login Url!");
            return;
        }
        requestLoginInfo(TextUtils.isEmpty(mainUrl) ? reserveUrl : mainUrl, params, new IDataCallBack<ChatRoomLoginInfo>() {
            @Override
            public void onSuccess(ChatRoomLoginInfo data) {
                deliverSuccess(callBack, data);
            }

            @Override
            public void onError(int code, String message) {
                // Retries only with a distinct reserve: when the main one was empty the first
                // request already used the reserve, and a reserve equal to the main one would
                // repeat the same failure.
                if (!TextUtils.isEmpty(mainUrl) && !TextUtils.isEmpty(reserveUrl) && !reserveUrl.equals(mainUrl)) {
                    requestLoginInfo(reserveUrl, params, new IDataCallBack<ChatRoomLoginInfo>() {
                        @Override
                        public void onSuccess(ChatRoomLoginInfo data) {
                            deliverSuccess(callBack, data);
                        }

                        @Override
                        public void onError(int code, String message) {
                            // The reserve's error replaces the main one's.
                            deliverError(callBack, code, message);
                        }
                    });
                } else {
                    deliverError(callBack, code, message);
                }
            }
        });
    }

    private static void requestLoginInfo(String url, Map<String, String> params, final IDataCallBack<ChatRoomLoginInfo> callBack) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // Reported at once on the caller's thread rather than from OkHttp;
            // getChatRoomLoginInfo still reposts it to the main thread.
            callBack.onError(1004, "Bad Login Url " + url);
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Request request = new Request.Builder().url(urlBuilder.build()).get().build();
        BaseCall.getInstanse().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(1005, "Http Fail! " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    ResponseBody body = response.body();
                    String text = body != null ? body.string() : null;
                    if (!response.isSuccessful() || text == null) {
                        // A non-2xx status or a missing body reports the status itself; a 502
                        // answer gives code 502.
                        callBack.onError(response.code(), "Http Code " + response.code());
                        return;
                    }
                    JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                    // A missing ret counts as -1, which fails the check below.
                    int ret = json.has("ret") ? json.get("ret").getAsInt() : -1;
                    JsonElement data = json.get("data");
                    if (ret != 0 || data == null || !data.isJsonObject()) {
                        // When ret is 0 but data is missing or not an object the code becomes -1;
                        // otherwise the server's ret goes on with its msg, or with a fixed text
                        // when msg is absent.
                        callBack.onError(ret == 0 ? -1 : ret, json.has("msg") ? json.get("msg").getAsString() : "Wrong Login Info");
                        return;
                    }
                    callBack.onSuccess(sGson.fromJson(data, ChatRoomLoginInfo.class));
                } catch (Exception e) {
                    // Any parse failure, such as a body that is not a JSON object or a ret that is
                    // not a number, ends here with code -1.
                    callBack.onError(-1, "Wrong Login Info! " + e.getMessage());
                } finally {
                    // Runs on every path, the early returns included, so the response is always
                    // closed.
                    response.close();
                }
            }
        });
    }

    private static void deliverSuccess(final IDataCallBack<ChatRoomLoginInfo> callBack, final ChatRoomLoginInfo data) {
        // With no callback the result is dropped.
        if (callBack == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(data);
            }
        });
    }

    private static void deliverError(final IDataCallBack<ChatRoomLoginInfo> callBack, final int code, final String message) {
        if (callBack == null) {
            return;
        }
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(code, message);
            }
        });
    }
}
