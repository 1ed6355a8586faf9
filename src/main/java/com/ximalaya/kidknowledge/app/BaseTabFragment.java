package com.ximalaya.kidknowledge.app;

/**
 * A page of a tabbed screen, with the loading/error states of BaseLoaderFragment2.
 */
public abstract class BaseTabFragment extends BaseLoaderFragment2 {
}
