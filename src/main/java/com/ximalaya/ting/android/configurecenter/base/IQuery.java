package com.ximalaya.ting.android.configurecenter.base;

import com.ximalaya.ting.android.configurecenter.exception.ConfigNotFoundException;
import com.ximalaya.ting.android.configurecenter.model.Item;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Synchronous getters follow three rules. Two-argument String, bool, int and float getters throw
 * ConfigNotFoundException when missing. getJson, getList, getEnum, getMap and getItemSetting
 * return null. Overloads with a default return that default.
 */
public interface IQuery extends IRequest {

    /**
     * 获取字符串配置的值
     *
     * Caution:
     * <li> should use getStringByAsync method as much as possibe.
     * <li> should use getStringByAsync method as much as possibe.
     * <li> should use getStringByAsync method as much as possibe.
     * <li> should use getStringByAsync method as much as possibe.
     * <li> should use getStringByAsync method as much as possibe.
     * <li> should use getStringByAsync method as much as possibe.
     *
     * @param group 对应组名
     * @param key 对应key名
     * @return 如未找到对应组或key，抛出异常
     * @throws ConfigNotFoundException
     * @see #getStringByAsync(String, String, IConfigureCenter.AsyncConfigCallback)
     */
    String getString(String group, String key) throws ConfigNotFoundException;

    /**
     * 获取字符串配置的值
     *
     * @param group    对应组名
     * @param key      对应key名
     * @param defValue 默认值
     */
    String getString(String group, String key, String defValue);

    /**
     * The result is delivered through AsyncConfigCallback.onData, not returned. Callbacks stay
     * registered until removeAsyncConfigCallback is called.
     */
    void getStringByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    /**
     * This takes a default and has no throwing overload here.
     */
    String getJsonString(String group, String key, String defValue);

    /**
     * The JSON text arrives in onData as an Object.
     */
    void getJsonStringByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    /**
     * 获取bool配置的值
     *
     * Caution:
     * <li> should use getBoolByAsync method as much as possibe.
     *
     * @param group 对应组名
     * @param key 对应key名
     * @return 如未找到对应组或key，抛出异常
     * @throws ConfigNotFoundException
     * @see #getBoolByAsync(String, String, IConfigureCenter.AsyncConfigCallback)
     */
    boolean getBool(String group, String key) throws ConfigNotFoundException;

    /**
     * 获取json配置的值
     *
     * Caution:
     * <li> should use getJsonByAsync method as much as possibe.
     * <li> should use getJsonByAsync method as much as possibe.
     * <li> should use getJsonByAsync method as much as possibe.
     * <li> should use getJsonByAsync method as much as possibe.
     * <li> should use getJsonByAsync method as much as possibe.
     * <li> should use getJsonByAsync method as much as possibe.
     *
     * @param group 对应组名
     * @param key 对应key名
     * @return 如未找到对应组或key，返回空
     * @see #getJsonByAsync(String, String, IConfigureCenter.AsyncConfigCallback)
     */
    JSONObject getJson(String group, String key);

    /**
     * The synchronous getJson returns null rather than throwing when the group or key is missing.
     */
    void getJsonByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    /**
     * 获取list配置的值
     *
     * @param group 对应组名
     * @param key   对应key名
     * @return 如未找到对应组或key，返回空
     */
    List getList(String group, String key);

    /**
     * 获取业务定义枚举类配置的值
     *
     * @param group 对应组名
     * @param key   对应key名
     * @return 如未找到对应组或key，返回空
     */
    Enum getEnum(String group, String key);

    /**
     * 获取map配置的值
     *
     * Caution:
     * <li> should use getMapByAsync method as much as possibe.
     *
     * @param group 对应组名
     * @param key   对应key名
     * @return 如未找到对应组或key，返回空
     * @see #getMapByAsync(String, String, IConfigureCenter.AsyncConfigCallback)
     */
    Map getMap(String group, String key);

    /**
     * The synchronous getMap returns null when missing, so this async form is the one to prefer.
     */
    void getMapByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    /**
     * 获取bool配置的值
     *
     * Caution:
     * <li> should use getBoolByAsync method as much as possibe.
     * <li> should use getBoolByAsync method as much as possibe.
     *
     * @param group  对应组名
     * @param key    对应key名
     * @param defVal 默认值
     * @return 如未找到对应组或key，返回默认设定值
     * @see #getBoolByAsync(String, String, IConfigureCenter.AsyncConfigCallback)
     */
    boolean getBool(String group, String key, boolean defVal);

    /**
     * The value reaches onData as an Object, so the caller casts it to the boolean type.
     */
    void getBoolByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    /**
     * 获取int配置的值
     *
     * Caution:
     * <li> should use getIntByAsync method as much as possibe.
     * <li> should use getIntByAsync method as much as possibe.
     *
     * @param group  对应组名
     * @param key    对应key名
     * @param defVal 默认值
     * @return 如未找到对应组或key，返回默认设定值
     * @see #getIntByAsync(String, String, IConfigureCenter.AsyncConfigCallback)
     */
    int getInt(String group, String key, int defVal);

    /**
     * 获取int配置的值
     *
     * Caution:
     * <li> should use getIntByAsync method as much as possibe.
     * <li> should use getIntByAsync method as much as possibe.
     *
     * @param group 对应组名
     * @param key   对应key名
     * @return 如未找到对应组或key，抛出异常
     * @throws ConfigNotFoundException
     * @see #getIntByAsync(String, String, IConfigureCenter.AsyncConfigCallback)
     */
    int getInt(String group, String key) throws ConfigNotFoundException;

    /**
     * This is listed in removeAsyncConfigCallback's links. Remove the callback when it is no
     * longer needed.
     */
    void getIntByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    /**
     * 获取float配置的值
     *
     * Caution:
     * <li> should use getFloatByAsync method as much as possibe.
     * <li> should use getFloatByAsync method as much as possibe.
     *
     * @param group  对应组名
     * @param key    对应key名
     * @param defVal 默认值
     * @return 如未找到对应组或key，返回默认设定值
     * @see #getFloatByAsync(String, String, IConfigureCenter.AsyncConfigCallback)
     */
    float getFloat(String group, String key, float defVal);

    /**
     * 获取float配置的值
     *
     * Caution:
     * <li> should use getFloatByAsync method as much as possibe.
     * <li> should use getFloatByAsync method as much as possibe.
     *
     * @param group 对应组名
     * @param key   对应key名
     * @return 如未找到对应组或key，抛出异常
     * @throws ConfigNotFoundException
     * @see #getFloatByAsync(String, String, IConfigureCenter.AsyncConfigCallback)
     */
    float getFloat(String group, String key) throws ConfigNotFoundException;

    /**
     * The float value arrives as an Object through onData.
     */
    void getFloatByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);

    /**
     * 获取item setting类配置的值
     *
     * Caution:
     * <li> should use getItemSettingByAsync method as much as possibe.
     *
     * @param group 对应组名
     * @param key   对应key名
     * @return 如未找到对应组或key，返回空
     * @see #getItemSettingByAsync(String, String, IConfigureCenter.AsyncConfigCallback)
     */
    Item getItemSetting(String group, String key);

    /**
     * The synchronous getItemSetting returns null when missing.
     */
    void getItemSettingByAsync(String group, String key, IConfigureCenter.AsyncConfigCallback callback);
}
