/*
 * Process-wide client that binds to VideoService and asks it to start its video cache. init moves
 * the work off the main thread; bindServiceBlocking then starts a bind and waits on a latch that
 * onServiceConnected releases once the remote interface is stored and a death link is set. If the
 * service binder dies, the death recipient clears the interface and binds again in the background.
 * Only the application context is kept.
 */
package com.ximalaya.kidknowledge.service.video;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.ximalaya.kidknowledge.video.IVideoManager;

import java.util.concurrent.CountDownLatch;

public class VideoServiceClient {

    private static volatile VideoServiceClient instance;

    private Context appContext;

    private IVideoManager videoManager;

    private CountDownLatch connectedLatch;

    private VideoServiceClient(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on the volatile field yields one instance; the context passed on
     * later calls is ignored.
     */
    public static VideoServiceClient getInstance(Context context) {
        if (null == instance) {
            synchronized (VideoServiceClient.class) {
                if (null == instance) {
                    instance = new VideoServiceClient(context);
                }
            }
        }
        return instance;
    }

    public void init() {
        // Off the main thread the work runs inline and returns after the remote call; on the main
        // thread it moves to a new thread and init returns at once.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            initBlocking();
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    initBlocking();
                }

            }).start();
        }
    }

    private void initBlocking() {
        bindServiceBlocking();
        try {
            videoManager.init();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Binding blocks until connected, so it must not run on the main thread
    private synchronized void bindServiceSafely() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            bindServiceBlocking();
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    bindServiceBlocking();
                }

            }).start();
        }
    }

    private synchronized void bindServiceBlocking() {
        // A fresh latch per bind, released once in onServiceConnected; await has no timeout, so
        // this thread and the object's monitor stay held until the connection arrives.
        connectedLatch = new CountDownLatch(1);
        Intent intent = new Intent(appContext, VideoService.class);
        appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        try {
            connectedLatch.await();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {

        @Override
        public void binderDied() {
            // The reference is cleared before rebinding, so the stale proxy is dropped; the rebind
            // does not repeat the remote init.
            videoManager.asBinder().unlinkToDeath(this, 0);
            videoManager = null;
            bindServiceSafely();
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            videoManager = IVideoManager.Stub.asInterface(service);
            try {
                videoManager.asBinder().linkToDeath(deathRecipient, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Released even when linkToDeath throws, so the waiting bind is not left blocked by
            // that failure.
            connectedLatch.countDown();
        }
    };
}
