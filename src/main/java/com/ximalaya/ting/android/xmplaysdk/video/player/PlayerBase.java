/*
 * A public class with no fields or methods.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

public class PlayerBase {

}
