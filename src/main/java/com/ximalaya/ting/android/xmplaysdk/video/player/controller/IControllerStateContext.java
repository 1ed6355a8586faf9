package com.ximalaya.ting.android.xmplaysdk.video.player.controller;

/**
 * The controller as seen by its states and its state factory: the states switch it to the next state and
 * refresh its views.
 */
public interface IControllerStateContext extends ControllerHost {
}
