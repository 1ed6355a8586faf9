/*
 * Keeps one process-wide binding to CookieSyncService and hands callers the ICookieSyncManager
 * that binding yields. Each bindService call arms a fresh one-count latch, which
 * onServiceConnected releases after storing the interface, so getService on a worker thread blocks
 * until a connection exists. When the remote binder dies, the death handler clears the stored
 * service and binds again, so later callers wait on the new latch for the new connection.
 */
package com.ximalaya.kidknowledge.service.cookie;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import androidx.annotation.WorkerThread;

import java.util.concurrent.CountDownLatch;

public class CookieSyncHelper {
    /**
     * Volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile CookieSyncHelper instance;
    private ICookieSyncManager service;
    private CountDownLatch connectedLatch;
    /**
     * The application context is kept instead of the caller's, so the long-lived singleton does
     * not hold an Activity.
     */
    private Context appContext;

    private CookieSyncHelper(Context context) {
        this.appContext = context.getApplicationContext();
        this.bindService();
    }

    public static CookieSyncHelper getInstance(Context context) {
        if(instance == null) {
            synchronized(CookieSyncHelper.class) {
                if(instance == null) {
                    // The constructor binds at once, so the latch exists before any getService
                    // call can await it.
                    instance = new CookieSyncHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Waits for the service connection unless called on the main thread;
     * may return null if the service is not connected.
     */
    @WorkerThread
    public ICookieSyncManager getService() {
        try {
            // Calls on the main thread skip the wait, because connection callbacks are delivered
            // on that thread and blocking it would stall them.
            if(Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
                // There is no timeout here; a worker thread waits until a connect or disconnect
                // callback counts the latch down.
                this.connectedLatch.await();
            }
        } catch (Exception ie) {
            // An interruption is swallowed, and the method returns whatever service is stored,
            // possibly null.
            ie.printStackTrace();
        }

        return this.service;
    }

    private ServiceConnection connection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            CookieSyncHelper.this.service = ICookieSyncManager.Stub.asInterface(service);
            // The latch is released before linkToDeath, so waiters go ahead even if linking fails.
            CookieSyncHelper.this.connectedLatch.countDown();

            try {
                CookieSyncHelper.this.service.asBinder().linkToDeath(CookieSyncHelper.this.deathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public void onServiceDisconnected(ComponentName name) {
            // Waiters are released on disconnect too, unless the death handler has already
            // dropped the service and made a fresh latch for the rebind.
            if(CookieSyncHelper.this.service != null) {
                CookieSyncHelper.this.connectedLatch.countDown();
            }
        }
    };
    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        public void binderDied() {
            // Unlinking, clearing the field and then rebinding makes the next getService caller
            // wait on the latch that bindService replaces.
            CookieSyncHelper.this.service.asBinder().unlinkToDeath(this, 0);
            CookieSyncHelper.this.service = null;
            CookieSyncHelper.this.bindService();
        }
    };

    private synchronized void bindService() {
        // A new latch is needed per bind, because the previous one may already be at zero and
        // would let waiters through at once.
        this.connectedLatch = new CountDownLatch(1);
        Intent intent = new Intent(this.appContext, CookieSyncService.class);
        this.appContext.bindService(intent, this.connection, 1);
    }
}
