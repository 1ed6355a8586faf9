/*
 * Declares the operations a page tip view offers. Tips can be shown by status code, text, icon,
 * position, component or clickable action, some with delays, and can be hidden, dismissed or
 * reset.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.view.View;

import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;

public interface TipViewApi {
    /**
     * Status codes for the empty, error and loading states.
     */
    public static final int STATUS_EMPTY = 400;
    public static final int STATUS_ERROR = 300;
    public static final int STATUS_LOADING = 200;

    public void dismissTip();

    public void hideTip();

    public void resetTips();

    public void showActionTip(String text, View.OnClickListener listener, int delayMilliSeconds);

    public void showComponentTip(Component component, CompPage page, View.OnClickListener listener);

    public void showTipAt(String text, int x, int y);

    public void showTipWithCode(int code);

    public void showTipWithIcon(String text, int iconRes, int flag);

    public void showTipWithText(int code, String text);

    public void showTipWithTime(int code, long delayMilliSeconds);
}
