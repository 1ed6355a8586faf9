/*
 * Gives callers one static dismiss call for either a Dialog or a PopupWindow.
 */
package com.ximalaya.ting.android.xmtrace.ui;

import android.app.Dialog;
import android.widget.PopupWindow;

/**
 * Dialog / PopupWindow 相关方法，当前为空实现
 */
public class DialogHelper {
    public static void dismiss(Dialog dialog) {
    }

    public static void dismiss(PopupWindow popupWindow) {
    }
}
