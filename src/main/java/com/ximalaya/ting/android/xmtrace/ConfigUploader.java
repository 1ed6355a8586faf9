/*
 * Fetches trace configuration from the network and caches it on disk, using one shared background
 * thread, so every query, download and upload runs in submission order. Version queries post each
 * platform's result to TraceApi's handler as MSG_CONFIG_RESULT. Download tasks write the file
 * under TraceConfig.cacheDir and post themselves back as MSG_DOWNLOAD_RESULT. The static ready
 * flag turns true once config content has been read from disk or saved after a download, and
 * nothing here clears it.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.util.NetUtil;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 埋点配置的下载与本地缓存：向配置地址查询各端（原生 / RN bundle）的配置版本，按版本中的地址下载配置文件，
 * 存入 TraceConfig.cacheDir，结果以消息交回 TraceApi 的事件线程。
 */
public class ConfigUploader {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static volatile boolean ready;

    /**
     * Carries its inputs and, once run, its outcome; the task object itself is the message
     * payload, and resultCode, errMsg and model are filled in before it is posted.
     */
    public static class UploadTask implements Runnable {
        public final ConfigInfo.VersionInfo info;
        public final String value;
        public String errMsg;
        public final String fileName;
        public final boolean isRn;
        public boolean resetError;
        /**
         * Stays -1 until run finishes. Then 0 means the file was saved, 1 means the download
         * returned null, and 2 means downloading, decoding, parsing or writing threw.
         */
        public int resultCode = -1;
        public ConfigDataModel model;

        public UploadTask(ConfigInfo.VersionInfo info, String url, String fileName, boolean isRn) {
            this.info = info;
            this.value = url;
            this.fileName = fileName;
            this.isRn = isRn;
        }

