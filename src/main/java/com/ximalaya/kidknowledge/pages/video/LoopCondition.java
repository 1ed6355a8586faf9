/*
 * XmVideoView asks this each time a player is prepared; true turns looping on.
 */
package com.ximalaya.kidknowledge.pages.video;

/**
 * 循环条件变化接口
 */

public interface LoopCondition {
    boolean shouldLoop();

}
