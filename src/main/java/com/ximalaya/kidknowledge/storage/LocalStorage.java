/*
 * Serves app storage through StorageProvider: the constructor opens the writable local database
 * through LocalStorageOpenHelper and keeps one greenDAO session, from which getDao returns the DAO
 * for an entity class. Shared preferences always come from the application in private mode.
 */
package com.ximalaya.kidknowledge.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.storage.databases.DaoMaster;
import com.ximalaya.kidknowledge.storage.databases.DaoSession;
import com.ximalaya.ting.android.storage.StorageProvider;

import org.greenrobot.greendao.database.Database;

public class LocalStorage implements StorageProvider {

    private DaoSession daoSession;

    public LocalStorage(Context context) {
        Database sqLiteDatabase = new LocalStorageOpenHelper(context).getWritableDb();
        DaoMaster dataBaseHelper = new DaoMaster(sqLiteDatabase);
        daoSession = dataBaseHelper.newSession();
    }

    @Override
    public <T> T getDao(Class<?> clazz) {
        // Unchecked cast: if the caller's T does not match the DAO for clazz, a ClassCastException
        // appears at the call site.
        return (T) daoSession.getDao(clazz);
    }

    @Override
    public SharedPreferences getSharedPreferences(String name) {
        return MainApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
