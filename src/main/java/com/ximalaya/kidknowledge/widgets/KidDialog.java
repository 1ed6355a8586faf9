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

    /**
     * The card's setters and build methods; D is the dialog type build() gives.
     */
    public abstract static class Card<D extends KidDialog> {
        protected final Context context;
        private final KidDialog2.Builder card;

        protected Card(Context context) {
            this.context = context;
            this.card = new KidDialog2.Builder(context);
        }

        public Card<D> setTitle(String title) {
            card.setTitle(title);
            return this;
        }

        public Card<D> setTitle(@StringRes int resId) {
            card.setTitleRes(resId);
            return this;
        }

        public Card<D> setMessage(String message) {
            card.setMessage(message);
            return this;
        }

        public Card<D> setMessage(@StringRes int resId) {
            card.setMessageRes(resId);
            return this;
        }

        public Card<D> setContent(String content) {
            return setMessage(content);
        }

        /**
         * The picture shown at the top of the card.
         */
        public Card<D> setHeight(@DrawableRes int imageRes) {
            card.setImageResource(imageRes);
            return this;
        }

        public Card<D> setContentView(View contentView) {
            card.setContentView(contentView);
            return this;
        }

        public Card<D> setCancelable(boolean cancelable) {
            card.setCancelable(cancelable);
            return this;
        }

        public Card<D> setPositiveButton(String text, View.OnClickListener listener) {
            card.setPositiveButton(text, listener);
            return this;
        }

        public Card<D> setPositiveButton(@StringRes int textRes, View.OnClickListener listener) {
            card.setPositiveButton(textRes, listener);
            return this;
        }

        public Card<D> setNegativeButton(String text, View.OnClickListener listener) {
            card.setNegativeButton(text, listener);
            return this;
        }

        public Card<D> setNegativeButton(@StringRes int textRes, View.OnClickListener listener) {
            card.setNegativeButton(textRes, listener);
            return this;
        }

        /**
         * The card has no close button unless one is asked for, and none is here.
         */
        public Card<D> disableClose() {
            return this;
        }

        /**
         * The dialog, not yet filled or shown.
         */
        protected abstract D newDialog();

        /**
         * Shown (its callers, which all set a content view, only keep it to close it).
         */
        public D buildWithContent() {
            return buildAndShow();
        }

        public D showWithContent() {
            return buildAndShow();
        }

        public D buildAndShow() {
            D dialog = build();
            dialog.show();
            return dialog;
        }

        /**
         * A content view, when set, replaces the whole default card.
         */
        public D build() {
            D dialog = newDialog();
            card.fill(dialog);
            return dialog;
        }
    }

    public static class Builder extends Card<KidDialog> {
        public Builder(Context context) {
            super(context);
        }

        @Override
        protected KidDialog newDialog() {
            return new KidDialog(context);
        }
    }
}
