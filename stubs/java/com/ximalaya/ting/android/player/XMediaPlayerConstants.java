// Stand-in for the player SDK's XMediaPlayerConstants (outside code, not served): player states and the cache folder.
package com.ximalaya.ting.android.player;

import android.content.Context;

import java.io.File;

public class XMediaPlayerConstants {
    public static final int STATE_IDLE = 0;
    public static final int STATE_INITIALIZED = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_STARTED = 3;
    public static final int STATE_STOPPED = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_COMPLETED = 6;
    public static final int STATE_END = 7;
    public static final int STATE_ERROR = 8;
    public static final int STATE_PREPARING = 9;

    public static String cacheDir;

    public static void resetCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "player_caching");
        dir.mkdirs();
        cacheDir = dir.getAbsolutePath();
    }
}
