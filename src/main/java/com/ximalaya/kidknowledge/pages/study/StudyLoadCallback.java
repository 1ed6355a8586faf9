/*
 * Declares a single callback that reports whether a load is in progress.
 */
package com.ximalaya.kidknowledge.pages.study;

public interface StudyLoadCallback {
    void onLoadStateChanged(boolean loading);
}
