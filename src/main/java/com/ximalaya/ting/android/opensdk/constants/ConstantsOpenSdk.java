/*
 * Holds shared constants for the playback SDK: string keys for a planned stop of playback, action
 * strings for player state changes, class names kept as text, numeric codes for where playback
 * started, and build and environment flags.
 */
package com.ximalaya.ting.android.opensdk.constants;

public class ConstantsOpenSdk {	
	public static final String PLAN_PLAY_STOP_SWITCH = "isOnForPlan";
	public static final String PLAN_PLAY_STOP_TIME = "plan_play_stop_time";
	public static final String PLAN_PLAY_STOP_SELECTED_INDEX = "delay_minutes_index";


	public static final String STATE_COMPLETE_ACTION = "com.ximalaya.ting.android.ACTION_COMPLETE";
	public static final String START_PLAYER_ACTION = "com.ximalaya.ting.android.ACTION_PLAY_START";
	public static final String PAUSE_PLAYER_ACTION = "com.ximalaya.ting.android.ACTION_PLAY_PAUSE";
	public static final String UI_INIT_ACTION = "com.ximalaya.ting.android.ACTION_INIT_UI";
	

	
	/**
	 * Fully qualified class names are stored as plain strings, so this class has no compile-time
	 * dependency on those classes.
	 */
	public static final String MAIN_XDCSCOLLECTUTIL = "com.ximalaya.ting.android.framework.manager.XDCSCollectUtil";
	public static final String MAIN_COMMONREQUESTM = "com.ximalaya.ting.android.host.manager.request.CommonRequestM";
	public static final String MAIN_ADS_DATA_HANDLER = "com.ximalaya.ting.android.main.manager.ads.AdsDataHandler";
	/**
	 * Source codes are neither contiguous nor in declaration order, with 0 for none and 99 for
	 * other; a new code must not reuse any value listed here.
	 */
	public static final int PLAY_FROM_NONE = 0;
	public static final int PLAY_FROM_ALBUM_RECOMMEND = 22;
	public static final int PLAY_FROM_TAB_SOUND = 23;
	public static final int PLAY_FROM_TAB_ALBUM = 24;
	public static final int PLAY_FROM_FEED_RECOMMEND = 1;
	public static final int PLAY_FROM_FEED = 6;
	public static final int PLAY_FROM_BARRAGE = 2;
	public static final int PLAY_FROM_PAY2LISTEN = 3;
	public static final int PLAY_FROM_ACTIVITY = 19;
	public static final int PLAY_FROM_NOVELTY = 8;
	public static final int PLAY_FROM_SEARCH = 9;
	public static final int PLAY_FROM_PUSH = 21;
	public static final int PLAY_FROM_FIND_CLASSIFICATION = 10;
	public static final int PLAY_FROM_FIND_FOCUS_MAP = 11;
	public static final int PLAY_FROM_FIND_ANCHOR = 12;
	public static final int PLAY_FROM_RANK = 13;
	public static final int PLAY_FROM_LISTEN_LIST = 14;
	public static final int PLAY_FROM_FIND_RECOMMEND = 15;
	public static final int PLAY_FROM_DOWNLOAD_ALBUM = 16;
	public static final int PLAY_FROM_DOWNLOAD_SOUND = 17;
	public static final int PLAY_FROM_PLAY_HISTORY = 18;
	public static final int PLAY_FROM_FIND_GUESS_YOU_LIKE = 26;
	public static final int PLAY_FROM_RECOMMEND_FLOW = 31;
	public static final int PLAY_FROM_OTHER = 99;

	/**
	 * Non-final flags can be changed at run time, while final ones such as isNormal and isRelease
	 * are compile-time constants inlined into code that reads them, so changing those needs a
	 * rebuild of that code.
	 */
	public static boolean isDebug;
	public static final boolean isNormal = true;

	public static boolean isLogToFile;
	public static final boolean isRelease = true;

	
	public static boolean isTestEnvironment = false;
	public static final boolean isDnsCache = true;
	public static final boolean isBundleFrameWork = true;
	public static boolean isSmallApk;

	public static String OPEN_APP_ACTION = "iting://open";

}
