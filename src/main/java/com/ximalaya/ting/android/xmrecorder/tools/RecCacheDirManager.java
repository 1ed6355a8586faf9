/*
 * Picks a writable root folder and makes sure the rec_pcm, rec_aac and log subfolders under
 * ting/record exist there. The single instance is built on the first getInstance(Context) call.
 * Its constructor tries the app's external Documents folder first and, if any subfolder step
 * fails, retries with the external files root. The chosen root is kept in mRootPath, ending with a
 * separator, and every getter builds its path from it.
 */
package com.ximalaya.ting.android.xmrecorder.tools;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.xmutil.LogUtil;

import java.io.File;
import java.io.IOException;

public class RecCacheDirManager {

    /**
     * Volatile so the double-checked locking in getInstance(Context) sees a fully built instance.
     */
    private static volatile RecCacheDirManager sInstance;

    private String mRootPath;
    private String mBasePath = "ting" + File.separator + "record" + File.separator;
    private String mRecFilePath = "rec_pcm" + File.separator;
    private String mRecOutPath = "rec_aac" + File.separator;
    private String mRecNativeLogPath = "log" + File.separator;
    private String mVoiceMorphPath = "voice_morph" + File.separator;

    private final Context mContext;

    /**
     * When the Documents pass reports any failure, the second pass reruns initRootPath with
     * preferDocumentsDir false and replaces mRootPath; only the second result is logged.
     */
    private RecCacheDirManager(Context context) {
        mContext = context;
        boolean ret = initCacheDirs(true);
        if (!ret) {
            ret = initCacheDirs(false);
            LogUtil.warn("rec_test", "在doc下初始化路径失败，使用files目录再次初始化 ret = " + ret);
        }

    }

    /**
     * Only the first call's Context is used; later calls return the existing instance whatever
     * Context they pass.
     */
    public static RecCacheDirManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (RecCacheDirManager.class) {
                if (sInstance == null) {
                    sInstance = new RecCacheDirManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    @Nullable
    public static RecCacheDirManager getInstance() {
        return sInstance;
    }

    /**
     * Each subfolder is handled alike. A plain file at the path is deleted, and no folder is made
     * in its place in this pass. A missing path is created with mkdirs, and an existing folder is
     * left alone. Results are ANDed, so one failed delete or mkdirs makes the pass return false.
     */
    private boolean initCacheDirs(boolean preferDocumentsDir) {
        boolean ret = true;

        initRootPath(preferDocumentsDir);

        File file;

        // init pcm path
        file = new File(mRootPath + File.separator + mBasePath, mRecFilePath);
        if (file.exists() && file.isFile()) {
            ret &= file.delete();
        } else if (!file.exists()) {
            ret &= file.mkdirs();
            LogUtil.info("rec_test", String.format("initCacheDirs mkdirs:%s ret:%s ", file.getAbsolutePath(), Boolean.toString(ret)));
        }

        // init encoded file path
        file = new File(mRootPath + File.separator + mBasePath, mRecOutPath);
        if (file.exists() && file.isFile()) {
            ret &= file.delete();
        } else if (!file.exists()) {
            ret &= file.mkdirs();
            LogUtil.info("rec_test", String.format("initCacheDirs mkdirs:%s ret:%s ", file.getAbsolutePath(), Boolean.toString(ret)));
        }

        // init log path
        file = new File(mRootPath + File.separator + mBasePath, mRecNativeLogPath);
        if (file.exists() && file.isFile()) {
            ret &= file.delete();
        } else if (!file.exists()) {
            ret &= file.mkdirs();
            LogUtil.info("rec_test", String.format("initCacheDirs mkdirs:%s ret:%s ", file.getAbsolutePath(), Boolean.toString(ret)));
        }

        return ret;
    }

    /**
     * Order of choice: the external Documents folder when preferred and available, else the
     * external files root. With no Context it uses the public external storage root, which is also
     * used below KitKat. If storage is not mounted, only an error is logged.
     */
    private void initRootPath(boolean isSDDocumentsDir) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (mContext != null) {
                    if (mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) != null && isSDDocumentsDir) {
                        mRootPath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
                    } else if (mContext.getExternalFilesDir("") != null) {
                        mRootPath = mContext.getExternalFilesDir("").getAbsolutePath();
                    }
                } else {
                    mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                }
            } else {
                mRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            }
        } else {
            LogUtil.error("rec_test", "异常的ExternalStorageState = " + Environment.getExternalStorageState());
        }

        // Falls back to the internal files folder; the literal text null is rejected as well as an
        // empty value.
        if (TextUtils.isEmpty(mRootPath) || mRootPath.equals("null")) {
            mRootPath = mContext.getFilesDir().getAbsolutePath();
            LogUtil.warn("rec_test", "外置存储为空，使用内置存储 = " + mRootPath);
        }

        // Getters concatenate straight after the root, so it must end with a separator.
        mRootPath += File.separator;

        LogUtil.info("rec_test", "initRootPath = " + mRootPath);
    }

    /**
     * Makes the parent folder and an empty file when they are missing. An IOException is only
     * printed and the path is returned either way.
     */
    public String getVoiceMorphFile() {
        String path = mRootPath + mBasePath + mVoiceMorphPath + "voice_morph.txt";
        File file = new File(path);
        if (file.exists()) {
            return path;
        }

        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return path;
    }

    /**
     * Each getter's path ends with a separator, e.g. root + ting/record/rec_pcm/, so file names
     * can be appended directly.
     */
    public String getRecFilePath() {
        return mRootPath + mBasePath + mRecFilePath;
    }

    public String getLogDir() {
        return mRootPath + mBasePath + mRecNativeLogPath;
    }

    public String getRecOutPath() {
        return mRootPath + mBasePath + mRecOutPath;
    }
}
