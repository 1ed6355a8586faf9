package com.ximalaya.ting.android.storage;

import android.content.SharedPreferences;

/**
 * Local storage: the DAO of an entity class and named SharedPreferences.
 */
public interface StorageProvider {

    <T> T getDao(Class<?> entity);

    SharedPreferences getSharedPreferences(String name);
}
