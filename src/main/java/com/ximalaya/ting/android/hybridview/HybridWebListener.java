package com.ximalaya.ting.android.hybridview;

public interface HybridWebListener {

    void onAttach(HybridContext view);

    void onDetach(HybridContext view);

    /**
     * DefaultHybridWebListener answers this through RequestUtil and reports a timeout of 30000.
     */
    String handle(HybridContext view, String url);
    /**
     * Get the timeout value
     *
     * @return int
     */
    int getTimeout();
}
