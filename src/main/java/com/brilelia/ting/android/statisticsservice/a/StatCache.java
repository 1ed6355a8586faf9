/*
 * Buffers records in memory and spills them to JSON files on disk in batches of suiteSize, keeping
 * a name-sorted list of files waiting for upload. push appends to the in-memory list and, once it
 * is full, packs the whole list into one file. read hands out the oldest waiting file, first
 * packing memory into a file if none is waiting, and delete drops a file once it has been sent.
 * The in-memory list is also the lock object for push, count, read's packing, saveAll and
 * changeCacheDir.
 */
package com.brilelia.ting.android.statisticsservice.a;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.brilelia.ting.android.statisticsservice.bean.StatDataSuite;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 这个类是非线程安全的
 *
 */
public class StatCache<T> {

    private static final String TAG = "statistics";
    private final int suiteSize;
    private Context context;
    /**
     * pack reads and clears this list without locking, so every caller of pack holds this list's
     * monitor.
     */
    protected final List<T> statWraperList = new ArrayList<>();
    private String mCacheDir;

    public StatCache(Context context, int size,String cacheDir) {
        this.context = context;
        this.suiteSize = size;
        mCacheDir = cacheDir;
        initWaitForUploadFiles();
    }

    /**
     * save names files by millisecond time, so sorting by name puts equal-length names oldest
     * first and read returns the oldest. Errors are only logged.
     */
    void initWaitForUploadFiles() {
        try {
            File[] files = getCacheDir().listFiles();
            if (files != null) {
                Collections.addAll(waitForUploadFiles, files);
                Collections.sort(waitForUploadFiles, new Comparator() {
                    @Override
                    public int compare(Object object1, Object object2) {
                        return compareNames((File) object1,(File) object2);
                    }

                    public int compareNames(File file1, File file2) {
                        return file1.getName().compareTo(file2.getName());
                    }

                });
            }
        } catch (Exception e) {
            Log.e(TAG,"fail to initialize statistics cache helper", e);
        }
    }

    /**
     * Packs in-memory records into a file in the old directory before switching, then rescans so
     * the upload list names only files in the new directory.
     */
    public final void changeCacheDir(String cacheDir){
        synchronized (statWraperList){
            save(pack());
            mCacheDir = cacheDir;
            waitForUploadFiles.clear();
            initWaitForUploadFiles();
        }



    }

    /**
     * Field initializers run before any constructor body despite this position, so
     * initWaitForUploadFiles finds the list ready when the constructor calls it.
     */
    private List<File> waitForUploadFiles = new ArrayList<>();

    public StatCache(Context context, int size) {
        this(context,size,"hybridstatistics");
    }

    /**
     * Runs on every save and scan. A non-directory at the path is deleted and the directory is
     * recreated when missing.
     */
    protected File getCacheDir() {
        File file = new File(context.getFilesDir(), mCacheDir);
        if (!file.isDirectory()) {
            file.delete();
        }

        if (!file.exists()) {
            file.mkdirs();
        }

        return file;
    }

    /**
     * 有空间、或有旧缓存都会返回不为-1的值
     */
    public int push(T stat) {
        synchronized (statWraperList) {
            // Below suiteSize the record is just appended; otherwise the full list is packed and
            // saved as one file. With suiteSize 3 and list [a,b,c], pushing d leaves [d] after a
            // good save. After a failed save it leaves [d,a,b,c], because the backward loop
            // restores the batch in order at the front and d then goes to index 0.
            if (statWraperList.size() < suiteSize) {
                statWraperList.add(stat);
            } else {
                StatDataSuite suite = pack();
                if (suite != null && !save(suite)) {
                    //本轮统计丢失
                    for (int i = suite.getWraperDataListSize() - 1; i >= 0; i--) {
                        T st = (T) suite.getWraperDataItem(i);
                        statWraperList.add(0, st);
                    }
                    statWraperList.add(0, stat);
                } else if(suite!=null) {
                    statWraperList.add(stat);
                }
            }

            return statWraperList.size();
        }
    }

