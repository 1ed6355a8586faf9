/*
 * Builds and shows a dialog whose window has a transparent background and one of three placements:
 * screen width minus 50dp, the theme's own size, or a full-width strip along the bottom. The
 * nested Builder collects text, image, icon, button and close-button settings. build() hands them
 * to fill(), which either installs a caller-supplied content view or assembles a vertical card of
 * views in code, and then calls show(). buildTransparent() and buildAtBottom() need a content view
 * and return null without one. Every build call creates and shows a new dialog, and building does
 * not clear the Builder's settings.
 */
package com.ximalaya.kidknowledge.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

@Deprecated
public class KidDialog2 extends Dialog {

    /**
     * Uses the R.style.dialog theme, the same default that Builder(Context) applies.
     */
    public KidDialog2(@NonNull Context context) {
        this(context, R.style.dialog);
    }

    public KidDialog2(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // A transparent window background leaves the content's own background as the only visible
        // backdrop, such as the rounded white drawable set in fill().
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // screen width minus a 50dp margin
        int designWidth = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 50.0F);
        // If dp2px(50) returns 150 on a 1080px-wide screen, the width becomes 930px. The height is
        // left as the theme sets it.
        layoutParams.width = designWidth;
        // The changed params take effect only once they are written back with setAttributes.
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Shows the dialog with a transparent background but leaves the window's size and gravity as
     * the theme defines them.
     */
    public void showTransparent() {
        super.show();
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Shows the dialog as a full-width strip along the bottom edge with a transparent background.
     * Builder.buildAtBottom() relies on this method.
     */
    public void showAtBottom() {
        super.show();
        Window window = getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // The window is pinned to the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The bottom sheet spans the full screen width.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Chained setters each return this, and one of the build methods then creates the dialog. No
     * setting is checked until a build method runs.
     */
    public static class Builder {
        private Context context;
        private int themeRes;

        /**
         * Defaults to true and is passed to Dialog.setCancelable on every build path.
         */
        private boolean cancelable = true;
        /**
         * Only setCloseListener sets this, and withCloseButton goes through it. Once true, it
         * stays true for later builds.
         */
        private boolean showCloseButton;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;
        /**
         * Drawable resource id, where 0 means no image. fill() adds the image only when the value
         * is positive.
         */
        private int imageRes;
        /**
         * String resource id for the IconTextView glyph, where 0 means no icon. fill() reads it
         * together with iconColorRes.
         */
        private int iconText;
        private int iconColorRes;

        private View.OnClickListener closeListener;
        /**
         * When set, fill() uses this view as the whole content and ignores the title, message,
         * image, icon, buttons and close button. buildTransparent and buildAtBottom show nothing
         * without it.
         */
        private View contentView;

        public Builder(Context context) {
            this.context = context;
            this.themeRes = R.style.dialog;
        }

        public Builder(Context context, int themeResId) {
            this.context = context;
            this.themeRes = themeResId;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * The string is resolved at call time, so the Builder's context must already be able to
         * load resources.
         */
        public Builder setTitleRes(@StringRes int resId) {
            this.title = context.getString(resId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageRes(@StringRes int resId) {
            this.message = context.getString(resId);
            return this;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * Both ids are stored and resolved later in fill(). The color id must be a valid color
         * resource whenever textRes is non-zero, because fill() reads it with getColor.
         */
        public Builder setIcon(@StringRes int textRes, @ColorRes int colorRes) {
            this.iconText = textRes;
            this.iconColorRes = colorRes;
            return this;
        }

        public Builder setImageResource(@DrawableRes int resId) {
            this.imageRes = resId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(@StringRes int textRes, View.OnClickListener listener) {
            this.positiveText = context.getString(textRes);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(@StringRes int textRes, View.OnClickListener listener) {
            this.negativeText = context.getString(textRes);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Passing null makes fill() attach its own handler, so the close icon simply dismisses the
         * dialog.
         */
        public Builder withCloseButton() {
            return setCloseListener(null);
        }

        /**
         * A non-null listener replaces the default dismiss, so it must close the dialog itself if
         * the dialog should close.
         */
        public Builder setCloseListener(View.OnClickListener listener) {
            this.closeListener = listener;
            this.showCloseButton = true;
            return this;
        }

        /**
         * When no content view was set, this returns null and shows nothing. The dialog created
         * just before is then discarded without being shown.
         */
        public KidDialog2 buildTransparent() {
            KidDialog2 outDialog = new KidDialog2(context, themeRes);
            outDialog.setCancelable(cancelable);
            if (contentView != null) {
                outDialog.setContentView(contentView);
                outDialog.showTransparent();
            } else {
                return null;
            }

            return outDialog;
        }

        /**
         * Same contract as buildTransparent, but the dialog is shown through showAtBottom().
         */
        public KidDialog2 buildAtBottom() {
            KidDialog2 outDialog = new KidDialog2(context, themeRes);
            outDialog.setCancelable(cancelable);
            if (contentView != null) {
                outDialog.setContentView(contentView);
                outDialog.showAtBottom();
            } else {
                return null;
            }

            return outDialog;
        }

        /**
         * Never returns null, because without a content view fill() falls back to the default
         * layout. The dialog is already showing when it is returned.
         */
        public KidDialog2 build() {
            KidDialog2 outDialog = new KidDialog2(context, themeRes);
            fill(outDialog);
            outDialog.show();
            return outDialog;
        }

        /**
         * Gives the dialog its content view, or else the default layout, without showing it.
         */
        void fill(final KidDialog2 outDialog) {
            // Applied first so the setting holds on both the custom-view path and the
            // default-layout path.
            outDialog.setCancelable(cancelable);
            if (contentView != null) {
                outDialog.setContentView(contentView);
                return;
            }

            // no custom content view: build the default layout
            LinearLayout bg = new LinearLayout(context);
            bg.setOrientation(LinearLayout.VERTICAL);
            bg.setGravity(Gravity.CENTER_HORIZONTAL);
            bg.setBackgroundResource(R.drawable.background_round_login_white);

            // The 20dp side padding also serves as the top margin above the button row. Vertical
            // padding is 30dp, and the close icon is a 40dp square.
            int padding = DensityUtils.dp2px(context, 20);
            int verticalPadding = DensityUtils.dp2px(context, 30);
            int closeSize = DensityUtils.dp2px(context, 40);
            bg.setPadding(padding, verticalPadding, padding, verticalPadding);
            bg.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            // Children are added top to bottom in a fixed order: image, icon, title, message, then
            // the button row.
            if (imageRes > 0) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(imageRes);
                // Height is fixed at 120dp, and the width wraps the drawable.
                bg.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dp2px(context, 120)));
            }

            if (iconText != 0) {
                IconTextView iconTextView = new IconTextView(context);
                iconTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 64);
                iconTextView.setText(iconText);
                iconTextView.setTextColor(context.getResources().getColor(iconColorRes));
                bg.addView(iconTextView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }

            if (!TextUtils.isEmpty(title)) {
                TextView titleView = new TextView(context);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                titleView.setTextColor(Color.BLACK);
                titleView.setText(title);
                titleView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The title gets a 10dp top margin only when an image or icon sits above it. As
                // the first child it has no gap.
                if (bg.getChildCount() > 0) {
                    lp.topMargin = DensityUtils.dp2px(context, 10);
                }
                bg.addView(titleView, lp);
            }

            if (!TextUtils.isEmpty(message)) {
                TextView messageView = new TextView(context);
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                messageView.setTextColor(context.getResources().getColor(R.color.color_333333));
                messageView.setText(message);
                messageView.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The message gets a 20dp gap only when something precedes it. With a title and a
                // message there is a 20dp gap; with a message alone there is none.
                if (bg.getChildCount() > 0) {
                    lp.topMargin = DensityUtils.dp2px(context, 20);
                }

                bg.addView(messageView, lp);
            }

            // The button row exists only if at least one button has text. A listener set with
            // empty text adds nothing.
            if (!TextUtils.isEmpty(positiveText)
                || !TextUtils.isEmpty(negativeText)) {
                int verticalButtonPadding = DensityUtils.dp2px(context, 8);
                TextView positiveButton = null;
                if (!TextUtils.isEmpty(positiveText)) {
                    positiveButton = new TextView(context);
                    positiveButton.setText(positiveText);
                    positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    positiveButton.setTextColor(Color.WHITE);
                    positiveButton.setGravity(Gravity.CENTER);
                    positiveButton.setPadding(0, verticalButtonPadding, 0, verticalButtonPadding);
                    positiveButton.setBackgroundResource(R.drawable.background_round_10aeff);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The caller's listener runs first, and dismiss follows whether or not
                            // a listener was given. Every positive or negative click therefore
                            // closes the dialog.
                            if (positiveListener != null) {
                                positiveListener.onClick(v);
                            }

                            outDialog.dismiss();
                        }
                    });
                }

                TextView negativeButton = null;
                if (!TextUtils.isEmpty(negativeText)) {
                    negativeButton = new TextView(context);
                    negativeButton.setText(negativeText);
                    negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                    negativeButton.setTextColor(context.getResources().getColor(R.color.main_c1));
                    negativeButton.setGravity(Gravity.CENTER);
                    negativeButton.setPadding(0, verticalButtonPadding, 0, verticalButtonPadding);
                    negativeButton.setBackgroundResource(R.drawable.background_round_10aeff_stroke);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (negativeListener != null) {
                                negativeListener.onClick(v);
                            }

                            outDialog.dismiss();
                        }
                    });
                }

                LinearLayout.LayoutParams lp;
                LinearLayout bottomHelper = new LinearLayout(context);
                bottomHelper.setOrientation(LinearLayout.HORIZONTAL);
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The row always sits 20dp below whatever precedes it, even when it is the card's
                // first child.
                lp.topMargin = padding;
                bg.addView(bottomHelper, lp);

                // negative button on the left, positive on the right
                if (negativeButton != null) {
                    // Width 0 with weight 1 splits the row equally between the two buttons. A
                    // single button spans the whole row.
                    lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;
                    bottomHelper.addView(negativeButton, lp);
                    if (positiveButton != null) {
                        // The 15dp gap is added only when both buttons exist.
                        Space space = new Space(context);
                        lp = new LinearLayout.LayoutParams(DensityUtils.dp2px(context, 15), LinearLayout.LayoutParams.WRAP_CONTENT);
                        bottomHelper.addView(space, lp);
                    }
                }

                if (positiveButton != null) {
                    lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.weight = 1;
                    bottomHelper.addView(positiveButton, lp);
                }
            }

            FrameLayout layout = null;
            // With a close button, the card is wrapped in a FrameLayout so the icon can overlay
            // its top-right corner. Otherwise the card itself becomes the content view.
            if (showCloseButton) {
                layout = new FrameLayout(context);
                // The card is added before the icon, so the icon is drawn on top of it.
                layout.addView(bg, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                ImageView closeIcon = new ImageView(context);
                closeIcon.setImageResource(R.drawable.ic_captcha_cancel);
                // FIT_XY stretches the drawable to fill the 40dp square.
                closeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(closeSize, closeSize);
                lp.gravity = Gravity.RIGHT;
                layout.addView(closeIcon, lp);

                closeIcon.setOnClickListener(closeListener == null ? new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        outDialog.dismiss();
                    }
                } : closeListener);
            }

            if (layout != null) {
                outDialog.setContentView(layout);
            } else {
                outDialog.setContentView(bg);
            }
        }
    }


}
