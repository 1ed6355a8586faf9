/*
 * Hands each binding client a new ConfigManagerStub binder backed by the shared "config"
 * preferences.
 */
package com.ximalaya.kidknowledge.service.config;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 配置服务
 */

public class ConfigService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new ConfigManagerStub().asBinder();
    }
}
