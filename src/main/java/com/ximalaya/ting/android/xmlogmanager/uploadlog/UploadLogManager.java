/*
 * Sets up process-wide logging. init stores the UploadLogConfig and keeps an application context.
 * It then builds a Manager whose uploader and extra-parameter provider call back into the config's
 * callback, and hands that Manager to XmLog.init. The single instance comes from a holder class.
 * getConfig and getAppContext return null until init has run, which is why UploadDebugTracker
 * checks them before use. setLogLevel keeps the config's max count and UploadLogBase.env in step.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmlog.XmLog;
import com.ximalaya.ting.android.xmlog.manager.ExtraParamsProvider;
import com.ximalaya.ting.android.xmlog.manager.Manager;

import java.util.Map;

import okhttp3.OkHttpClient;

public class UploadLogManager {
    private Context appContext;
    private UploadLogConfig config;

    private UploadLogManager() {

    }

    public static UploadLogManager getInstance() {
        return ManagerHolder.instance;
    }

    public void init(@NonNull Context context, @NonNull UploadLogConfig config) {
        // Assigned first because the anonymous uploader settings below and setLogLevel at the end
        // both read this field.
        this.config = config;
        // Only appContext is narrowed to the application context. LogUploader2 and XmLog.init
        // receive the context exactly as passed.
        if (context instanceof Application) {
            appContext = context;
        } else {
            appContext = context.getApplicationContext();
        }

        // Flag is always false. The other switches are copied from the config now, so later
        // changes to the config's print or upload flags never reach this Manager.
        Manager manager = new Manager.Builder()
                .setUploadEnabled(config.isUploadEnabled())
                .setPrintEnabled(config.isPrintEnabled())
                .setFlag(false)
                .setUploader(new LogUploader2(context, new UploadConfig() {
                        // Each method reads the callback on every call instead of capturing it, so
                        // it follows whatever config the latest init stored. Without a callback,
                        // the client, URL and global are null and debug is false.
                        @Override
                        public OkHttpClient getHttpClient() {
                            if (UploadLogManager.this.config.getCallback() != null) {
                                return UploadLogManager.this.config.getCallback().getHttpClient();
                            }
                            return null;
                        }

                        @Override
                        public String getServerUrl() {
                            if (UploadLogManager.this.config.getCallback() != null) {
                                return UploadLogManager.this.config.getCallback().getServerUrl();
                            }
                            return null;
                        }

                        @Override
                        public Global getGlobal() throws Exception {
                            if (UploadLogManager.this.config.getCallback() != null) {
                                return UploadLogManager.this.config.getCallback().getGlobal();
                            }
                            return null;
                        }

                        @Override
                        public boolean isDebug() {
                            if (UploadLogManager.this.config.getCallback() != null) {
                                return UploadLogManager.this.config.getCallback().isDebug();
                            }
                            return false;
                        }
                    }))
                .setTag(config.getTag())
                .setExtraParamsProvider(new ExtraParamsProvider() {
                    @Override
                    public Map<String, Object> getExtraParams(String path, String data) {
                        if (UploadLogManager.this.config.getCallback() != null) {
                            return UploadLogManager.this.config.getCallback().getExtraParams(path, data);
                        }
                        return null;
                    }
                })
                .setCompress(config.isCompress())
                .setDebugLogger(config.getDebugLogger())
                .build();
        XmLog.init(context, manager);
        // Runs after XmLog.init and applies the configured max count as the current level.
        setLogLevel(config.getMaxCount());

    }

    public Context getAppContext() {
        return appContext;
    }

    public UploadLogConfig getConfig() {
        return config;
    }

    private static class ManagerHolder {
        public static UploadLogManager instance = new UploadLogManager();
    }


    public static void setLogLevel(int logLevel) {
        // Only a changed level is written. Example: with env at 4, setLogLevel(6) sets both
        // maxCount and env to 6, and a second setLogLevel(6) does nothing. Before init there is no
        // config, so only env changes.
        if (logLevel != UploadLogBase.env) {
            if (UploadLogManager.getInstance().getConfig() != null) {
                UploadLogManager.getInstance().getConfig().setMaxCount(logLevel);
            }
            UploadLogBase.env = logLevel;
        }
    }

    public @interface LogLevel {
        int LOW = 1;
        int MEDIUM = 4;
        int HIGH = 6;
        int MAX = 100;
    }
}
