/*
 * Sends trace payloads and fetches configuration over HTTP using blocking OkHttp calls. Each
 * public method builds its own client, derived via newBuilder from the host's client when one is
 * given, otherwise fresh, with method-specific timeouts. postJson gzips its body through
 * GzipInterceptor and feeds response headers back into the UbtSwitch singleton: switch state,
 * interval, sample limit, last switch time and pause time. downloadBytes and postForString make up
 * to two attempts, read the body through readStream, and turn non-200 replies into an EOFException
 * that is caught inside the loop so a second attempt runs.
 */
package com.ximalaya.ting.android.xmtrace.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.timeutil.ServerTimeSync;
import com.ximalaya.ting.android.xmtrace.TraceHost;
import com.ximalaya.ting.android.xmtrace.UbtSwitch;
import com.ximalaya.ting.android.xmtrace.error.CodedException;
import com.ximalaya.ting.android.xmtrace.error.TraceException;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public class NetUtil {

    private static final String TAG = "NetUtil";
    /**
     * 15 000 ms; only sendJson uses it, while the other methods set their own 30 s or 20 s
     * timeouts.
     */
    private static final int TIMEOUT_MILLIS = 15 * 1000;

    /**
     * 上传Json数据.
     *
     * @param value value
     * @param url   url
     * @param host  the trace host object.
     * @return return the server's response.
     */
    public static String postJson(byte[] value, String url, TraceHost host) throws IOException {
        // When the switch is off, no request is made and null is returned, the same value callers
        // get for a failed upload.
        if (!UbtSwitch.getInstance().isEnabled()) {
            return null;
        }

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        OkHttpClient originClient = null;
        Map<String, String> headers = null;

        // only an Error thrown after a successful response skips the pause
        boolean needPause = true;
        Response response = null;
        try {
            // The host is optional; with a null host a new client is built and no extra headers
            // are sent.
            if (host != null) {
                originClient = host.getClient(url);
                headers = host.getHeaders();
            }

            OkHttpClient okHttpClient;
            if (originClient == null) {
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .addInterceptor(new GzipInterceptor()).build();
            } else {
                // newBuilder leaves the host's client unchanged; the copy keeps its settings,
                // overrides both timeouts and adds gzip compression of the body.
                okHttpClient = originClient.newBuilder()
                        .addInterceptor(new GzipInterceptor())
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
            }
            RequestBody body = RequestBody.create(MediaType.parse("text/json;charset=utf-8"), value);
            Request.Builder request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "text/json;charset=utf-8")
                    .post(body);

            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // addHeader appends rather than replaces, so a host header that is also named
                    // Content-Type yields a second value.
                    request.addHeader(header.getKey(), header.getValue());
                }
            }

            response = okHttpClient.newCall(request.build()).execute();

            // Read before the success check, so even an error reply can turn the switch on or off.
            String enableState = response.header(UbtSwitch.SWITCH_KEY);
            if (!TextUtils.isEmpty(enableState)) {
                UbtSwitch.getInstance().setSwitchState(enableState);
            }

            // Non-2xx replies return null, but needPause is still true, so the finally block
            // records a pause.
            if (!response.isSuccessful()) {
                return null;
            }
            needPause = false;
            String responseBody = response.body().string();
            // The last switch time uses server-synced time rather than the device clock.
            UbtSwitch.getInstance().setLastSwitchTime(ServerTimeSync.currentTime());

            String nextDelay = response.header("xlog.nextDelay");
            String sampleLimit = response.header("");
            // Missing headers count as "0", which gives a zero interval and a zero limit.
            if (nextDelay == null) {
                nextDelay = "0";
            }

            if (sampleLimit == null) {
                sampleLimit = "0";
            }

            int intervalSeconds = 0;
            int limit;
            // Both values share one try, so a bad limit keeps the parsed interval: a delay of "30"
            // and a limit of "abc" give interval 30 and limit 0, while a bad delay leaves both at
            // 0.
            try {
                intervalSeconds = Integer.parseInt(nextDelay);
                limit = Integer.parseInt(sampleLimit);
            } catch (Exception e) {
                ViewTraceUtils.logError(e);
                limit = 0;
            }

            UbtSwitch.getInstance().setIntervalSeconds(intervalSeconds);
            UbtSwitch.getInstance().setSampleLimit(limit);
            return responseBody;

        } catch (EOFException e) {
            needPause = true;
            TraceLog.debug(TAG, e.getMessage() + "");
        } catch (IOException e) {
            needPause = true;
            // An IOException with a received 5xx response is logged and swallowed; any other
            // IOException propagates to the caller after the finally block runs.
            if (response != null && response.code() >= 500 && response.code() <= 599) {
                TraceLog.debug(TAG, "Service Unavailable " + e.getMessage());
            } else {
                throw e;
            }
        } catch (Exception e) {
            needPause = true;
            ViewTraceUtils.logError(e);
        } finally {
            // The pause is stored as the current server time, which UbtSwitch can compare against
            // later.
            if (needPause) {
                UbtSwitch.getInstance().setPauseMillis(ServerTimeSync.currentTime());
            }
            if (response != null) {
                // Closing releases the pooled connection on every path, including the early
                // returns inside the try.
                response.close();
            }
        }
        return null;
    }

    /**
     * A one-way POST: it checks no switch, adds no host headers, uses no gzip, and never inspects
     * the reply.
     */
    public static void sendJson(String url, String json, TraceHost host) throws IOException {
        OkHttpClient originClient = null;
        Response response = null;
        try {
            if (host != null) {
                originClient = host.getClient(url);
            }
            OkHttpClient okHttpClient;
            if (originClient == null) {
                okHttpClient = new OkHttpClient.Builder()
                        .connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                        .readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS).build();
            } else {
                okHttpClient = originClient.newBuilder()
                        .connectTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
                        .readTimeout(TIMEOUT_MILLIS, TimeUnit.MILLISECONDS).build();
            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            Request.Builder request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "text/json;charset=utf-8")
                    .post(body);

            // Only the response status line and headers are awaited; the body is discarded when it
            // is closed below.
            response = okHttpClient.newCall(request.build()).execute();
        } catch (IOException e) {
            // network failures are ignored
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }


    /**
     * 通过url下载字符串内容
     *
     * @param url  url
     * @param host the trace host object.
     * @return 下载的内容, 如果下载失败, 返回null.
     */
    @Nullable
    public static byte[] downloadBytes(String url, TraceHost host)
            throws IOException, CodedException, TraceException {

        // Attempt counter; the loop runs at most twice and stops early once a download succeeds.
        int times = 0;
        boolean done = false;
        byte[] result = null;

        OkHttpClient originClient = null;
        Map<String, String> headers = null;

        Response response = null;
        while (times < 2 && !done) {
            InputStream inputStream = null;
            try {
                // The client and headers are fetched from the host again on every attempt.
                if (host != null) {
                    originClient = host.getClient(url);
                    headers = host.getHeaders();
                }

                OkHttpClient okHttpClient;
                if (originClient == null) {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                            .readTimeout(30 * 1000, TimeUnit.MILLISECONDS).build();
                } else {
                    okHttpClient = originClient.newBuilder()
                            .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                            .readTimeout(30 * 1000, TimeUnit.MILLISECONDS).build();
                }

                Request.Builder request = new Request.Builder().url(url).get();

                if (headers != null && headers.size() > 0) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        request.addHeader(header.getKey(), header.getValue());
                    }
                }

                response = okHttpClient.newCall(request.build()).execute();

                // A 304 becomes a TraceException, which is rethrown below without a second
                // attempt, so callers can tell "unchanged" apart from failure.
                if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    throw new TraceException("");
                }
                // Any code other than exactly 200, such as 204 or 404, is routed through
                // EOFException into the retry path.
                if (response.code() != HttpURLConnection.HTTP_OK || !response.isSuccessful()) {
                    throw new EOFException();
                }
                inputStream = response.body().byteStream();
                result = readStream(inputStream);
                inputStream.close();
                inputStream = null;
                // Closed and nulled here so the finally block does not close it a second time.
                response.close();
                response = null;
                done = true;
            } catch (TraceException e) {
                throw e;
            } catch (EOFException e) {
                // Logs the failure and lets the loop continue to a second attempt.
                TraceLog.debug(TAG, "" + e.getMessage());
                if (times == 2) {
                    throw new IOException(response == null ? "request fail"
                            : "request fail, response code : " + response.code());
                }
            } catch (IOException e) {
                if (response != null && response.code() >= 500 && response.code() <= 599) {
                    throw new CodedException("", ((HttpURLConnection) null).getHeaderField("Retry-After"));
                }

                // Any other I/O failure ends the loop at once and propagates.
                throw e;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                        inputStream = null;
                    } catch (IOException e) {
                        ViewTraceUtils.logError(e);
                    }
                }
                if (response != null) {
                    response.close();
                    response = null;
                }
            }
            // Counts every attempt, so after two failed attempts times is 2 and the loop exits.
            times++;
        }
        // Logs the count whenever the second attempt was used, whether or not it succeeded.
        if (times >= 2) {
            TraceLog.verbose(TAG, times + "");
        }
        // Null when both attempts ended in EOFException.
        return result;
    }

    /**
     * Same two-attempt flow as downloadBytes, but it POSTs a JSON string, uses 20 s timeouts, has
     * no 304 case, and decodes the reply as UTF-8.
     */
    public static String postForString(String url, String json, TraceHost host)
            throws IOException, CodedException, TraceException {

        int times = 0;
        boolean done = false;
        byte[] bytes;

        OkHttpClient originClient = null;
        Map<String, String> headers = null;

        Response response = null;
        while (times < 2 && !done) {
            InputStream inputStream = null;
            try {
                if (host != null) {
                    originClient = host.getClient(url);
                    headers = host.getHeaders();
                }

                OkHttpClient okHttpClient;
                if (originClient == null) {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS).build();
                } else {
                    okHttpClient = originClient.newBuilder()
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(20, TimeUnit.SECONDS).build();
                }
                Request.Builder request = new Request.Builder()
                        .url(url)
                        .post(RequestBody.create(MediaType.parse("application/json"), json));


                if (headers != null && headers.size() > 0) {
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        request.addHeader(header.getKey(), header.getValue());
                    }
                }

                response = okHttpClient.newCall(request.build()).execute();

                if (response.code() != HttpURLConnection.HTTP_OK || !response.isSuccessful()) {
                    throw new EOFException();
                }
                inputStream = response.body().byteStream();
                bytes = readStream(inputStream);
                inputStream.close();
                inputStream = null;
                response.close();
                response = null;
                done = true;
                // Returning from inside the try still runs the finally block, which finds both the
                // stream and the response already released.
                return new String(bytes, "utf-8");
            } catch (EOFException e) {
                TraceLog.debug(TAG, "" + e.getMessage());
                if (times == 2) {
                    throw new IOException(response == null ? "request fail"
                            : "request fail, response code : " + response.code());
                }
            } catch (IOException e) {
                if (response != null && response.code() >= 500 && response.code() <= 599) {
                    // The Retry-After value is passed along as is and may be null when the server
                    // omits it.
                    throw new CodedException("", response.header("Retry-After"));
                }
                throw e;
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                        inputStream = null;
                    } catch (IOException e) {
                        ViewTraceUtils.logError(e);
                    }
                }
                if (response != null) {
                    response.close();
                }
            }
            times++;
        }
        if (times >= 2) {
            TraceLog.verbose(TAG, times + "");
        }
        // Reached only when both attempts failed with EOFException.
        return null;
    }

    /**
     * Reads until end of stream in 8 KB chunks and returns every byte read, or an empty array for
     * an empty body; the caller closes the stream.
     */
    private static byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int i;
        while ((i = in.read(buffer, 0, buffer.length)) != -1) {
            bo.write(buffer, 0, i);
        }
        bo.flush();
        return bo.toByteArray();
    }

    /**
     * Compresses request bodies with gzip and marks them with a Content-Encoding header; postJson
     * installs it on every client it builds.
     */
    static class GzipInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // Bodyless requests and ones that already declare an encoding pass through unchanged,
            // which prevents compressing a body twice.
            if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
                return chain.proceed(originalRequest);
            }

            // header() replaces any existing value, and method() keeps the original verb while
            // swapping in the compressed body.
            Request compressedRequest = originalRequest.newBuilder()
                    .header("Content-Encoding", "gzip")
                    .method(originalRequest.method(), gzip(originalRequest.body()))
                    .build();
            return chain.proceed(compressedRequest);
        }

        private RequestBody gzip(final RequestBody body) {
            return new RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType();
                }

                @Override
                public long contentLength() {
                    return -1; //传-1，后续okHttp会使用chunked自动传输，而不是固定长度传输
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // Closing the gzip sink flushes the compressed data and writes the gzip
                    // trailer; without it the server would receive an incomplete stream.
                    BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                    body.writeTo(gzipSink);
                    gzipSink.close();
                }
            };
        }
    }
}
