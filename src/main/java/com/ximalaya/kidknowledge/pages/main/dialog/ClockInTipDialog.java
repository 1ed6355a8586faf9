/*
 * Shows a fixed-size dialog that lists the ClockInTaskBean items passed to newInstance, together
 * with the current date and time, a confirm button and a close button. The items travel in the
 * fragment arguments; they are read back in onCreateView and handed to a ClockInTaskAdapter in
 * initViews. The cancelable flag set by withCancelable is applied in onStart, both to the dialog
 * and to a key listener for the back key. Callers build the dialog, chain withCancelable and
 * setConfirmListener, then call showSafely.
 */
package com.ximalaya.kidknowledge.pages.main.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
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
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.databinding.DialogClockinTipBinding;
import com.ximalaya.kidknowledge.pages.main.bean.ClockInTaskBean;
import com.ximalaya.kidknowledge.utils.ChartUtils;
import com.ximalaya.kidknowledge.utils.TimeUtils;
import com.ximalaya.kidknowledge.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ClockInTipDialog extends DialogFragment {

    private DialogClockinTipBinding binding;
    /**
     * Defaults to false, so unless withCancelable(true) is called, back presses and outside taps
     * do not dismiss the dialog.
     */
    private boolean cancelable;
    List<ClockInTaskBean> taskBeans = new ArrayList<>();

    private OnConfirmListener confirmListener;

    /**
     * Only the items go into the arguments Bundle, under "items"; cancelable and the confirm
     * listener are plain fields that the caller sets afterwards.
     */
    public static ClockInTipDialog newInstance(ArrayList<ClockInTaskBean> items) {
        ClockInTipDialog fragment = new ClockInTipDialog();

        Bundle args = new Bundle();
        args.putParcelableArrayList("items", items);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns this for chaining. Call it before the dialog starts, because onStart is where the
     * value is applied.
     */
    public ClockInTipDialog withCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflador, @Nullable ViewGroup vistaPadre, @Nullable Bundle savedInstanceState) {
        // Android requires requestWindowFeature before the dialog content is set, and onCreateView
        // runs before the returned view is attached.
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getDialog().getWindow() != null)
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.backgroud_bottom_ffffff_radius4);
        }

        binding = DataBindingUtil.inflate(inflador, R.layout.dialog_clockin_tip, vistaPadre, false);

        // Replaces the empty default list with the argument list, so the adapter in initViews sees
        // the passed items.
        if (getArguments() != null) {
            taskBeans = getArguments().getParcelableArrayList("items");
        }
        initViews();
        return binding.getRoot();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog == null) return;

        // Both the cancel flags are reapplied from the field on every start.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        DisplayMetrics metric = new DisplayMetrics();
        // Any exception while sizing the window is printed rather than thrown, so the dialog still
        // opens at its default size.
        try {
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

                int height = ChartUtils.dp2px(358f);
                // The window gets a fixed 280 by 358 dp size, whatever the screen size.
                dialog.getWindow().setLayout(ChartUtils.dp2px(280f), height);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.setOnKeyListener(this::onDialogKey);
    }

    /**
     * Returning true consumes the event. When the dialog is not cancelable, back is swallowed; any
     * other key returns false and is left to the dialog.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        return !cancelable;
    }

    private void initViews() {
        binding.rvTasks.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.rvTasks.setAdapter(new ClockInTaskAdapter(getContext(), taskBeans));
        binding.tvDate.setText(TimeUtils.formatDate(System.currentTimeMillis()));
        binding.tvTime.setText(TimeUtils.formatTime(System.currentTimeMillis()));
        binding.btnConfirm.setOnClickListener(this::onConfirmClick);

        ViewUtils.expandTouchArea(binding.btnClose, 20);
        binding.btnClose.setOnClickListener(this::onCloseClick);
    }

    /**
     * a() runs before the listener. With no listener set, the confirm button has the same effect
     * as the close button.
     */
    private void onConfirmClick(View view) {
        a();
        if (confirmListener == null) return;
        confirmListener.onConfirm();
    }

    private void onCloseClick(View view) {
        a();
    }

    /**
     * Skips showing when the activity is gone or finishing, since a fragment transaction there can
     * fail. Any exception from show, such as committing after state is saved, is printed instead
     * of crashing.
     */
    public void showSafely(FragmentActivity activity) {
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // The tag comes from this instance's toString.
            this.show(fragmentManager, this.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnConfirmListener {
        public void onConfirm();
    }

    public ClockInTipDialog setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }
}