        @Override
        public void run() {
            TraceConfig config = TraceApi.getInstance().getConfig();
            try {
                byte[] data = NetUtil.downloadBytes(value, config == null ? null : config.getNetworkDelegate());
                if (data == null) {
                    resultCode = 1;
                } else {
                    // Gzip is detected from the bytes themselves, so either a compressed or a
                    // plain response is accepted.
                    String content = ViewTraceUtils.isGzipData(data)
                            ? ViewTraceUtils.gunzipToString(data, "utf-8") : new String(data, StandardCharsets.UTF_8);
                    if (!isRn) {
                        // Native configs are parsed before the file is written, so malformed JSON
                        // throws, gives code 2 and leaves the earlier cached file untouched;
                        // bundle configs are saved without parsing.
                        model = new Gson().fromJson(content, ConfigDataModel.class);
                    }
                    writeConfigFile(fileName, content);
                    ready = true;
                    resultCode = 0;
                }
            } catch (Exception e) {
                ViewTraceUtils.logError(e);
                errMsg = e.getMessage();
                resultCode = 2;
            }
            // The result is posted whatever the outcome; if no handler exists yet, it is dropped.
            TraceApi.TraceHandler handler = TraceApi.getInstance().getHandler();
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(TraceApi.MSG_DOWNLOAD_RESULT, this));
            }
        }
    }

    public static boolean isReady() {
        return ready;
    }

    public static void submit(UploadTask task) {
        executor.execute(task);
    }

    /**
     * Queues the task on the same single worker as submit.
     */
    public static void startTask(UploadTask task) {
        executor.execute(task);
    }

    /**
     * 查询原生配置的版本列表
     */
    public static void downloadConfigs(String appVersion, String deviceId, String url, List<ConfigInfo.OsInfo> infos) {
        // sdkName is passed as null for native configs.
        requestVersions(appVersion, deviceId, null, url, infos);
    }

    /**
     * 查询 RN bundle 配置的版本列表
     */
    public static void requestRnConfigs(String deviceId, String sdkName, String url, List<ConfigInfo.OsInfo> infos) {
        TraceConfig config = TraceApi.getInstance().getConfig();
        // The app version comes from the current config, or is null when no config is set.
        requestVersions(config == null ? null : config.getAppVersion(), deviceId, sdkName, url, infos);
    }

    private static void requestVersions(final String appVersion, final String deviceId, final String sdkName,
                                        final String url, final List<ConfigInfo.OsInfo> infos) {
        // A null list sends no requests and no messages.
        if (infos == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TraceConfig config = TraceApi.getInstance().getConfig();
                Gson gson = new Gson();
                // One POST per OS entry, one after another; each entry gets its own message even
                // if earlier entries failed.
                for (ConfigInfo.OsInfo info : infos) {
                    boolean success = false;
                    ConfigInfo.VersionInfos versions = null;
                    try {
                        JsonObject body = new JsonObject();
                        body.addProperty("appVersion", appVersion);
                        body.addProperty("deviceId", deviceId);
                        body.addProperty("sdkName", sdkName);
                        body.addProperty("platform", "android");
                        body.add("os", gson.toJsonTree(info));
                        String result = NetUtil.postForString(url, body.toString(),
                                config == null ? null : config.getNetworkDelegate());
                        // success is true only when a non-null response parsed without throwing;
                        // otherwise versions stays null.
                        if (result != null) {
                            versions = gson.fromJson(result, ConfigInfo.VersionInfos.class);
                            success = true;
                        }
                    } catch (Exception e) {
                        ViewTraceUtils.logError(e);
                    }
                    TraceApi.TraceHandler handler = TraceApi.getInstance().getHandler();
                    if (handler != null) {
                        // The payload is packed as an array in the order success, info, versions.
                        handler.sendMessage(handler.obtainMessage(TraceApi.MSG_CONFIG_RESULT,
                                new Object[]{success, info, versions}));
                    }
                }
            }
        });
    }

    /**
     * 读取本地缓存的原生配置
     */
    public static ConfigDataModel loadConfig(TraceConfig config, Context context) {
        if (config == null) {
            return null;
        }
        String content = readConfigFile(config.getConfigFileName());
        if (content == null) {
            return null;
        }
        // Set as soon as the file is read, before parsing, so a cached file that fails to parse
        // still marks the uploader ready.
        ready = true;
        try {
            return new Gson().fromJson(content, ConfigDataModel.class);
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
            return null;
        }
    }

    /**
     * Returns null when no cache directory is set, the file is missing or reading fails.
     */
    public static String readConfigFile(String fileName) {
        if (TraceConfig.cacheDir == null) {
            return null;
        }
        File file = new File(TraceConfig.cacheDir, fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            ViewTraceUtils.logError(e);
            return null;
        }
    }

    static void writeConfigFile(String fileName, String content) throws IOException {
        // With no cache directory the write is skipped and no exception is raised.
        if (TraceConfig.cacheDir == null) {
            return;
        }
        TraceConfig.cacheDir.mkdirs();
        // Creates missing directories first, then overwrites the file; an IOException propagates
        // to the caller, which turns it into result code 2.
        try (OutputStream out = new FileOutputStream(new File(TraceConfig.cacheDir, fileName))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * 配置下载或解析失败的上报
     */
    public static void reportError(TraceConfig config, Map<String, Object> props) {
        // Nothing is sent without a config and its network delegate; the event goes out with the
        // arguments trace and configErr.
        if (config != null && config.getNetworkDelegate() != null) {
            config.getNetworkDelegate().trackEventWithProps("trace", "configErr", props);
        }
    }

    /**
     * 数据解码失败等 SDK 错误的上报
     */
    public static void upload(TraceConfig config, Map<String, Object> props) {
        // Same delegate path as reportError, under the name sdkErr.
        if (config != null && config.getNetworkDelegate() != null) {
            config.getNetworkDelegate().trackEventWithProps("trace", "sdkErr", props);
        }
    }

    /**
     * 调试：把当前加载的埋点配置上传，便于核对
     */
    public static void uploadTracks(final String url) {
        // Queued behind any pending downloads, so it reads the file they wrote.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TraceConfig config = TraceApi.getInstance().getConfig();
                String content = config == null ? null : readConfigFile(config.getConfigFileName());
                // Nothing is sent when there is no config or no cached file.
                if (content == null) {
                    return;
                }
                try {
                    NetUtil.postJson(content.getBytes(StandardCharsets.UTF_8), url, config.getNetworkDelegate());
                } catch (IOException e) {
                    ViewTraceUtils.logError(e);
                }
            }
        });
    }
}
