package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * The app's alert dialog: KidDialog2's card (header image, title, message, negative/positive
 * buttons) or a caller's own content view. build() only creates the dialog; buildAndShow() and
 * showWithContent() also show it.
 */
public class KidDialog extends KidDialog2 {

    public KidDialog(@NonNull Context context) {
        super(context);
    }

    public static class Builder {
        protected final Context context;
        private final KidDialog2.Builder card;

        public Builder(Context context) {
            this.context = context;
            this.card = new KidDialog2.Builder(context);
        }

        public Builder setTitle(String title) {
            card.setTitle(title);
            return this;
        }

        public Builder setTitle(@StringRes int resId) {
            card.setTitleRes(resId);
            return this;
        }

        public Builder setMessage(String message) {
            card.setMessage(message);
            return this;
        }

        public Builder setMessage(@StringRes int resId) {
            card.setMessageRes(resId);
            return this;
        }

        public Builder setContent(String content) {
            return setMessage(content);
        }

        /**
         * The picture shown at the top of the card.
         */
        public Builder setHeight(@DrawableRes int imageRes) {
            card.setImageResource(imageRes);
            return this;
        }

        public Builder setContentView(View contentView) {
            card.setContentView(contentView);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            card.setCancelable(cancelable);
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            card.setPositiveButton(text, listener);
            return this;
        }

        public Builder setPositiveButton(@StringRes int textRes, View.OnClickListener listener) {
            card.setPositiveButton(textRes, listener);
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            card.setNegativeButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(@StringRes int textRes, View.OnClickListener listener) {
            card.setNegativeButton(textRes, listener);
            return this;
        }

        /**
         * The card has no close button unless one is asked for, and none is here.
         */
        public Builder disableClose() {
            return this;
        }

        /**
         * The dialog, not yet filled or shown.
         */
        protected KidDialog newDialog() {
            return new KidDialog(context);
        }

        /**
         * Shown (its callers, which all set a content view, only keep it to close it).
         */
        public KidDialog buildWithContent() {
            return buildAndShow();
        }

        public KidDialog showWithContent() {
            return buildAndShow();
        }

        public KidDialog buildAndShow() {
            KidDialog dialog = build();
            dialog.show();
            return dialog;
        }

        /**
         * A content view, when set, replaces the whole default card.
         */
        public KidDialog build() {
            KidDialog dialog = newDialog();
            card.fill(dialog);
            return dialog;
        }
    }
}
