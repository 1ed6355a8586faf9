/*
 * Reports error messages to a configured endpoint in the background. reportError wraps the module
 * and reason into a single-entry record, serializes it with Gson on a worker thread, and passes
 * the JSON to the uploader with the client, URL and customizer from the UploadConfig. setConfig
 * must be called first, since without a config, or with it disabled, reports are dropped; the
 * worker is created lazily unless setExecutor supplies one.
 */
package com.ximalaya.ting.android.xdcs.upload;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xdcs.upload.modle.XDCSErrorData;
import com.ximalaya.ting.android.xdcs.upload.modle.XDCSErrorRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ErrorUploadManager {
    private static final String TAG = "XDCSErrorUploadManager";
    /**
     * Upper limit on the JSON string length in characters, 512000; larger records are not sent.
     */
    public static final long MAX_LENGTH = 500 * 1024;

    private UploadConfig config;
    private Uploader uploader = new GzipUploader();

    private ErrorUploadManager() {
    }

    private static class InstanceHolder {
        private static ErrorUploadManager INSTANCE = new ErrorUploadManager();
    }

    public static ErrorUploadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setConfig(UploadConfig config) {
        this.config = config;
    }

    public void setExecutor(ExecutorService executor) {
        this.executor = executor;
    }

    /**
     * Returns at once; the config is read again on the worker thread when the upload runs.
     */
    public void reportError(String module, String exceptionReason) {
        if (config == null) {
            return;
        }
        if (!config.isEnabled()) {
            return;
        }

        XDCSErrorData data = new XDCSErrorData();

        Map map = new HashMap();
        map.put("module", module);
        // The timestamp appears both as a string property and as the record's ts field.
        map.put("ts", System.currentTimeMillis() + "");
        map.put("type", "ERROR");
        map.put("exceptionReason", exceptionReason);
        data.props = map;
        data.setType("ERROR");
        data.setTs(System.currentTimeMillis());
        List<XDCSErrorData> dataList = new ArrayList<>();
        dataList.add(data);
        final XDCSErrorRecord record = XDCSErrorRecord.createXdcsRecord(dataList);
        // Lazy creation; initExecutor re-checks under its lock so concurrent first calls build one
        // pool.
        if (executor == null) {
            initExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String content = new Gson().toJson(record);
                // Empty or oversized JSON, or a null uploader, ends the task without sending or
                // logging.
                if (!TextUtils.isEmpty(content) && content.length() < MAX_LENGTH && uploader != null) {
                    uploader.upload(config.getHttpClient(), config.getUrl(), content, config.getRequestCustomizer(), new Uploader.UploadCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(int code, String msg) {
                            Log.d(TAG, "onError " + msg);

                        }
                    });
                }
            }
        });
    }

    /**
     * Volatile so a pool built on one thread is seen by other threads without locking.
     */
    private volatile ExecutorService executor;

    private static final int QUEUE_CAPACITY = 30;

    private static final int POOL_SIZE = 1;

    private synchronized void initExecutor() {
        if (executor == null) {
            // One thread with a queue of 30 waiting tasks; a 32nd pending report while one runs is
            // logged and dropped by the handler below.
            executor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(QUEUE_CAPACITY),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(@NonNull Runnable r) {
                            return new Thread(r, "xdcs_post_thread");
                        }
                    }, new RejectedExecutionHandler() {
                @Override
                public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                    Log.e(TAG, "xdcs_post_thread task is rejected ");
                }
            });
        }
    }

}
