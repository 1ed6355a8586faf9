/*
 * Gives app code one ConfigAccessor for the shared config store, whichever process it runs in. In
 * the main process it calls a ConfigManagerStub object directly. In any other process the
 * constructor binds ConfigService, and each call first waits, through awaitConnection, for the
 * proxy that onServiceConnected sets. A death recipient linked to that binder clears the proxy and
 * binds again. The volatile proxy and latch fields are the state shared between the binding
 * callbacks and the calling threads, and every accessor runs awaitConnection before it touches
 * configManager.
 */
package com.ximalaya.kidknowledge.service.config;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IBinder.DeathRecipient;
import android.os.Looper;
import android.os.RemoteException;

import com.ximalaya.kidknowledge.app.MainApplication;

import java.util.concurrent.CountDownLatch;

/**
 * 配置管理客户端
 */
public class ConfigManagerClient implements ConfigAccessor {

  /**
   * Null until the service connects, and null again after the remote binder dies; in the main
   * process it holds a local stub from construction on.
   */
  private volatile IConfigManager configManager;

  /**
   * Replaced on every bind, and its count of one releases the waiting threads once per connection.
   */
  private volatile CountDownLatch connectedLatch;

  private ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      // asInterface returns the stub itself when the binder is local, otherwise a proxy. The field
      // is set before the latch is released, so woken threads find it non-null.
      configManager = IConfigManager.Stub.asInterface(service);
      connectedLatch.countDown();

      try {
        // Linking through asBinder makes binderDied run when the serving process goes away. A
        // failed link is only logged, and the proxy stays in place with no death notice.
        configManager.asBinder().linkToDeath(deathRecipient, 0);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // The latch is released on disconnect too while a proxy is still set, so threads waiting on
      // it go on. configManager keeps its last value here.
      if (configManager != null) {
        connectedLatch.countDown();
      }
    }
  };

  private DeathRecipient deathRecipient = new DeathRecipient() {
    @Override
    public void binderDied() {
      configManager.asBinder().unlinkToDeath(this, 0);
      // Unlinking first keeps this recipient off the dead binder; nulling the field makes callers
      // wait, or fail on the main thread, until the new bind connects.
      configManager = null;
      bindConfigService();
    }
  };

  private ConfigManagerClient() {
    if (MainApplication.getInstance().isMainProcess()) {
      configManager = new ConfigManagerStub();
    } else {
      bindConfigService();
    }
  }

  /**
   * The holder class is initialized on the first getInstance call, so the constructor and any bind
   * it starts run once, under the JVM's class-init locking.
   */
  private static class SingletonHolder {
    private static final ConfigManagerClient instance = new ConfigManagerClient();
  }

  public static ConfigManagerClient getInstance() {
    return SingletonHolder.instance;
  }

  private void bindConfigService() {
    // A new latch must exist before bindService, because onServiceConnected counts it down.
    connectedLatch = new CountDownLatch(1);
    Intent serviceIntent = new Intent(MainApplication.getInstance(), ConfigService.class);
    MainApplication.getInstance().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  private void awaitConnection() throws RemoteException {
    if (MainApplication.getInstance().isMainProcess()) {
      return;
    }

    try {
      // Only threads other than the main thread wait. onServiceConnected is delivered on the main
      // thread, so waiting there would never be released; a main-thread call made before the
      // connection arrives fails with the RemoteException below.
      if (Looper.getMainLooper() != Looper.myLooper()) {
        // The loop re-reads both volatile fields on each pass, so after a rebind it waits on the
        // new latch; it ends once a proxy is set.
        while (configManager == null) {
          connectedLatch.await();
        }
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new RemoteException(e.getMessage());
    } catch (Exception e) {
      // Any other exception is only logged, and the null check below decides the outcome.
      e.printStackTrace();
    }
    if (configManager == null) {
      throw new RemoteException("config service not connected");
    }
  }

  @Override
  public String getStringPreference(String key, String defaultValue) throws RemoteException {
    awaitConnection();
    return configManager.getStringFromPreference(key, defaultValue);
  }

  @Override
  public boolean getBooleanPreference(String key, boolean defaultValue) throws RemoteException {
    awaitConnection();
    return configManager.getBooleanFromPreference(key, defaultValue);
  }

  @Override
  public int getIntPreference(String key, int defaultValue) throws RemoteException {
    awaitConnection();
    return configManager.getIntFromPreference(key, defaultValue);
  }

  @Override
  public void putStringPreference(String key, String value) throws RemoteException {
    awaitConnection();
    configManager.putStringToPreference(key, value);
  }

  @Override
  public void putBooleanPreference(String key, boolean value) throws RemoteException {
    awaitConnection();
    configManager.putBooleanToPreference(key, value);
  }

  @Override
  public void putIntPreference(String key, int value) throws RemoteException {
    awaitConnection();
    configManager.putIntToPreference(key, value);
  }

  @Override
  public boolean isDataFlowEnabled() throws RemoteException {
    awaitConnection();
    return configManager.dataFlowEnabled();
  }

  @Override
  public void setDataFlowEnabled(boolean enabled) throws RemoteException {
    awaitConnection();
    configManager.setDataFlowEnable(enabled);
  }
}
