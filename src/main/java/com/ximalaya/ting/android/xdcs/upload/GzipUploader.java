/*
 * Sends a string as a gzip-compressed JSON POST and reports the outcome through a callback. upload
 * blocks on call.execute, so it has to run off the main thread; ErrorUploadManager calls it from
 * its worker. readBody turns the response body into a string for the JSON check.
 */
package com.ximalaya.ting.android.xdcs.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class GzipUploader implements Uploader {
    @Override
    public void upload(OkHttpClient client, String url, String content, RequestCustomizer requestCustomizer,
                       UploadCallback callback) {
        ByteArrayOutputStream bos = null;
        try {
            byte[] contentBytes = content.getBytes("UTF-8");
            bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(contentBytes);
            // Closing the gzip stream writes its trailer into bos, which has to happen before
            // toByteArray.
            gos.close();

            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .post(RequestBody.create(MediaType.parse("application/json"), bos.toByteArray()));
            // The customizer runs before the encoding headers are set, so header() replaces any
            // same-named value it adds.
            if (requestCustomizer != null) {
                requestCustomizer.customize(requestBuilder);
            }
            Request request = requestBuilder
                    .header("Content-Encoding", "gzip")
                    .header("Transfer-Encoding", "chunked")
                    .build();
            Call call = client.newCall(request);
            Response response = call.execute();

            if (response.isSuccessful()) {
                String responseBodyString = readBody(response);
                JSONObject jsonObject = new JSONObject(responseBodyString);
                int responseCodeFromServer = jsonObject.optInt("ret", -1);
                // A present nonzero ret is an error, e.g. {"ret":3,"msg":"x"} gives onError(3,
                // "x"); a body without ret counts as success.
                if (jsonObject.has("ret") && responseCodeFromServer != 0) {
                    //交予上层回调处理
                    if (callback != null) {
                        callback.onError(responseCodeFromServer, jsonObject.optString("msg", "网络请求失败"));
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            } else {
                //response fail
                response.close();
                // Non-2xx statuses map to code -1.
                if (callback != null) {
                    callback.onError(-1, "response is fail");
                }
            }
        } catch (Exception e) {
            // Failures in compression, the call or JSON parsing, including a non-JSON body, all
            // end up here with code -1.
            if (callback != null) {
                callback.onError(-1, "Exception e " + e.getMessage());
            }
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Non-IO failures while reading, such as a missing body, are rethrown as IOException so
     * callers handle one type.
     */
    public String readBody(Response response) throws IOException {
        try {
            String responseBody = response.body().string();
            return responseBody;
        } catch (Exception e) {
            if (e instanceof IOException) {
                throw e;
            } else {
                throw new IOException("cause:" + e.getMessage());
            }
        }

    }
}
