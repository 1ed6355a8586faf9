/*
 * A modal tip dialog with a single confirm button. Callers build it with newInstance, configure it
 * through the chained setters, and show it with showIfAvailable. onCreateView removes the title,
 * applies a rounded background and inflates the layout. onStart applies the cancelable flag to the
 * back key and to outside touches, and sizes the window to 70% of the screen width. Tapping
 * confirm dismisses the dialog and then calls the listener, if one is set.
 */
package com.ximalaya.kidknowledge.pages.audioplay.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.databinding.DialogAiDocTipBinding;

public class AiDocTipDialog extends DialogFragment {

    private DialogAiDocTipBinding binding;
    private OnConfirmListener confirmListener;
    /**
     * Defaults to false, so unless setCancelableOnBack(true) is called, back presses and outside
     * touches are ignored. It is read in onStart, so it should be set before the dialog is shown.
     */
    private boolean cancelable = false;

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static AiDocTipDialog newInstance() {
        AiDocTipDialog dialog = new AiDocTipDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The window feature has to be requested before the dialog's content view is set, which is
        // why this runs here rather than in onStart.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_white_radius_8);
            }
        }

        // attachToRoot is false because the DialogFragment places the returned root into the
        // dialog itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_ai_doc_tip, container, false);
        initView();
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        DisplayMetrics dm = new DisplayMetrics();
        try {
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                // For example, on a screen 1080 pixels wide the dialog is (int)(1080 * 0.7) = 756
                // pixels wide, with the cast truncating any fraction; the height follows the
                // content.
                dialog.getWindow().setLayout((int) (dm.widthPixels * 0.7), WindowManager.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            // A sizing failure is only logged and leaves the default window size; the key listener
            // below is still installed.
            e.printStackTrace();
        }

        dialog.setOnKeyListener(this::onDialogKey);
    }

    /**
     * Returning true consumes the key event; any other key falls through to the default handling.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 不可取消时拦截返回键
            return !cancelable;
        }
        return false;
    }

    private void initView() {
        binding.tvConfirm.setOnClickListener(this::onConfirmClicked);
    }

    private void onConfirmClicked(View v) {
        // Dismissal is requested before the callback runs, so the dialog closes even when no
        // listener is set.
        dismiss();
        if (this.confirmListener == null) {
            return;
        }
        confirmListener.onConfirm();
    }

    public void showIfAvailable(FragmentActivity activity) {
        // Showing is skipped when the activity is missing or being torn down. Exceptions thrown by
        // show are logged, so the dialog simply does not appear.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // toString() gives each instance its own fragment tag.
            show(fragmentManager, toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns this so that it can be chained after newInstance.
     */
    public AiDocTipDialog setConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public AiDocTipDialog setCancelableOnBack(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
