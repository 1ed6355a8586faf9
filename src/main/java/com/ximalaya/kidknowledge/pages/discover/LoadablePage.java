package com.ximalaya.kidknowledge.pages.discover;

/**
 * Lets a host start a page's presenter and trigger its data load.
 */
public interface LoadablePage {

    void startPresenter();

    void loadData();
}
