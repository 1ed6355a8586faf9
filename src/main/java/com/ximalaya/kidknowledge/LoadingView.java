/*
 * Extends BaseView with showing and hiding a loading dialog.
 */
package com.ximalaya.kidknowledge;

public interface LoadingView<T> extends BaseView<T> {

    void showLoadingDialog();

    void hideLoadingDialog();
}
