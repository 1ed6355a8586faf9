/*
 * Collects statistics records and uploads them from one background thread, leaving the HTTP call
 * to subclasses through httpUpload. push hands records to a main-looper Handler, which stores them
 * in the StatCache, posts CHECK_AND_UPLOAD and schedules a flush no later than uploadInterval ms
 * after the last one; flush posts FORCE_UPLOAD to the FlushSignal. The worker takes each signal,
 * reads the oldest cache file, uploads it and deletes it only when the callback reports success.
 * close sets drain, which turns push and flush into no-ops and ends the worker loop.
 */
package com.brilelia.ting.android.statisticsservice.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.brilelia.ting.android.statisticsservice.StatisticsApi;
import com.brilelia.ting.android.statisticsservice.bean.StatWraper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class StatisticsRecorder <E> implements StatisticsApi{
    protected final String cacheDir;
    private final int maxCount;
    private int uploadInterval;
    private StatCache<E> cache;
    private final FlushSignal flushSignal = new FlushSignal();
    private boolean drain;
    private static final String TAG = "statistics";
    private String url;
    private final Context context;
    /**
     * Signal values are ranked because FlushSignal keeps the largest pending one, so a pending
     * forced upload or close is never downgraded to a check by a later post.
     */
    private static final int CHECK_AND_UPLOAD = 1;
    private static final int FORCE_UPLOAD = 2;
    private static final int UPLOAD_AND_CLOSE = 3;
    /**
     * Started in the constructor only after cache is assigned, because the loop reads cache. Each
     * signal uploads at most one file, so a backlog drains one file per signal.
     */
    final Thread thread = new Thread("Record-Statistics-thread") {
        public void run() {

            while (!drain) {
                BufferedReader reader = null;

                try {
                    int signal = flushSignal.take();
                    int count;

                    if (signal == FlushSignal.NO_ACTION) {
                        continue;
                    }


                    count = cache.fileCount();

                    // A check with no file on disk does nothing. FORCE_UPLOAD and UPLOAD_AND_CLOSE
                    // go on to read, which first packs in-memory records into a file; with no file
                    // and five records in memory, a forced flush sends those five.
                    if (signal == CHECK_AND_UPLOAD && count == 0) {
                        continue;
                    }

                    File file = cache.read();
                    if (file == null) {
                        continue;
                    }

                    InputStream inputStream = new FileInputStream(file);
                    // Files over 2 MiB (2097152 bytes), as reported by available(), are deleted
                    // without being sent.
                    if (inputStream.available() > 2 * 1024 * 1024) {
                        inputStream.close();
                        cache.delete(file);
                        Log.i(TAG, "delete statistics cache file beacause it's too large");
                        continue;
                    }

                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder result = new StringBuilder();
                    String line = null;
                    // Lines are joined without separators.
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    // Deletion waits for the callback, so a failed upload leaves the file first in
                    // line for the next signal.
                    uploadFile(result.toString(), file);
                    if (signal == UPLOAD_AND_CLOSE && drain) {
                        Log.i(TAG, "statistics service closed");
                    }
                } catch (InterruptedException e) {
                    // 被中断时直接进入下一轮检查
                } catch (Exception e) {
                    Log.i(TAG, "", e);
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception ignore) {
                        }
                    }
                }
            }

        }

        private void uploadFile(String result, final File file) {
            UploadCallback callback = new UploadCallback() {
                @Override
                public void onResult(int code, int returnCode) {
                    if (code == 200 && returnCode == 0) {
                        cache.delete(file);
                    } else {
                        Log.i(TAG, "upload failed with " + code);
                    }
                }
            };
            httpUpload(result, callback);
        }
    };

    /**
     * Reset by each 1001 message and by the first pushed record; the delay before the next
     * scheduled flush is measured from this time.
     */
    private long lastFlushTime = System.currentTimeMillis();
    private AtomicBoolean firstPush = new AtomicBoolean(true);

    /**
     * Runs on the main thread, so records reach the cache on that thread in posting order. Once
     * drain is set, only message 1003 is still handled.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            if(drain && msg.what != 1003){
                return;
            }
            switch(msg.what){
                case 1001://取缓存
                    // Removes other queued 1001 messages so that flushes scheduled by earlier
                    // pushes collapse into this one.
                    removeMessages(1001);
                    flush();
                    lastFlushTime = System.currentTimeMillis();
                    break;
                case 1002://存缓存
                    if(firstPush.compareAndSet(true,false)){
                        lastFlushTime = System.currentTimeMillis();
                    }
                    E data = (E) msg.obj;
                    // Records are dropped silently once maxCount records are held in memory.
                    if(cache.count()<maxCount && cache.push(data)>=0){
                        flushSignal.post(CHECK_AND_UPLOAD);
                        // With uploadInterval 30000 and the last flush 10000 ms ago, the flush is
                        // scheduled 20000 ms from now. Past 30000 ms it is sent at once.
                        long delta = System.currentTimeMillis()-lastFlushTime;
                        if(delta>uploadInterval){
                            sendEmptyMessage(1001);
                        }else{
                            sendEmptyMessageDelayed(1001,uploadInterval-delta);
                        }
                    }
                    break;
                case 1003://关闭线程
                    flushSignal.post(UPLOAD_AND_CLOSE);
                    break;
            }
        }
    };

    public StatisticsRecorder(Context context, String url) {
        // The defaults are 30 records per cache file, 60 records in memory and a 30 s upload
        // interval. The empty cacheDir selects the cache's default directory.
        this(context, url,30,60,30*1000,"");
    }

    /**
     * Called from the constructor after cacheDir is set, so an override runs before the subclass's
     * own fields are initialized.
     */
    protected StatCache<E> createCacheHelper(Context context, int maxPersistCount) {
        if (TextUtils.isEmpty(cacheDir)) {
            return new StatCache<>(context, maxPersistCount);
        }else {
            return new StatCache<>(context, maxPersistCount,cacheDir);
        }
    }

    public StatisticsRecorder(Context context, String url, int maxCacheSize,int maxCount,int uploadInterval,String cacheDir) {

        this.context = context;
        this.url = url;
        this.maxCount = maxCount;
        this.uploadInterval = uploadInterval;
        this.cacheDir = cacheDir;
        cache = createCacheHelper(context, maxCacheSize);
        thread.start();
        // An initial check lets files left on disk from an earlier run be uploaded without waiting
        // for a new record.
        flushSignal.post(CHECK_AND_UPLOAD);
    }

    protected abstract void httpUpload(String json, UploadCallback callback);

    protected String getUrl() {
        return this.url;
    }

    protected void push(E in) {
        if (drain) {
            return;
        }

        // StatWraper records are stamped with the time of this call, before the handler delivers
        // them.
        if(in!=null && in instanceof StatWraper){
            ((StatWraper)in).ts = System.currentTimeMillis();
        }
        handler.sendMessage(handler.obtainMessage(1002, in));
    }

    /**
     * Stores the record on the caller's thread, bypassing the handler, the drain check and the
     * upload signal. The record is dropped when maxCount records are already held.
     */
    protected void pushSync(E in) {
        int count = cache.count();
        if (count < maxCount) {
            cache.push(in);
        }
    }

    /**
     * Goes through message 1001, so unlike flush it also resets lastFlushTime and cancels flushes
     * already scheduled.
     */
    public void flushWithHandler() {
        if(drain){
            return;
        }
        handler.sendMessage(handler.obtainMessage(1001));
    }

    @Override
    public void flush() {
        if (drain) {
            return;
        }

        flushSignal.post(FORCE_UPLOAD);
    }

    /**
     * Only the first call acts: drain makes later push and flush calls no-ops, and the handler
     * then posts UPLOAD_AND_CLOSE. The worker leaves its loop at its next check of drain.
     */
    public void close() {
        if (drain) {
            return;
        }

        drain = true;
        handler.sendEmptyMessage(1003);
    }

    @Override
    public void localFlushSync() {
        // Writes the in-memory records to a cache file on the caller's thread without starting an
        // upload.
        cache.saveAll();
    }

    /**
     * Reports the outcome of httpUpload; the worker deletes the file only for httpCode 200
     * together with businessCode 0.
     */
    public interface UploadCallback {
        void onResult(int httpCode, int businessCode);
    }
}
