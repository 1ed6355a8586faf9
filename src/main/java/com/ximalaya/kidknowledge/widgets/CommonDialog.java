/*
 * Confirmation dialog set up in builder style. The setters store the title, message, button texts,
 * listener and dismissibility, then showInActivity adds it through the activity's fragment
 * manager. onCreateView inflates the data-bound layout and copies the stored texts into it.
 * onStart then applies cancelability, the window width and back-key handling. Setters must be
 * called before the view is created, because initView reads the fields only once. Each button
 * dismisses the dialog and then calls the matching ActionListener method.
 */
package com.ximalaya.kidknowledge.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.databinding.DialogCommonBinding;

public class CommonDialog extends DialogFragment{
    private ActionListener listener;
    /**
     * Defaults to false, so unless setDismissible(true) is called, neither the back key nor a
     * touch outside closes the dialog.
     */
    private boolean cancelable = false;
    private DialogCommonBinding binding;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;

    public static CommonDialog newInstance() {
        CommonDialog fragment = new CommonDialog();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title feature must be requested before the content view is attached, which is why it
        // happens here ahead of inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bg_white_radius_8);
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_common, container, false);
        initView();
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        DisplayMetrics dm = new DisplayMetrics();
        try {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            Window dialogWindow = dialog.getWindow();
            // The width is 80% of the screen width. For example, 1080 pixels gives 864, and the
            // height wraps the content.
            dialogWindow.setLayout((int) (dm.widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> onDialogKey(dialogInterface, keyCode, event));
    }

    private boolean onDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so it is swallowed when the dialog is not
            // cancelable and passed on when it is.
            return !cancelable;
        }   else {
            return false;
        }
    }

    private void initView() {
        // A null or empty value leaves the text already in the layout.
        if (!TextUtils.isEmpty(title)) {
            binding.title.setText(title);
        }

        if (!TextUtils.isEmpty(message)) {
            binding.permissionContent.setText(message);
        }

        // The positive text and click handler go to btnN, and the negative text and handler go to
        // btnP.
        if (!TextUtils.isEmpty(positiveText)) {
            binding.btnN.setText(positiveText);
        }

        if (!TextUtils.isEmpty(negativeText)) {
            binding.btnP.setText(negativeText);
        }

        binding.btnN.setOnClickListener(this::onPositiveClick);
        binding.btnP.setOnClickListener(this::onNegativeClick);
    }

    /**
     * The dialog is dismissed before the listener runs, so a listener that shows another dialog
     * does so after this one has gone.
     */
    private void onPositiveClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onPositiveClick();
        }
    }

    private void onNegativeClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onNegativeClick();
        }
    }
    public void showInActivity(FragmentActivity activity) {

        // Showing is skipped for a missing, finishing or destroyed activity.
        if (activity==null) return;
        if (activity.isDestroyed()) return;
        if (activity.isFinishing()) return;

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // The tag is this dialog's toString().
        String tag = toString();

        show(fragmentManager, tag);
    }
    /**
     * Each setter returns this so that calls can be chained. A null listener means clicks only
     * dismiss the dialog.
     */
    public CommonDialog setListener(ActionListener listener) {
        this.listener = listener;
        return this;
    }

    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public CommonDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public CommonDialog setDismissible(boolean dismissible) {
        this.cancelable = dismissible;
        return this;
    }

    public interface ActionListener {
        void onNegativeClick();

        void onPositiveClick();
    }
}
