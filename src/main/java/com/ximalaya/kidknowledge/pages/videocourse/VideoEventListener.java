/*
 * Player callback contract: onStateChanged receives one of the STATUS_ or STATE_ codes, and
 * onEvent receives one of the EVENT_ codes with its parameter array.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

/**
 * 视频播放各种事件监听器
 */
public interface VideoEventListener {
    /**
     * {@see #onStateChanged(int)}
     */
    int STATUS_IDLE = 0;
    /**
     * State codes run from 0 to 21 without gaps, and event codes start at 2001, so the two ranges
     * never overlap.
     */
    int STATUS_PREPARING 	= 1;
    int STATUS_PREPARED 	= 2;
    int STATUS_PLAYING 		= 3;
    int STATUS_PAUSED 		= 4;
    int STATUS_BUFFERING 	= 5;
    int STATUS_SEEKING 		= 6;
    int STATE_COMPLETED 	= 7;
    int STATE_ERROR 	    = 8;
    int STATE_STOPPED 		= 9;
    int STATE_RELEASED 		= 10;
    int STATE_RESUMED 		= 11;
    int STATE_SPEED_CHANGED = 12;
    int STATE_VOLUME_CHANGED= 13;
    int STATE_SCREEN_CHANGED= 14;
    int STATE_LOCKED 		= 15;
    int STATE_UNLOCKED	 	= 16;
    int STATE_RENDERED 		= 17;
    int STATE_CAPTURED 		= 18;
    int STATE_RETRY 	    = 19;
    int STATE_TIMEOUT = 20;
    int STATE_NETWORK = 21;

    /**
     * {@see #onEvent(int, Object[])}
     */
    int EVENT_ADVERT_START = 2001;
    int EVENT_ADVERT_END = 2002;
    int EVENT_LOGIN_REQUIRED = 2003;
    int EVENT_PAY_REQUIRED = 2004;

    /**
     * 播放器状态更新事件
     * @param state 播放器状态
     */
    void onStateChanged(int state);

    /**
     * 播放器事件通报
     * @param eventCode 事件类型
     * @param params 事件参数
     */
    void onEvent(int eventCode, Object params[]);

}
