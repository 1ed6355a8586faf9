package com.ximalaya.kidknowledge.pages.discover;

/**
 * Links itself to the view on construction. start and loadData currently do nothing beyond start
 * delegating to loadData.
 */
public class DiscoverPresenter implements DiscoverContract.Presenter {

  private DiscoverContract.View2 view;

  public DiscoverPresenter(DiscoverContract.View2 view) {
    this.view = view;
    this.view.setPresenter(this);
  }

  @Override public void start() {
    loadData();
  }

  @Override public void loadData() {

  }

  @Override public void release() {

  }
}
