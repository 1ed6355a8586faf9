package com.ximalaya.ting.android.hybridview;

/**
 * Supplies component data to a callback.
 */
public interface CallbackProvider {

    /**
     * Deliver the component data through the given callback
     *
     * @param callback callbacks
     */
    public void provide(ComponentCallback callback);

}
