/*
 * Declares the presenter and view interfaces that pair the discover screen with its presenter.
 */
package com.ximalaya.kidknowledge.pages.discover;

import com.ximalaya.kidknowledge.BaseView;

public class DiscoverContract {

  interface Presenter extends com.ximalaya.kidknowledge.Presenter {

    void loadData();

    void release();
  }

  interface View2 extends BaseView<Presenter> {
  }
}
