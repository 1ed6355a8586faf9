/*
 * Supplies the current VideoShowState, which VideoPlayerImpl reads from its context to decide full
 * screen.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

public interface VideoShowStateProvider {
    VideoShowState getShowState();
}
