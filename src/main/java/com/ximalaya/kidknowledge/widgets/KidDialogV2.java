package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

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

    public static class Builder extends KidDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        @Override
        protected KidDialog newDialog() {
            return new KidDialogV2(context);
        }

        @Override
        public Builder setTitle(String title) {
            super.setTitle(title);
            return this;
        }

        @Override
        public Builder setTitle(@StringRes int resId) {
            super.setTitle(resId);
            return this;
        }

        @Override
        public Builder setMessage(String message) {
            super.setMessage(message);
            return this;
        }

        @Override
        public Builder setMessage(@StringRes int resId) {
            super.setMessage(resId);
            return this;
        }

        @Override
        public Builder setContentView(View contentView) {
            super.setContentView(contentView);
            return this;
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            super.setCancelable(cancelable);
            return this;
        }

        @Override
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            super.setPositiveButton(text, listener);
            return this;
        }

        @Override
        public Builder setPositiveButton(@StringRes int textRes, View.OnClickListener listener) {
            super.setPositiveButton(textRes, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            super.setNegativeButton(text, listener);
            return this;
        }

        @Override
        public Builder setNegativeButton(@StringRes int textRes, View.OnClickListener listener) {
            super.setNegativeButton(textRes, listener);
            return this;
        }

        @Override
        public KidDialogV2 build() {
            return (KidDialogV2) super.build();
        }

        @Override
        public KidDialogV2 buildAndShow() {
            return (KidDialogV2) super.buildAndShow();
        }

        @Override
        public KidDialogV2 buildWithContent() {
            return (KidDialogV2) super.buildWithContent();
        }

        @Override
        public KidDialogV2 showWithContent() {
            return (KidDialogV2) super.showWithContent();
        }
    }
}
