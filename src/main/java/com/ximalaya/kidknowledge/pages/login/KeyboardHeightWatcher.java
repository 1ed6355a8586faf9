/*
 * Detects the soft keyboard by measuring the visible window height of the activity's content view
 * on each global layout. The first non-zero height becomes the baseline. A later change larger
 * than a fifth of the screen height counts as the keyboard showing, and its height is the drop
 * from the baseline. detach removes the layout listener that the constructor added.
 */
package com.ximalaya.kidknowledge.pages.login;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector.utils.ScreenUtils;

import org.jetbrains.annotations.NotNull;

public class KeyboardHeightWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Computed once, at class load, from the screen height; a 1920-pixel screen gives 384.
     */
    private static final int KEYBOARD_MIN_DELTA = ScreenUtils.getScreenSize(MainApplication.getInstance()).y / 5;

    private View rootView;
    private int previousHeight;
    private int baseHeight;

    private KeyboardListener listener;

    public KeyboardHeightWatcher(@NotNull Activity activity) {
        rootView = activity.findViewById(android.R.id.content);

        if (rootView != null)
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {

        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);

        int currentHeight = rect.bottom - rect.top;

        if (currentHeight == 0) {
            return;
        }

        boolean hasChanged = false;

        // A previousHeight of 0 means nothing has been measured yet, so the first frame only
        // records the baseline and reports nothing.
        if (previousHeight == 0) {
            previousHeight = currentHeight;
            baseHeight = currentHeight;
        } else {
            if (previousHeight != currentHeight) {
                hasChanged = true;
                previousHeight = currentHeight;
            }
        }

        if (hasChanged) {
            // Example: baseline 1800 and current 1000 differ by 800, which is over 384, so the
            // keyboard is showing with height 800. A change from 1800 to 1750 is not a keyboard,
            // so the baseline moves to 1750 and the reported height is 0.
            boolean isKeyboardShowing = Math.abs(baseHeight - currentHeight) > KEYBOARD_MIN_DELTA;
            if (!isKeyboardShowing)
                baseHeight = currentHeight;
            int keyboardHeight = baseHeight - currentHeight;

            if (listener != null) {
                listener.onKeyboardChanged(isKeyboardShowing, keyboardHeight);
            }
        }

    }

    public void detach() {

        if (rootView != null)
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    public interface KeyboardListener {
        void onKeyboardChanged(boolean isShowing, int height);
    }
}
