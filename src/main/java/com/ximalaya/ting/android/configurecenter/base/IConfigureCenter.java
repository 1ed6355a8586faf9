package com.ximalaya.ting.android.configurecenter.base;

import android.content.Context;

import com.ximalaya.ting.android.configurecenter.exception.ConfigUpdateException;

public interface IConfigureCenter extends IQuery {

    @interface Environment {
        /** 正式环境 */
        int ENVIRONMENT_ON_LINE = 1;
        /** 测试环境 */
        int ENVIRONMENT_TEST = 4;
        /** 预发环境 */
        int ENVIRONMENT_UAT = 6;
    }

    void upDateFp(Context context);

    String getFpData(Context context);

    /**
     * Get AB test data.
     * */
    String getXABTestBucketIds(Context context);

    /**
     * path is varargs, so it may hold zero or more entries. Failures surface as
     * ConfigUpdateException.
     */
    void update(Context context, String... path) throws ConfigUpdateException;

    /**
     * 注册配置更新请求结果回调
     *
     * {@link #unRegisterConfigFetchCallback(ConfigFetchCallback)}
     * */
    void registerConfigFetchCallback(ConfigFetchCallback callback);

    /**
     * 反注册配置更新请求结果回调
     *
     * {@link #registerConfigFetchCallback(ConfigFetchCallback)}
     */
    void unRegisterConfigFetchCallback(ConfigFetchCallback callback);

    void removeConfigSettings(Context context);

    /**
     * This is to change environment.
     * */
    void switchEnvironment(Context context, @Environment int environment);

    /**
     * 手动设置配置中心使用的环境，{@link Environment}
     * */
    void setEnvironment(@Environment int environment);

    /**
     * @return {@link Environment}
     */
    @Environment
    int getEnvironment();

    void handlePushInfo(Context context, String info) throws ConfigUpdateException;


    /**
     * The signature supplier is given here, so init must come before any request that needs
     * signing.
     */
    IConfigureCenter init(Context context, ICreateSignature createSignature);

    /**
     * 注册移除外部异步查询配置回调
     * <p>
     * {@link #getStringByAsync(String, String, AsyncConfigCallback)} ()}
     * {@link #getIntByAsync(String, String, AsyncConfigCallback)} ()}
     * {@link #getFloatByAsync(String, String, AsyncConfigCallback)} ()}
     * {@link #getBoolByAsync(String, String, AsyncConfigCallback)} ()}
     * {@link #getMapByAsync(String, String, AsyncConfigCallback)} ()}
     * {@link #getJsonByAsync(String, String, AsyncConfigCallback)} ()}
     * {@link #getItemSettingByAsync(String, String, AsyncConfigCallback)} ()}
     */
    void removeAsyncConfigCallback(AsyncConfigCallback callback);

    /**
     * value is typed Object, so the receiver casts it to match the getter it called.
     */
    interface AsyncConfigCallback {

        /**
         * group and key come back with the value, so one callback can tell several requests apart.
         */
        void onData(String group, String key, Object value);
    }

    interface ConfigFetchCallback {

        void onUpdateSuccess();

        void onRequestError();
    }
}
