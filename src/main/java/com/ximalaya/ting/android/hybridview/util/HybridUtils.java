package com.ximalaya.ting.android.hybridview.util;

import com.ximalaya.ting.android.hybridview.HybridEnv;

import java.io.File;

public class HybridUtils {

    /** Makes sure the download temp dir under the app's files dir exists. */
    public static void init() {
        if (HybridEnv.getApplication() == null) {
            return;
        }
        File tmp = HybridEnv.getApplication().getFileStreamPath("tmp");
        if (!tmp.exists()) {
            tmp.mkdirs();
        }
    }
}
