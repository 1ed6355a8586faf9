/*
 * A bottom sheet that lists SoundFilterBean entries and reports which one the user picks.
 * newInstance stores the list in the fragment arguments, and onCreateView reads it back, styles
 * the window and calls initView. initView wires a RefreshAdapter with a SoundFilterItemBinder. A
 * row tap goes from the binder through an inner listener to the outer listener, with this dialog
 * substituted as the first argument. Tapping tvExtra dismisses the dialog and then calls
 * onConfirm. onStart applies the cancelable flag and pins the window to the bottom at full width.
 */
package com.ximalaya.kidknowledge.pages.audioplay.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.databinding.DialogSoundFilterBinding;
import com.ximalaya.kidknowledge.widgets.refresh.RefreshAdapter;
import com.ximalaya.ting.android.opensdk.model.SoundFilterBean;

import java.util.ArrayList;

public class SoundFilterDialog extends DialogFragment {

    private OnSoundFilterListener listener;
    private DialogSoundFilterBinding binding;
    /**
     * Filled from the arguments in onCreateView; it stays null if there are no arguments.
     */
    private ArrayList<SoundFilterBean> soundList;
    private boolean cancelable = false;

    public interface OnSoundFilterListener {

        void onSelect(SoundFilterDialog dialog, int position);

        void onConfirm();
    }

    public static SoundFilterDialog newInstance(ArrayList<SoundFilterBean> soundList) {
        SoundFilterDialog dialog = new SoundFilterDialog();
        Bundle args = new Bundle();
        // Keeping the list in the arguments Bundle lets it survive fragment recreation. The key
        // must match the one read in onCreateView.
        args.putParcelableArrayList("soundList", soundList);
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            soundList = getArguments().getParcelableArrayList("soundList");
        }

        if (getDialog() != null) {
            // Requested here because window features must be set before the dialog's content view
            // is installed.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawableResource(R.drawable.background_round18_top_white);
                // Pairs the bottom gravity set in onStart with the anim_bottom_dialog enter and
                // exit animation style.
                getDialog().getWindow().setWindowAnimations(R.style.anim_bottom_dialog);
            }
        }

        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_sound_filter, container, false);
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

        // Applied on each start, so the value set through setCancelableOnBack before showing takes
        // effect.
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        DisplayMetrics dm = new DisplayMetrics();
        try {
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                if (dialog.getWindow() != null) {
                    // Gravity.BOTTOM together with MATCH_PARENT width makes a full-width sheet at
                    // the bottom of the screen, whose height wraps the list.
                    dialog.getWindow().setGravity(Gravity.BOTTOM);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        dialog.setOnKeyListener(this::onDialogKey);
    }

    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the key event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 不可取消时拦截返回键
            return !cancelable;
        }
        return false;
    }

    private void initView() {
        RefreshAdapter adapter = new RefreshAdapter();
        // The inner listener adapts the binder's callbacks. The binder passes null as the dialog,
        // so SoundFilterDialog.this is passed on instead. Only onSelect is forwarded; confirmation
        // comes from tvExtra through onConfirmClicked.
        adapter.register(SoundFilterBean.class, new SoundFilterItemBinder(new OnSoundFilterListener() {
            @Override
            public void onSelect(SoundFilterDialog dialog, int position) {
                // The outer listener is read at tap time, so calling setSelectListener after the
                // dialog is shown still takes effect.
                if (listener == null) {
                    return;
                }
                listener.onSelect(SoundFilterDialog.this, position);
            }

            @Override
            public void onConfirm() {

            }
        }));
        binding.rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.rvList.setAdapter(adapter);
        adapter.setItems(soundList);
        // Redraws every row after the item list is replaced.
        adapter.notifyDataSetChanged();
        binding.tvExtra.setOnClickListener(this::onConfirmClicked);
    }

    private void onConfirmClicked(View v) {
        // Dismissal is requested before the callback runs, so the sheet closes even without a
        // listener.
        dismiss();
        if (this.listener == null) {
            return;
        }
        listener.onConfirm();
    }

    public void showIfAvailable(FragmentActivity activity) {
        // Unlike in AiDocTipDialog, show is not wrapped in a try block, so any exception it throws
        // propagates to the caller.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        show(fragmentManager, toString());
    }

    /**
     * One listener receives both row selections and the tvExtra confirmation; returns this for
     * chaining.
     */
    public SoundFilterDialog setSelectListener(OnSoundFilterListener listener) {
        this.listener = listener;
        return this;
    }

    public SoundFilterDialog setCancelableOnBack(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }
}
