/*
 * Single callback an implementer receives while a refresh is in progress.
 */
package com.ximalaya.kidknowledge.widgets.swipetoloadlayout;

public interface RefreshingListener {
    
    void onRefreshing();
}
