/*
 * Empty marker interface; implementing it adds no methods.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

public interface PlayerMarker { }
