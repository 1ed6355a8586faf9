package com.ximalaya.ting.android.xmplaysdk.video;

import android.content.Context;

public class VideoCacheLauncher {

    public static String cacheDirName;
    public static Context appContext;

    /**
     * Installs the global config: flv and rtmp URLs are not cached, with a 256 MiB limit and 4 MiB
     * slices.
     */
    public static void init(Context context, String name) {
        appContext = context.getApplicationContext();
        VideoCacheConfig config = new VideoCacheConfig.Builder(context)
                .setEnabled(true)
                .addBlockedPatterns(".flv", "rtmp://")
                .setMaxCacheSize(256*1024*1024)
                .setSliceSize(4*1024*1024)
                .build();
        VideoCacheManager.getInstance().setConfig(config);
        cacheDirName = name;
    }
}
