/*
 * Footer state switches; RefreshAdapter maps each call to a PageType code on the last item.
 */
package com.ximalaya.kidknowledge.widgets.refresh;

public interface FooterUpdater  {
    void showEndFooter();

    void showErrorFooter();

    void showLoadingFooter();
}
