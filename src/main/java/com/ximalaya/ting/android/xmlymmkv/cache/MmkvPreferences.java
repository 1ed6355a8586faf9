/*
 * Extends the preferences facade with change notification. A static map keyed by store name holds
 * one BaseMMKV per registered store. registerStore attaches a ChangeListener whose save, delete
 * and update callbacks all route through notifyChange to the MmkvComponentManager singleton. The
 * constructor takes the same singleton and registers its receivers only for the application
 * context. The listener, cared-key and service methods delegate to static methods of
 * MmkvValueInfoCentreService.
 */
package com.ximalaya.ting.android.xmlymmkv.cache;

import android.content.Context;

import com.ximalaya.ting.android.xmlymmkv.BaseMMKV;
import com.ximalaya.ting.android.xmlymmkv.callback.RemoteCallback;
import com.ximalaya.ting.android.xmlymmkv.listener.ChangeListener;
import com.ximalaya.ting.android.xmlymmkv.listener.ChangeType;
import com.ximalaya.ting.android.xmlymmkv.component.MmkvComponentManager;
import com.ximalaya.ting.android.xmlymmkv.component.MmkvValueInfoCentreService;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 封装MMKV,提供跨进程通信功能。
 */
public abstract class MmkvPreferences extends BasePreferences {

    public static final boolean ENABLED = true;

    private static final String EMPTY_VALUE = "";
    //store集合
    protected static Map<String, BaseMMKV> stores = new ConcurrentHashMap<>();

    private MmkvComponentManager valueInfoManager;

    /**
     * Registers receivers only when given the application context itself. An activity or service
     * context skips registration, though valueInfoManager is still set for dispatchChange.
     */
    public MmkvPreferences(Context context) {
        valueInfoManager = MmkvComponentManager.getInstance();
        if (context.equals(context.getApplicationContext())) {
            initManager(context);
        }
    }

    private void initManager(Context context) {
        if (context == null) {
            return;
        }
        valueInfoManager.registerReceivers(context);
    }

    //////////////////////////////////////////////

    /**
     * 注册仓库，仓库中的值变化时发出通知
     *
     * @param storeName 仓库名
     * @param cryptKey  加密key
     */
    protected static void registerStore(final Context context, final String storeName, final String cryptKey) {

        // Each save, deletion or update made through this BaseMMKV becomes a notifyChange call
        // tagged with the store name and change type. The context captured here is the one passed
        // to registerStore.
        stores.put(storeName, new BaseMMKV(context, storeName, cryptKey, new ChangeListener() {
            @Override
            public void onSave(String key, Object value) {
                notifyChange(context, ChangeType.SAVE, storeName, key, value);

            }

            @Override
            public void onDelete(String key, Object value) {
                notifyChange(context, ChangeType.DELETE, storeName, key, value);
            }

            @Override
            public void onUpdate(String key, Object value) {
                notifyChange(context, ChangeType.UPDATE, storeName, key, value);
            }
        }));
    }


    /**
     * 启动监听服务
     *
     * @param context 同上方法
     * @param clz     继承类中的MmkvValueInfoCentreService
     */
    public boolean startServiceFor(Context context, Class<? extends MmkvValueInfoCentreService> clz) {
        // The service is always started with the application context, whatever context the caller
        // passes.
        return MmkvValueInfoCentreService.tryStartService(context.getApplicationContext(), clz);
    }

    /**
     * 停止监听服务
     *
     * @param context 同上方法
     */
    public boolean startService(Context context) {
        return MmkvValueInfoCentreService.tryStopService(context);
    }

    /**
     * 添加监听
     *
     * @param callback 观察者
     */
    public void addValueListener(RemoteCallback callback) {
        MmkvValueInfoCentreService.addListener(callback);
    }

    /**
     * 移除监听
     *
     * @param callback 观察者
     */
    public void removeValueListener(RemoteCallback callback) {
        MmkvValueInfoCentreService.removeListener(callback);
    }

    /**
     * 由本类发出
     *
     * @param storeName 仓库名
     * @param key       值key
     * @param type      变化类型
     */
    public boolean dispatchChange(String storeName, String key, ChangeType type) {
        // A null key dispatches nothing and returns false. Otherwise, the manager's result is
        // returned as is.
        if (key == null) {
            return false;
        }
        return valueInfoManager.dispatchChange(storeName, key, type, true);
    }

    /**
     * 添加指定监听
     *
     * @param context 记录本次操作所在进程
     * @param keys    观察者监听的key集合
     */
    public void registerKeys(Context context, Set<String> keys) {
        MmkvValueInfoCentreService.addCaredKeys(context, keys);
    }

    /**
     * 移除指定监听
     *
     * @param context 记录本次操作所在进程
     * @param keys    观察者监听的key集合
     */
    public void unregisterKeys(Context context, Set<String> keys) {
        MmkvValueInfoCentreService.removeCaredKeys(context, keys);
    }

    //////////////////////////////////////////////

    private static void notifyChange(final Context context, ChangeType type, String storeName, String key, Object content
    ) {
        // This is static so the anonymous listeners built in registerStore can call it without an
        // instance. For that reason it reaches the manager through getInstance rather than through
        // valueInfoManager.
        MmkvComponentManager.getInstance().notifyIfCared(storeName, key, type);
    }

}
