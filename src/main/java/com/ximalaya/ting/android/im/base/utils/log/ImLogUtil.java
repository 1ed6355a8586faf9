/*
 * Writes IM flow logs under tags built from a per-flow prefix plus a caller suffix, e.g.
 * logSend("ack", m) logs under "im_send_msg_ack". Every public method funnels into printLogInfo,
 * which picks the log sink from the development environment value.
 */
package com.ximalaya.ting.android.im.base.utils.log;

import android.util.Log;

import com.ximalaya.ting.android.im.base.constants.IMDevelopeEnviromentConstants;
import com.ximalaya.ting.android.xmutil.LogUtil;

public class ImLogUtil {

	// 主流程log Tag
	public static final String TAG_FIRST_LOGIN = "im_first_login";
	public static final String TAG_RELOGIN = "im_relogin";
	public static final String TAG_INIT = "im_init";
	public static final String TAG_SEND_MSG = "im_send_msg";
	public static final String TAG_RECEIVE_MSG = "im_receive_msg";
	public static final String TAG_CATCH_EXP = "im_catch_exception";
	public static final String TAG_HTTP = "im_http";
	public static final String TAG_EVENT = "im_event";

	/**
	 * The same suffix lands under one of two tags, the first-login prefix or the relogin prefix,
	 * depending on isFirstLogin.
	 */
	public static void logImConnect(boolean isFirstLogin, String suffix, String msg) {
		if (isFirstLogin) {
			printLogInfo(TAG_FIRST_LOGIN + "_" + suffix, msg);
		} else {
			printLogInfo(TAG_RELOGIN + "_" + suffix, msg);
		}
	}

	public static void logImInit(String suffix, String msg) {
		printLogInfo(TAG_INIT + "_" + suffix, msg);
	}

	public static void logSend(String suffix, String msg) {
		printLogInfo(TAG_SEND_MSG + "_" + suffix, msg);
	}

	public static void logReceive(String suffix, String msg) {
		printLogInfo(TAG_RECEIVE_MSG + "_" + suffix, msg);
	}

	public static void logException(String suffix, String msg) {
		printLogInfo(TAG_CATCH_EXP + "_" + suffix, msg);
	}

	/**
	 * HTTP entries share one fixed tag; the URL goes into the message text instead of the tag.
	 */
	public static void logHttp(String url, String msg) {
		printLogInfo(TAG_HTTP, "Visit " + url + ", " + msg);
	}

	public static void logEvent(String msg) {
		printLogInfo(TAG_EVENT, msg);
	}

	public static void log(String tag, String msg) {
	    printLogInfo(tag, msg);
	}

	/**
	 * Only environment value 1 routes through LogUtil; every other value writes straight to
	 * android.util.Log at debug level.
	 */
	private static void printLogInfo(String tag, String info) {
		if (IMDevelopeEnviromentConstants.getDevelopEnvironment() != 1) {
			Log.d(tag, info);
		} else {
			LogUtil.log(tag, info);
		}
	}
}
