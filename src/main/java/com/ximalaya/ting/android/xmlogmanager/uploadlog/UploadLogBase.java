/*
 * Holds the environment selection and the retry state shared by log uploaders. A static env, which
 * saveEnv can pin through savedEnv, picks the collector and realtime endpoints. lastUploadTime,
 * failCount and retryAt carry the backoff. isReadyToUpload computes retryAt lazily through
 * computeBackoff and randomDelay, which subclasses may override, and resetBackoff forces the next
 * check to recompute it.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;

import java.util.Random;

import com.ximalaya.ting.android.xmutil.ProcessUtils;

public class UploadLogBase {

    /** 开关状态键名 */
    public static String SWITCH_HEADER = "x-a1-xlog-switch";

    /** 环境配置的键名 */
    public static final String ENV_KEY = "xlog_env";

    /** 线上环境的采集服务URL */
    public static final String ONLINE_COLLECTOR_URL = "http://collector.example/collector/xl/v2?v=v3";
    /** 线上环境的实时日志URL */
    public static final String ONLINE_REALTIME_URL = "https://collector.example/xrc/rt/v1?v=v3";
    /** 测试环境的采集服务URL */
    public static final String TEST_COLLECTOR_URL = "http://collector-test.example/collector/xl/v2?v=v3";
    /** 测试环境的实时日志URL */
    public static final String TEST_REALTIME_URL = "https://collector-test.example/xrc/rt/v1?v=v3";
    /** UAT环境的采集服务URL */
    public static final String UAT_COLLECTOR_URL = "http://uat.example/log/collector/xl/v2?v=v3";
    /** UAT环境的实时日志URL */
    public static final String UAT_REALTIME_URL = "http://collector-uat.example/xrc/rt/v1?v=v3";
    /** 开发环境的采集服务URL */
    public static final String DEV_XLD_URL = "http://test.example/log/collector/xy-xld/v1";
    /** 测试环境的checkout接口URL */
    public static final String TEST_CHECKOUT_URL = "http://collector-test.example/collector/api/checkout/v1";

    /** 当前环境配置，默认为ONLINE环境 */
    protected static int env = EnvType.ENV_ONLINE;
    /** 环境类型常量定义 */
    public @interface EnvType {
        /** 线上环境 */
        int ENV_ONLINE = 1;
        /** 测试环境 */
        int ENV_TEST = 4;
        /** UAT环境 */
        int ENV_UAT = 6;
        /** 开发环境 */
        int ENV_DEV = 100;
    }

    /** 上次上传时间戳，用于计算下次上传时间 */
    protected long lastUploadTime;

    /** 连续失败次数，用于指数退避算法 */
    protected int failCount;

    /** 开关状态，on表示开启，off表示关闭 */
    protected String switchState = "on";
    /** 距上次上传需等待的退避时长 */
    protected long retryAt = 0;

    private static final int MAX_JITTER_SECONDS = 900;
    private static final int BACKOFF_BASE_MS = 120_000;

    /** 检查是否已过退避时间，可以进行重试 */
    protected boolean isReadyToUpload() {
        // The switch value "off" blocks uploads no matter what the backoff says.
        if ("off".equals(switchState)) {
            return false;
        }
        // A retryAt of 0 or less is the signal to recompute; a positive value is reused until
        // resetBackoff clears it.
        if (retryAt <= 0) {
            computeBackoff();
        }
        return System.currentTimeMillis() >= lastUploadTime + retryAt;
    }

    /** 获取当前环境的采集服务URL */
    protected String getCollectorUrl() {
        // Any value that is not a known environment falls back to the online endpoint.
        if (env == EnvType.ENV_ONLINE) {
            return ONLINE_COLLECTOR_URL;
        } else if (env == EnvType.ENV_TEST) {
            return TEST_COLLECTOR_URL;
        } else if (env == EnvType.ENV_DEV) {
            return DEV_XLD_URL;
        } else if (env == EnvType.ENV_UAT) {
            return UAT_COLLECTOR_URL;
        } else {
            return ONLINE_COLLECTOR_URL;
        }
    }

    /** 获取当前环境的实时日志URL */
    protected String getRealtimeUrl() {
        if (env == EnvType.ENV_ONLINE) {
            return ONLINE_REALTIME_URL;
        } else if (env == EnvType.ENV_TEST) {
            return TEST_REALTIME_URL;
        } else if (env == EnvType.ENV_DEV) {
            // The dev environment uses the test realtime endpoint.
            return TEST_REALTIME_URL;
        } else if (env == EnvType.ENV_UAT) {
            return UAT_REALTIME_URL;
        } else {
            return ONLINE_REALTIME_URL;
        }
    }

    private static int savedEnv;

    /**
     * 设置环境类型
     * @param env 环境类型，参考 {@link EnvType}
     */
    public static void setEnv(int env) {
        // A saved environment takes precedence over any requested value except dev. With savedEnv
        // 4, setEnv(1) leaves env at 4, while setEnv(100) switches to dev.
        if ((env != EnvType.ENV_DEV && savedEnv > 0)) {
            UploadLogBase.env = savedEnv;
            return;
        }
        if (env != UploadLogBase.env) {
            UploadLogBase.env = env;
        }
    }

    /** 保存环境配置 */
    public static void saveEnv(Context context, int env0) {
        // The saved value is applied at once unless dev is active. It is persisted only from the
        // main process, under ENV_KEY.
        savedEnv = env0;
        if (env != EnvType.ENV_DEV) {
            env = savedEnv;
        }
        if (ProcessUtils.isMainProcess(context)) {
            LogPreferences.getInstance(context).putInt(ENV_KEY, env0);
        }
    }

    /** 根据失败次数计算指数退避延迟 */
    protected void computeBackoff() {
        // With failCount 1, for example, retryAt is 120,000 ms plus a jitter of up to 898,000 ms;
        // from the third failure on, the base is 480,000 ms.
        if (failCount == 0) {
            retryAt = 0;
        } else if (failCount == 1) {
            retryAt = BACKOFF_BASE_MS + randomDelay();
        } else if (failCount == 2) {
            retryAt = BACKOFF_BASE_MS * 2 + randomDelay();
        } else if (failCount >= 3) {
            retryAt = BACKOFF_BASE_MS * 4 + randomDelay();
        }
    }

    /** 生成随机抖动延迟 */
    protected long randomDelay() {
        // The jitter is drawn as whole seconds from 0 to 898, because the modulo maps 899 to 0,
        // and then converted to milliseconds.
        return (new Random(System.currentTimeMillis()).nextInt(MAX_JITTER_SECONDS) % (MAX_JITTER_SECONDS - 1)) * 1000;
    }

    /** 重置退避等待时间 */
    protected void resetBackoff() {
        retryAt = 0;
    }
}
