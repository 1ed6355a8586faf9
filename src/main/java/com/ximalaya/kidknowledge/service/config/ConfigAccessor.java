package com.ximalaya.kidknowledge.service.config;

import android.os.RemoteException;

/**
 * 配置访问接口
 *
 */
public interface ConfigAccessor {
    /**
     * 获取string型value
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return string型value
     */
    String getStringPreference(String key, String defaultValue) throws RemoteException;

    /**
     * 获取boolean型value
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return boolean型value
     */
    boolean getBooleanPreference(String key, boolean defaultValue) throws RemoteException;

    /**
     * 获取int型value
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return int型value
     */
    int getIntPreference(String key, int defaultValue) throws RemoteException;

    /**
     * put string
     *
     * @param key   键
     * @param value 值
     */
    void putStringPreference(String key, String value) throws RemoteException;

    /**
     * put boolean
     *
     * @param key   键
     * @param value 值
     */
    void putBooleanPreference(String key, boolean value) throws RemoteException;

    /**
     * put int
     *
     * @param key   键
     * @param value 值
     */
    void putIntPreference(String key, int value) throws RemoteException;

    /**
     * 获取数据流量开关
     *
     * @return true表示开启数据流量 false 表示关闭数据流量
     */
    boolean isDataFlowEnabled() throws RemoteException;

    /**
     * 标示数据流量开关
     *
     * @param enabled true表示开启数据流量 false 表示关闭数据流量
     */
    void setDataFlowEnabled(boolean enabled) throws RemoteException;
}