    private boolean save(StatDataSuite suite) {
        // Two saves within the same millisecond collide on the name, and the second returns false,
        // which callers treat as a failed save.
        return save(suite, String.valueOf(System.currentTimeMillis()));
    }

    /**
     * 将suite写入本地磁盘
     *
     * @return true 写入成功
     */
    private boolean save(StatDataSuite suite, String fileName) {
        OutputStream stream = null;
        Writer out = null;
        try {
            if (suite == null) {
                return false;
            }

            File file = new File(getCacheDir(), fileName);
            // An existing name is refused rather than overwritten, so a file still waiting for
            // upload is never replaced.
            if (file.exists()) {
                return false;
            }

            if (!file.createNewFile()) {
                return false;
            }

            stream = new FileOutputStream(file);
            out = new OutputStreamWriter(stream);

            // The JSON is encoded with the platform default charset and written straight to the
            // byte stream.
            byte[] bytes = new Gson().toJson(suite).getBytes();
            stream.write(bytes, 0, bytes.length);
            // The file is listed for upload only after its bytes are written, so a write that
            // throws leaves it off the list.
            waitForUploadFiles.add(file);
            return true;
        } catch (Exception e) {
            Log.w(TAG,"fail to save suite file", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return false;

    }

    public boolean delete(File file) {
        // Matching is by name, so a File built from another path object still finds its entry.
        // Removing and then returning at once keeps the for-each loop from going on over the
        // changed list. If the matched file no longer exists, the entry stays listed and false is
        // returned.
        for (File f : waitForUploadFiles) {
            if (file.getName().equals(f.getName())) {
                if (f.exists()) {
                    waitForUploadFiles.remove(f);
                    return f.delete();
                } else {
                    break;
                }
            }
        }
        return false;
    }

    public int count() {
        synchronized (statWraperList) {
            return statWraperList.size();
        }
    }

    public int fileCount() {
        return waitForUploadFiles.size();
    }

    /**
     * Returns the oldest waiting file without removing it. It stays first until delete is called,
     * so a failed upload is retried by the next read.
     */
    public File read() {

        if (waitForUploadFiles.isEmpty()) {
            //将data推入磁盘缓存后，直接返回
            //这里在多线程环境下，也需要加锁
            synchronized (statWraperList) {
                StatDataSuite suite = pack();
                // When nothing is waiting, memory is packed into a new file first. A failed save
                // restores the records in order and yields null, and an empty memory list also
                // yields null.
                if (suite != null && !save(suite)) {
                    for (int i = suite.getWraperDataListSize() - 1; i >= 0; i--) {
                        T st = (T) suite.getWraperDataItem(i);
                        statWraperList.add(0, st);
                    }
                    return null;
                }

                if (waitForUploadFiles.isEmpty()) {
                    return null;
                }
            }
        }

        return waitForUploadFiles.get(0);
    }

    /**
     * Moves every in-memory record into a new suite and empties the list. It returns null when
     * there is nothing to pack.
     */
    protected StatDataSuite<T> pack() {

        if (statWraperList.isEmpty()) {
            return null;
        }
        StatDataSuite suite = new StatDataSuite();
        T[] tArray;

        // The records are copied into an array before the clear, so the suite keeps them after the
        // list is emptied.
        tArray = (T[]) statWraperList.toArray();
        //打包成suite
        suite.setWraperData(statWraperList.toArray(tArray));
        statWraperList.clear();
        Log.i(TAG, "finish pack [size:" + suite.getWraperDataListSize() + "] ");
        return suite;
    }

    /**
     * 将内存中的数据持久化
     */
    protected boolean saveAll() {
        synchronized (statWraperList) {
            StatDataSuite suite = pack();

            // Returns false only when a non-empty batch fails to save, after restoring it in
            // order. An empty list counts as success.
            if (suite != null && !save(suite)) {
                for (int i = suite.getWraperDataListSize() - 1; i >= 0; i--) {
                    T st = (T) suite.getWraperDataItem(i);
                    statWraperList.add(0, st);
                }

                return false;
            }

            return true;
        }

    }
}
