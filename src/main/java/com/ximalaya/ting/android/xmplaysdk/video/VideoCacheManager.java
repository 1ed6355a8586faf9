/*
 * Central hub of the video cache: it stores the active VideoCacheConfig and a network-availability
 * flag, and relays four kinds of events (network change, flush, cache removal, URL change) to
 * registered listeners. The data sources subscribe for URL changes so a renamed URL carries into
 * their later reads. setConfig must run before getCacheDir, which reads the config's context.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import androidx.annotation.Nullable;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide singleton that holds the cache config, the network state and the listener sets.
 * Adding and removing listeners is synchronized, but notifying (except for network and URL changes,
 * which use a copy) iterates the sets directly, so a listener must not add or remove listeners from
 * inside a callback.
 */
public class VideoCacheManager {

    private boolean networkAvailable = false;
    private Set<OnNetworkChangeListener> networkListeners = new HashSet<>();
    private Set<OnFlushListener> flushListeners = new HashSet<>();
    private Set<OnCacheRemovedListener> cacheRemovedListeners = new HashSet<>();
    private Set<OnUrlChangeListener> urlChangeListeners = new HashSet<>();
    @Nullable
    private VideoCacheConfig config;

    /**
     * Holder class: the instance is built on the first getInstance() call, and JVM class
     * initialization ensures only one is created.
     */
    private static class InstanceHolder {
        static final VideoCacheManager INSTANCE = new VideoCacheManager();
    }

    public static VideoCacheManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setConfig(VideoCacheConfig config) {
        this.config = config;
    }

    @Nullable
    public VideoCacheConfig getConfig() {
        return config;
    }

    /**
     * Returns the "video" subdirectory of the app's external cache directory, creating it when it
     * is missing or is not a directory.
     */
    public File getCacheDir() {
        File dir = config.context.getExternalCacheDir();
        dir = new File(dir, "video");
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }

    /**
     * The flag is set before listeners run, so a listener calling isNetworkAvailable sees the new
     * value. The copy is taken under the lock and the callbacks run outside it, so no lock is held
     * while listeners execute.
     */
    public void setNetworkAvailable(boolean available) {
        this.networkAvailable = available;
        Set<OnNetworkChangeListener> listeners;
        synchronized (this) {
            listeners = new HashSet<>(networkListeners);
        }
        for (OnNetworkChangeListener listener: listeners) {
            listener.onNetworkChanged(available);
        }
    }

    public synchronized void addNetworkListener(OnNetworkChangeListener listener) {
        networkListeners.add(listener);
    }

    public synchronized void removeNetworkListener(OnNetworkChangeListener listener) {
        networkListeners.remove(listener);
    }

    public synchronized void addFlushListener(OnFlushListener listener) {
        flushListeners.add(listener);
    }

    public synchronized void removeFlushListener(OnFlushListener listener) {
        flushListeners.remove(listener);
    }

    public void flushAll() {
        for (OnFlushListener listener: flushListeners) {
            listener.onFlush();
        }
    }

    public synchronized void addCacheRemovedListener(OnCacheRemovedListener listener) {
        cacheRemovedListeners.add(listener);
    }

    public synchronized void removeCacheRemovedListener(OnCacheRemovedListener listener) {
        cacheRemovedListeners.remove(listener);
    }

    public void notifyCacheRemoved(String cacheDir) {
        for (OnCacheRemovedListener listener: cacheRemovedListeners) {
            listener.onCacheRemoved(cacheDir);
        }
    }

    public synchronized void addUrlChangeListener(OnUrlChangeListener listener) {
        urlChangeListeners.add(listener);
    }

    public synchronized void removeUrlChangeListener(OnUrlChangeListener listener) {
        urlChangeListeners.remove(listener);
    }

    /**
     * Each listener decides for itself whether oldUrl concerns it; the data sources here replace
     * their uri only on an exact match.
     */
    public void notifyUrlChanged(String oldUrl, String newUrl) {
        Set<OnUrlChangeListener> listeners;
        synchronized (this) {
            listeners = new HashSet<>(urlChangeListeners);
        }
        for (OnUrlChangeListener listener: listeners) {
            listener.onUrlChanged(oldUrl, newUrl);
        }
    }

    public interface OnNetworkChangeListener {
        void onNetworkChanged(boolean available);
    }

    public interface OnFlushListener {
        void onFlush();
    }

    public interface OnCacheRemovedListener {
        void onCacheRemoved(String cacheDir);
    }

    public interface OnUrlChangeListener {
        void onUrlChanged(String oldUrl, String newUrl);
    }
}
