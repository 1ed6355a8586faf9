package com.ximalaya.ting.android.hybridview;

/**
 * Tells whether the offline hybrid feature is switched on.
 *
 */
public interface EnableCheck {
    /**
     * HybridAPI.isEnabled reports false until an implementation is set.
     */
    boolean isEnabled();
}
