package com.ximalaya.kidknowledge.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * The app's alert dialog: a rounded white card with an optional header image, title, message and a
 * negative/positive button row, or a caller's own content view. build() only creates the dialog;
 * buildAndShow() and showWithContent() also show it.
 */
public class KidDialog extends Dialog {

    private static final int COLOR_MAIN = 0xFF10AEFF;

    public KidDialog(@NonNull Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // screen width less a 50dp margin
        layoutParams.width = getContext().getResources().getDisplayMetrics().widthPixels - dp(getContext(), 50);
        window.setAttributes(layoutParams);
    }

    /**
     * Shows with a transparent window background; size and gravity stay as the theme gives them.
     */
    public void showTransparent() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private static GradientDrawable round(Context context, int fill, int stroke) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(dp(context, 8));
        drawable.setColor(fill);
        if (stroke != 0) {
            drawable.setStroke(dp(context, 1), stroke);
        }
        return drawable;
    }

    public static class Builder {
        protected final Context context;
        private boolean cancelable = true;
        private boolean showClose;
        private View.OnClickListener closeListener;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        private int headerImageRes;
        private View contentView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitle(@StringRes int resId) {
            return setTitle(context.getString(resId));
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(@StringRes int resId) {
            return setMessage(context.getString(resId));
        }

        public Builder setContent(String content) {
            return setMessage(content);
        }

        /**
         * The picture shown at the top of the card.
         */
        public Builder setHeight(@DrawableRes int imageRes) {
            this.headerImageRes = imageRes;
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textRes, View.OnClickListener listener) {
            return setPositiveButton(context.getString(textRes), listener);
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textRes, View.OnClickListener listener) {
            return setNegativeButton(context.getString(textRes), listener);
        }

        public Builder withCloseButton() {
            return setCloseListener(null);
        }

        public Builder setCloseListener(View.OnClickListener listener) {
            this.closeListener = listener;
            this.showClose = true;
            return this;
        }

        public Builder disableClose() {
            this.showClose = false;
            this.closeListener = null;
            return this;
        }

        /**
         * The dialog holding only the content view, not shown.
         */
        protected KidDialog newDialog() {
            return new KidDialog(context);
        }

        /**
         * The dialog holding only the content view, shown (its callers only keep it to close it).
         */
        public KidDialog buildWithContent() {
            KidDialog dialog = newDialog();
            dialog.setCancelable(cancelable);
            if (contentView != null) {
                dialog.setContentView(contentView);
            }
            dialog.show();
            return dialog;
        }

        public KidDialog showWithContent() {
            return buildWithContent();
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
            final KidDialog dialog = newDialog();
            dialog.setCancelable(cancelable);
            if (contentView != null) {
                dialog.setContentView(contentView);
                return dialog;
            }
            LinearLayout card = new LinearLayout(context);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            card.setBackground(round(context, Color.WHITE, 0));
            int padding = dp(context, 20);
            card.setPadding(padding, dp(context, 30), padding, dp(context, 30));

            if (headerImageRes != 0) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(headerImageRes);
                card.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(context, 120)));
            }
            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setTextColor(Color.BLACK);
                titleView.setGravity(Gravity.CENTER);
                titleView.setText(title);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (card.getChildCount() > 0) {
                    lp.topMargin = dp(context, 10);
                }
                card.addView(titleView, lp);
            }
            if (!TextUtils.isEmpty(message)) {
                TextView messageView = new TextView(context);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                messageView.setTextColor(0xFF333333);
                messageView.setGravity(Gravity.CENTER);
                messageView.setText(message);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (card.getChildCount() > 0) {
                    lp.topMargin = padding;
                }
                card.addView(messageView, lp);
            }
            if (!TextUtils.isEmpty(positiveText) || !TextUtils.isEmpty(negativeText)) {
                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowLp.topMargin = padding;
                card.addView(buttons, rowLp);
                if (!TextUtils.isEmpty(negativeText)) {
                    buttons.addView(button(dialog, negativeText, negativeListener, false), weighted());
                    if (!TextUtils.isEmpty(positiveText)) {
                        buttons.addView(new Space(context), new LinearLayout.LayoutParams(dp(context, 15), ViewGroup.LayoutParams.WRAP_CONTENT));
                    }
                }
                if (!TextUtils.isEmpty(positiveText)) {
                    buttons.addView(button(dialog, positiveText, positiveListener, true), weighted());
                }
            }
            if (showClose) {
                FrameLayout frame = new FrameLayout(context);
                frame.addView(card, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ImageView close = new ImageView(context);
                close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(context, 40), dp(context, 40));
                lp.gravity = Gravity.RIGHT;
                frame.addView(close, lp);
                close.setOnClickListener(closeListener != null ? closeListener : v -> dialog.dismiss());
                dialog.setContentView(frame);
            } else {
                dialog.setContentView(card);
            }
            return dialog;
        }

        private LinearLayout.LayoutParams weighted() {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.weight = 1;
            return lp;
        }

        /**
         * The caller's listener runs first, then the dialog dismisses.
         */
        private TextView button(final KidDialog dialog, String text, final View.OnClickListener listener, boolean positive) {
            TextView button = new TextView(context);
            button.setText(text);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            button.setGravity(Gravity.CENTER);
            int vertical = dp(context, 8);
            button.setPadding(0, vertical, 0, vertical);
            button.setTextColor(positive ? Color.WHITE : COLOR_MAIN);
            button.setBackground(positive ? round(context, COLOR_MAIN, 0) : round(context, Color.WHITE, COLOR_MAIN));
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            });
            return button;
        }
    }
}
