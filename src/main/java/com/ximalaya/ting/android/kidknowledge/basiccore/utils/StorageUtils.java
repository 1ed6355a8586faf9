/*
 * Answers disk-space questions through StatFs and hands out files in an app cache directory. The
 * space methods rely on private helpers that pick the int or long StatFs getters by API level, and
 * their failure paths yield 0. For cache files the calls chain: getCacheFileUri calls
 * createCacheFile, which calls getCacheFile to make sure CACHE_DIR exists, and getUriForFile then
 * turns the file into a URI. The three static fields read BaseApplication once at class load, so
 * the application instance must exist before this class is first used.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.ximalaya.ting.android.kidknowledge.GenericFileProviders;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;

import java.io.File;
import java.io.IOException;

public class StorageUtils {

    /**
     * Always under the external cache dir, unlike CACHE_DIR, which falls back to internal storage.
     */
    public static final String IMAGE_CACHE_DIR = BaseApplication.getInstance().getExternalCacheDir() + "/image";
    /**
     * Mount state is checked only once, at class load, so mounting or unmounting later does not
     * move this directory.
     */
    public static final File CACHE_DIR = isExternalStorageMounted() ? BaseApplication.getInstance().getExternalCacheDir() : BaseApplication.getInstance().getCacheDir();
    public static final String CACHE_DIR_PATH = CACHE_DIR.getAbsolutePath();

    /**
     * Free bytes are available blocks times block size, so 1000 blocks of 4096 bytes give
     * 4,096,000. An empty path or any StatFs error yields 0, which looks the same as a full
     * volume.
     */
    public static long getAvailableBytes(String path) {
        if (TextUtils.isEmpty(path))
            return 0;

        long size = 0;
        try {
            StatFs statFs = new StatFs(path);
            long blockSize = getBlockSize(statFs);
            long availableBlocks = getAvailableBlockCount(statFs);
            size = availableBlocks * blockSize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    public static long getExternalAvailableBytes() {
        if (isExternalStorageMounted()) {
            return getAvailableBytes(Environment.getExternalStorageDirectory().toString());
        } else {
            return 0L;
        }
    }


    public static long getExternalTotalBytes() {
        if (isExternalStorageMounted()) {
            try {
                StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().toString());
                return getTotalBytes(statFs);
            } catch (Exception e) {
                e.printStackTrace();
                return 0L;
            }
        } else {
            return 0L;
        }
    }

    /**
     * API 18 added the long getters; older devices only have the int ones, which are widened here.
     */
    private static long getBlockSize(StatFs statFs) {
        long blockSize;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            blockSize = statFs.getBlockSize();
        } else {
            blockSize = statFs.getBlockSizeLong();
        }
        return blockSize;
    }

    private static long getAvailableBlockCount(StatFs statFs) {
        long availableBlocks;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            availableBlocks = statFs.getAvailableBlocks();
        } else {
            availableBlocks = statFs.getAvailableBlocksLong();
        }
        return availableBlocks;
    }

    /**
     * Before API 18 the total is block count times block size; from API 18 StatFs reports it
     * directly.
     */
    public static long getTotalBytes(StatFs statFs) {
        long totalBytes;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            long blockSize = getBlockSize(statFs);
            long blockCount = statFs.getBlockCount();
            totalBytes = blockCount * blockSize;
        } else {
            totalBytes = statFs.getTotalBytes();
        }
        return totalBytes;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取缓存目录下的缓存文件对象
     */
    public static File getCacheFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        File file = CACHE_DIR;
        if (file == null) {
            return null;
        }

        // Only the directory is created here; the returned File itself is not.
        if (!file.exists()) {
            file.mkdirs();
        } else {
            // If a plain file sits at the directory path, it is only marked for deletion at VM
            // exit before mkdirs is tried.
            if (file.isFile()) {
                file.deleteOnExit();
                file.mkdirs();
            }
        }

        return new File(file, fileName);
    }


    /**
     * Deletes any old file first so the caller gets a fresh empty one; if createNewFile throws,
     * the error is only logged and the File is still returned.
     */
    public static File createCacheFile(String fileName) {
        File file = getCacheFile(fileName);
        if (file == null) {
            return null;
        }
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static Uri getCacheFileUri(String fileName) {
        File file = createCacheFile(fileName);
        if (file != null) {
            return getUriForFile(BaseApplication.getInstance(), file);
        }
        return null;
    }


    public static Uri getUriForFile(Context context, File cameraFile) {
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = GenericFileProviders.getUriForFile(context, "com.ximalaya.ting.android.kidknowledge.GenericFileProviders", cameraFile);
        } else {
            uri = Uri.fromFile(cameraFile);
        }
        return uri;
    }
}
