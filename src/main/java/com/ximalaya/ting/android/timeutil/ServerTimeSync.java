/*
 * Estimates the server's clock and projects it forward with the monotonic elapsed-realtime clock.
 * syncServerTime fires an asynchronous GET, and its callback stores a server timestamp together
 * with the elapsed time at which that timestamp applies. currentTime reads that pair under the
 * class lock to extrapolate, and falls back to the device clock until a response has been parsed.
 */
package com.ximalaya.ting.android.timeutil;

import android.os.SystemClock;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import com.ximalaya.kidknowledge.network.ServerEnvironment;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

//服务器时间校准
public class ServerTimeSync {
    private static final String CURRENT_TIME_URL = "http://time.example/config/ts/v1/currTime";
    /**
     * Guards against overlapping requests; it is cleared on network or parse failure so a later
     * call can try again.
     */
    private static AtomicBoolean syncing = new AtomicBoolean(false);
    /**
     * Elapsed-realtime reading at which serverTime was valid; both fields are written together
     * under the class lock.
     */
    private static long syncElapsedRealtime;
    private static long serverTime;

    public static void syncServerTime() {
        if (syncing.get()) {
            return;
        }
        syncing.set(true);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15000L, TimeUnit.MILLISECONDS);
        Call call = builder.build().newCall(new Request.Builder().get().url(ServerEnvironment.localServer() != null ? ServerEnvironment.localServer() + "/config/ts/v1/currTime" : CURRENT_TIME_URL).build());
        // Captured before enqueue so the measured round trip includes queueing and network time.
        long requestTimestamp = SystemClock.elapsedRealtime();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                syncing.set(false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                long responseElapsedRealtime = SystemClock.elapsedRealtime();
                long cost = responseElapsedRealtime - requestTimestamp;
                // Half the round trip is taken as the server-to-device delay; e.g. sent at 1000 ms
                // and answered at 1400 ms gives cost 400 and oneWayCost 200.
                long oneWayCost = cost / 2;
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    long timeStamp = jsonObject.getLong("data");
                    long currentSyncElapsedRealtime = SystemClock.elapsedRealtime();
                    // Time spent reading and parsing the body, added so the stored value matches
                    // currentSyncElapsedRealtime rather than the arrival moment.
                    long coreCost = currentSyncElapsedRealtime - responseElapsedRealtime;
                    synchronized (ServerTimeSync.class) {
                        serverTime = timeStamp + oneWayCost + coreCost;
                        syncElapsedRealtime = currentSyncElapsedRealtime;
                    }
                } catch (Exception e) {
                    syncing.set(false);
                }
            }
        });
    }

    //精准的获取当前时间
    public static synchronized long currentTime() {
        if (serverTime > 0 && syncElapsedRealtime > 0) {
            long currentTimeMillis = SystemClock.elapsedRealtime();
            // Example: serverTime T+210 stored at elapsed 1410 and read at elapsed 5410 gives
            // T+4210.
            long adjustedTimeMillis = serverTime + (currentTimeMillis - syncElapsedRealtime);
            if (Math.abs(adjustedTimeMillis - System.currentTimeMillis()) < 2 * 60 * 1000) {
                //小于两分钟，认为是系统与服务器同步的，直接用系统时间。
                return System.currentTimeMillis();
            }
            return adjustedTimeMillis;
        }
        return System.currentTimeMillis();
    }
}
