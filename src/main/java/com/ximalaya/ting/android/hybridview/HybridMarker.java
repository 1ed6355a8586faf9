package com.ximalaya.ting.android.hybridview;

/**
 * Marker interface for hybrid callback types.
 */
public interface HybridMarker {
}
