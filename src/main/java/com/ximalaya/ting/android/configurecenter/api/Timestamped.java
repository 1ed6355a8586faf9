/*
 * Exposes the time of the last update as a long value.
 */
package com.ximalaya.ting.android.configurecenter.api;

public interface Timestamped {
    long getLastUpdated();
}
