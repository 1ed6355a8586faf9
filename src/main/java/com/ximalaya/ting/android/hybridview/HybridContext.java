/*
 * Minimal view of a live hybrid page that modules receive. It exposes the WebView, the hosting
 * activity and fragment, a liveness flag, and the set of lifecycle listeners that can be added or
 * removed.
 */
package com.ximalaya.ting.android.hybridview;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Set;

public interface HybridContext {

    WebView getWebView();

    FragmentActivity getActivityContext();

    Fragment getAttachFragment();

    Set<LifecycleListener> getLifeCycleListeners();

    void addLifeCycleListener(LifecycleListener listener);

    void removeLifeCycleListener(LifecycleListener listener);

    boolean isAlive();
}
