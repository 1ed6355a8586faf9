/*
 * Bound service whose only remote call, init, starts the video cache with this service as context
 * and the device user agent. Every bind returns the same binder instance, so the client's init
 * call runs inside this service.
 */
package com.ximalaya.kidknowledge.service.video;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.ximalaya.kidknowledge.utils.DeviceInfoUtil;
import com.ximalaya.kidknowledge.video.IVideoManager;
import com.ximalaya.ting.android.xmplaysdk.video.VideoCacheLauncher;

public class VideoService extends Service {

    private IBinder binder = new IVideoManager.Stub() {

        @Override
        public void init() throws RemoteException {
            VideoCacheLauncher.init(VideoService.this, DeviceInfoUtil.getUserAgent(VideoService.this));
        }

    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
