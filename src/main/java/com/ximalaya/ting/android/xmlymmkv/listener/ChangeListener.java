/*
 * Hooks for a store's save, delete and update operations; TriggerStore supplies empty
 * implementations for both of its files.
 */
package com.ximalaya.ting.android.xmlymmkv.listener;

public interface ChangeListener {

    /**
     * mmkv进行保存操作时的回调
     */
    void onSave(String key, Object value);

    /**
     * mmkv进行删除操作时的回调
     */
    void onDelete(String key, Object deletePoint);

    /**
     * mmkv进行更新操作时的回调
     */
    void onUpdate(String key, Object point);
}
