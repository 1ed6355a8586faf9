/*
 * Creates and caches the app's named services "http", "statistic" and "config", each built on
 * first request and reused afterwards. The constructor sets up the static RemoteProvider with the
 * application context and a header provider whose three lists are all null. It also sets the base
 * URL from getAppName and the config from getHttpRequestProvider. The protected hooks return null,
 * empty or fixed values here, and subclasses override them to supply real settings. Statistics
 * events are uploaded by the inner StatUploader, which gzips JSON and posts it through the cached
 * HTTP service.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.clean.UseCase;
import com.ximalaya.ting.android.clean.params.HeaderProvider;
import com.ximalaya.ting.android.clean.remote.RemoteProvider;
import com.ximalaya.ting.android.config.service.ConfigService;
import com.ximalaya.ting.android.http.HttpRequest;
import com.ximalaya.ting.android.http.HttpRequestConfig;
import com.ximalaya.ting.android.http.HttpResponse;
import com.ximalaya.ting.android.http.cache.CachingHttpService;
import com.ximalaya.ting.android.http.cache.ResultCallback;
import com.ximalaya.ting.android.net.ResponseCallback;
import com.ximalaya.ting.android.net.cookie.CookieInterceptor;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;
import com.brilelia.ting.android.statisticsservice.StatisticsApi;
import com.brilelia.ting.android.statisticsservice.bean.StatData;
import com.brilelia.ting.android.statisticsservice.bean.StatWraper;
import com.brilelia.ting.android.statisticsservice.a.StatisticsRecorder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class ServiceManager {
    protected final BaseApplication application;
    protected CachingHttpService httpService;
    private ConfigService configService;
    private StatisticsApi statisticService;

    public ServiceManager(BaseApplication application) {
        this.application = application;
        RemoteProvider.setContext(this.application);
        RemoteProvider.setHeaderProvider(new HeaderProvider() {
            @Override
            public List<Pair<String, String>> getDefaultHeaders() {
                return null;
            }

            @Override
            public List<Pair<String, String>> getHeaders(UseCase.RequestValues requestValues) {
                return null;
            }

            @Override
            public List<Pair<String, String>> getExtraHeaders() {
                return null;
            }
        });
        RemoteProvider.setBaseUrl(getAppName());
        RemoteProvider.setConfig(getHttpRequestProvider());
    }

    public synchronized void flushHttp() {
        if (httpService != null) {
            // Does nothing until "http" has been requested; otherwise sets the HTTP service's
            // concurrency to 160.
            httpService.setConcurrency(160);
        }
    }

    /**
     * Names match ignoring case; any other name is logged and yields null. The method is
     * synchronized and the lock is reentrant, so the nested getService calls below run under the
     * same lock.
     */
    public synchronized <E> E getService(@NonNull String name) {
        if ("http".equalsIgnoreCase(name)) {
            if (httpService == null) {
                // The config, provider and interceptor hooks return null in this class and are
                // passed through as they are.
                httpService = new CachingHttpService(application, getAppName(), getHttpConfig(), getHttpRequestProvider(), getHttpInterceptor());
            }
            // Unchecked cast: a caller expecting another type gets a ClassCastException at its own
            // assignment.
            return (E) httpService;
        }
        if ("statistic".equalsIgnoreCase(name)) {
            if (statisticService == null) {
                // Creates httpService first because StatUploader.httpUpload reads that field
                // directly.
                getService("http");
                // "account" is not among the names handled here, so unless a subclass overrides
                // getService, this call only logs and returns null.
                getService("account");
                statisticService = createStatisticService();
            }
            return (E) statisticService;
        }
        if ("config".equalsIgnoreCase(name)) {
            if (configService == null) {
                getService("http");
                // getConfigHandler returns null in this class, so configService stays null and
                // creation is retried on every request.
                configService = getConfigHandler();
            }
            return (E) configService;
        }
        Log.e(BaseApplication.class.getSimpleName(), "unknow service\"" + name + "\"");
        return null;
    }

    protected StatisticsApi createStatisticService() {
        return new StatUploader(application, getPlatform());
    }

    protected String getAppName() {
        return "bily";
    }

    protected String getAppSecret() {
        return "";
    }

    protected String getPlatform() {
        return "";
    }

    protected ResultCallback getHttpRequestProvider() {
        return null;
    }

    protected ConfigService getConfigHandler() {
        return null;
    }

    protected CookieInterceptor getHttpInterceptor() {
        return null;
    }

    protected HttpRequestConfig getHttpConfig() {
        return null;
    }

    /**
     * A non-static inner class, so its uploads use the enclosing manager's httpService.
     */
    private final class StatUploader extends StatisticsRecorder {

        public StatUploader(Context context, String pkg) {
            super(context, pkg);
        }

        @Override
        protected void httpUpload(String json, final UploadCallback callback) {
            // With no upload URL, failure is reported as (-1, -1) and nothing is sent.
            if (TextUtils.isEmpty(getUrl())) {
                if (callback != null) {
                    callback.onResult(-1, -1);
                }
                return;
            }

            byte[] bodyByte = null;
            try {
                bodyByte = json.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // UTF-8 is always supported, but the null check still reports failure if encoding
            // threw.
            if (bodyByte == null) {
                if (callback != null) {
                    callback.onResult(-1, -1);
                }
                return;
            }

            ByteArrayOutputStream arrayOutputStream = null;
            GZIPOutputStream gzipOutputStream = null;

            try {
                arrayOutputStream = new ByteArrayOutputStream();
                gzipOutputStream = new GZIPOutputStream(arrayOutputStream);
                gzipOutputStream.write(bodyByte);
                // Closing the gzip stream finishes compression and writes its trailer; reading the
                // bytes before this would give an incomplete body.
                gzipOutputStream.close();

                ByteArrayInputStream inputStream = new ByteArrayInputStream(arrayOutputStream.toByteArray());

                List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
                headers.add(new Pair<String, String>("Content-Encoding", "gzip"));
                headers.add(new Pair<String, String>("Transfer-Encoding", "chunked"));

                // The headers mark the body as gzip-compressed and sent in chunked transfer
                // encoding.
                HttpRequest request = new com.ximalaya.ting.android.http.cache.HttpRequest(getUrl(), "POST", "application/json", inputStream, null, headers);
                // A null httpService or any exception while building the request ends in the catch
                // below, which reports (-1, -1).
                httpService.submit(request, new ResponseCallback<HttpRequest, HttpResponse>() {
                    public void notifyStart(HttpRequest request) {
                    }

                    public void notifyProgress(HttpRequest request, long cur, long total) {

                    }

                    public void notifySuccess(HttpRequest request, HttpResponse response) {
                        if (callback != null) {
                            // Success is reported as (200, 0) whatever the response holds; failure
                            // always as (-1, -1).
                            callback.onResult(200, 0);
                        }
                    }

                    public void notifyFailure(HttpRequest request, HttpResponse response) {
                        if (callback != null) {
                            callback.onResult(-1, -1);
                        }
                    }

                    // The callback's events are forwarded to the notify methods above.
                    @Override
                    public void onStart(HttpRequest task) {
                        notifyStart(task);
                    }

                    @Override
                    public void onProgress(HttpRequest task, long curLen, long totalLength) {
                        notifyProgress(task, curLen, totalLength);
                    }

                    @Override
                    public void onFinish(HttpRequest task, HttpResponse response) {
                        notifySuccess(task, response);
                    }

                    @Override
                    public void onFailed(HttpRequest task, HttpResponse response) {
                        notifyFailure(task, response);
                    }
                });

            } catch (Exception e) {
                if (callback != null) {
                    callback.onResult(-1, -1);
                }
            } finally {
                if (arrayOutputStream != null) {
                    try {
                        arrayOutputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public void onEventElapseLog(String eventId, Map<String, Object> attrs) {
        }

        @Override
        public void onEvent(String eventId, Map<String, Object> attrs) {
            // Every event, whatever its id and attributes, is queued as an "H5ACTION" record with
            // an empty StatData and the current time in milliseconds.
            StatData statData = new StatData();
            StatWraper statWraper = new StatWraper();
            statWraper.props = statData;
            statWraper.ts = System.currentTimeMillis();
            statWraper.type = "H5ACTION";
            push(statWraper);
        }

        @Override
        public void onEventSync(String eventId, Map<String, Object> attrs) {
        }
    }

}
