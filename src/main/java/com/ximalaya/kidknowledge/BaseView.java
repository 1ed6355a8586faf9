/*
 * View contract: accept a presenter, show or hide loading and error states.
 */
package com.ximalaya.kidknowledge;

import android.view.View;

public interface BaseView<T> {

    void setPresenter(T presenter);

    void showLoading();

    void hideLoading();

    void showError(int icon, int error, String msg, View.OnClickListener listener);

    void hideError();
}
