/*
 * Holds the common upload parameters that go with each batch. The check methods fill empty fields
 * from the running application before use. createJsonStr hands the whole object, subclass fields
 * included, to UploadLogUtils. getOriginGlobalMap returns only the four base fields plus a fixed
 * os entry.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;
import com.ximalaya.ting.android.xmutil.app.AppHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 每批日志附带的公共参数（应用、设备、版本、渠道）。宿主可继承它增加字段，
 * 子类字段按 keyMap 中的名字（没有则按字段名）一并写入上报的 json。
 */
public class Global {
    /** 字段名到上报 json 键名 */
    public static final Map<String, String> keyMap = new HashMap<>();

    static {
        // The base fields keep their own names as json keys.
        keyMap.put("appId", "appId");
        keyMap.put("deviceId", "deviceId");
        keyMap.put("version", "version");
        keyMap.put("channel", "channel");
    }

    protected String appId;
    protected String deviceId;
    protected String version;
    protected String channel;

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /** 未设置时取应用包名 */
    public void checkAppId() {
        Context context = AppHelper.getApplication();
        // Without an application context appId stays empty, and a later call tries again.
        if (TextUtils.isEmpty(appId) && context != null) {
            appId = context.getPackageName();
        }
    }

    /** 未设置时按设备生成 */
    public void checkDeviceId() {
        // An empty string counts as unset here, the same as null, so an empty id is regenerated.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = BaseDeviceUtil.generateUUID(AppHelper.getApplication());
        }
    }

    /** 未设置时取应用版本名（只保留前三段） */
    public void checkVersion() {
        Context context = AppHelper.getApplication();
        if (TextUtils.isEmpty(version) && context != null) {
            // Any failure, in the package lookup or in the truncation, sets an empty string.
            // isEmpty still treats that as unset, so the next call retries.
            try {
                version = UploadLogUtils.truncateToThreeParts(
                        context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            } catch (Exception e) {
                version = "";
            }
        }
    }

    public void checkChannel() {
        // Only null is replaced; an empty channel is kept and sent as is.
        if (channel == null) {
            channel = "";
        }
    }

    /**
     * Builds a fresh map on each call. Values are null for fields whose check method has not run
     * yet.
     */
    public Map<String, Object> getOriginGlobalMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("appId", appId);
        map.put("deviceId", deviceId);
        map.put("version", version);
        map.put("channel", channel);
        map.put("os", "android");
        return map;
    }

    /**
     * Only IllegalAccessException falls back to "{}"; other exceptions from the serializer
     * propagate to the caller.
     */
    public String createJsonStr() {
        try {
            return UploadLogUtils.globalToJson(this);
        } catch (IllegalAccessException e) {
            return "{}";
        }
    }
}
