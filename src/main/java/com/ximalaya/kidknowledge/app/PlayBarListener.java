/*
 * Callback for showing or hiding the play bar; BaseToolbarActivity reads the argument as a View
 * visibility value.
 */
package com.ximalaya.kidknowledge.app;

/**
 * 显示播放条接口
 */
public interface PlayBarListener {

    void playBarLayout(int isVisible);
}
