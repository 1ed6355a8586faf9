/*
 * Dialog with a progress bar that its nested builder creates and shows, and that updateProgress
 * then drives. The builder makes the dialog with the chosen theme and cancel flag, inflates the
 * progress layout through the inflater aspect, stores the ProgressBar in the dialog and shows it,
 * so create returns a dialog that is already visible. show also sets the window width to four
 * fifths of the screen.
 */
package com.ximalaya.kidknowledge.app.update;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 通用的progress dialog
 */
public class LoadingDialog extends Dialog {

    private ProgressBar progressBar;

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.dialog);
    }

    public void updateProgress(int progress) {
        // Until a builder has bound the bar, as with a dialog made straight from a constructor,
        // updates are dropped without error.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    @Override
    public void show() {
        super.show();
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Applied after super.show; the multiplication comes before the integer division, so a
        // 1080 px screen gives 4 × 1080 / 5 = 864 px.
        params.width = 4 * DensityUtils.getScreenWidth(getContext()) / 5;
        this.getWindow().setAttributes(params);
    }

    public static class LoadingDialogBuilder {

        /**
         * Static parts for the inflate call and the show call in create, set in the static block
         * before any builder is used.
         */
        private static JoinPoint.StaticPart ajc$tjp_0 = null;
        private static JoinPoint.StaticPart ajc$tjp_1 = null;

        private Context context;

        private int themeResId;

        /**
         * Defaults to true, so back dismisses the dialog unless setCancelable(false) is called.
         */
        private boolean cancelable = true;

        static {
            ajc$preClinit();
        }

        private static void ajc$preClinit() {
            Factory factory = new Factory("LoadingDialog.java", LoadingDialogBuilder.class);
            ajc$tjp_0 = factory.makeSJP("method-call",
                    factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup",
                    "resource:root", "", "android.view.View"), 66);
            ajc$tjp_1 = factory.makeSJP("method-call",
                    factory.makeMethodSig("1", "show", "com.ximalaya.kidknowledge.app.update.LoadingDialog", "", "", "",
                    "void"), 69);
        }

        public LoadingDialogBuilder(Context context) {
            this.context = context;
            // Without a theme the shared dialog style is used, as in the one-argument
            // LoadingDialog constructor.
            themeResId = R.style.dialog;
        }

        public LoadingDialogBuilder(Context context, int themeResId) {
            this.context = context;
            this.themeResId = themeResId;
        }

        public LoadingDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Declares Throwable, so callers must catch or pass it on.
         */
        public LoadingDialog create() throws Throwable {
            final LoadingDialog progressDialog = new LoadingDialog(context, themeResId);
            progressDialog.setCancelable(cancelable);

            LayoutInflater inflater = LayoutInflater.from(context);
            JoinPoint inflateJoinPoint = Factory.makeJP(ajc$tjp_0, this, inflater,
                    Conversions.intObject(R.layout.dialog_loading_progressbar_view), null);
            LayoutInflaterAgent inflaterAgent = LayoutInflaterAgent.aspectOf();
            // The state array must follow inflate_aroundBody0's parameter order: builder,
            // inflater, boxed layout id, null root, join point.
            Object[] args = {this, inflater, Conversions.intObject(R.layout.dialog_loading_progressbar_view), null,
                    inflateJoinPoint};
            View view = (View) inflaterAgent.aroundInflate(
                    new LoadingDialogInflateClosure(args).linkClosureAndJoinPoint(4112));

            // Sets the dialog's private field directly, which the nested builder is allowed to do.
            progressDialog.progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

            progressDialog.setContentView(view);

            JoinPoint showJoinPoint = Factory.makeJP(ajc$tjp_1, this, progressDialog);
            try {
                // Calls the overridden show, so the width change applies; the after-show aspect
                // hook runs in finally even if show throws.
                progressDialog.show();
            } finally {
                PluginAgent.aspectOf().afterDialogShow(showJoinPoint);
            }
            return progressDialog;
        }

        static final View inflate_aroundBody0(LoadingDialogBuilder builder, LayoutInflater inflater, int resource,
                ViewGroup root, JoinPoint joinPoint) {
            // With a null root the two-argument inflate returns the inflated layout without
            // attaching it anywhere.
            return inflater.inflate(resource, root);
        }
    }
}
