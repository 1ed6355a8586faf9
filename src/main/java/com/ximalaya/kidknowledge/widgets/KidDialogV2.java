package com.ximalaya.kidknowledge.widgets;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The same card dialog as KidDialog, built through its own Builder type.
 */
public class KidDialogV2 extends KidDialog {

    public KidDialogV2(@NonNull Context context) {
        super(context);
    }

    /**
     * Shows the dialog over the whole screen, as a picture preview.
     */
    public void showFullScreen() {
        show();
        android.view.Window window = getWindow();
        if (window != null) {
            window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Shows the dialog as a guide laid over the whole screen, from its top.
     */
    public void showAtScreenPosition() {
        show();
        android.view.Window window = getWindow();
        if (window != null) {
            window.setGravity(android.view.Gravity.TOP);
            window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public static class Builder extends KidDialog.Card<KidDialogV2> {

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected KidDialogV2 newDialog() {
            return new KidDialogV2(context);
        }
    }
}
