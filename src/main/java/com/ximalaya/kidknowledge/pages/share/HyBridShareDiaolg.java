/*
 * Shows a full-width share sheet anchored to the bottom of the screen. It holds a four-column grid
 * of SharePlatform items and a separate share button. Callers build it with newInstance, chain
 * setPlatforms and setListener, and then call showInActivity. The list must be set before the view
 * is created, because initView hands the current list to the adapter at that point. The grid and
 * the button both dismiss the dialog first and then report to the ShareCallback, which may be
 * absent.
 */
package com.ximalaya.kidknowledge.pages.share;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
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
import androidx.recyclerview.widget.GridLayoutManager;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.databinding.ShareDialogBinding;
import com.ximalaya.kidknowledge.widgets.refresh.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.List;

public class HyBridShareDiaolg extends DialogFragment {

    /**
     * Set in onCreateView just before initView runs, so initView can rely on it being inflated.
     */
    private ShareDialogBinding binding;
    /**
     * Starts empty, so a dialog shown without setPlatforms renders an empty grid. setPlatforms
     * replaces this reference rather than adding to it.
     */
    private List<SharePlatform> platforms = new ArrayList<>();
    private MultiTypeAdapter adapter;
    private ShareCallback listener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The title has to be removed before the dialog's content is attached, so this runs here,
        // ahead of inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getDialog().getWindow() != null) {
            // Colour 0 is fully transparent ARGB, so only the inflated layout's own background
            // shows.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_hybrid_share, container, false);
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
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            // Any exception in this block, for example from a null activity or window, is printed,
            // and the dialog keeps its default size and position.
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Full-width sheet anchored to the bottom of the screen
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // -1 is the value of MATCH_PARENT.
            dialog.getWindow().setLayout(-1, WindowManager.LayoutParams.WRAP_CONTENT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initView() {
        adapter = new MultiTypeAdapter();
        SharePlatformViewBinder platformViewBinder = new SharePlatformViewBinder();
        adapter.register(SharePlatform.class, platformViewBinder);
        // Four columns per row, so eight platforms fill two rows.
        binding.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        binding.recyclerView.setAdapter(adapter);
        // Hands over the list referenced at this moment. A later setPlatforms call reassigns the
        // field but does not change what the adapter was given.
        adapter.setItems(platforms);
        adapter.notifyDataSetChanged();

        binding.shareButton.setOnClickListener(this::onShareButtonClick);
        platformViewBinder.setOnItemClickListener(this::onItemClick);
    }

    /**
     * Dismisses before calling back, so the dialog closes even when no listener is set.
     */
    private void onShareButtonClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        listener.onShareClick();
    }

    /**
     * The position comes from the platform binder's click callback and is passed on unchanged as
     * the tag argument of onPlatformClick.
     */
    private void onItemClick(View v, int position) {
        dismiss();
        if (listener == null) {
            return;
        }
        listener.onPlatformClick(position);
    }

    public void showInActivity(FragmentActivity activity) {
        // Does nothing for a null, destroyed or finishing activity.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        FragmentManager ft = activity.getSupportFragmentManager();
        // The fragment's own toString serves as the tag, which ties the tag to this instance.
        String tag = toString();
        show(ft, tag);
    }

    /**
     * Returns this so configuration calls can be chained after newInstance.
     */
    public HyBridShareDiaolg setListener(ShareCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Must be called before the dialog's view is created for the items to appear in the grid.
     */
    public HyBridShareDiaolg setPlatforms(List<SharePlatform> platforms) {
        this.platforms = platforms;
        return this;
    }

    /**
     * onPlatformClick receives the clicked grid position, not a platform object.
     */
    public interface ShareCallback {
        void onShareClick();

        void onPlatformClick(int tag);
    }

    /**
     * Attaches an empty arguments Bundle. Platforms and the listener are supplied through the
     * chained setters, not through the arguments.
     */
    public static HyBridShareDiaolg newInstance() {
        HyBridShareDiaolg hybirdShareDiaolg = new HyBridShareDiaolg();
        Bundle args = new Bundle();
        hybirdShareDiaolg.setArguments(args);
        return hybirdShareDiaolg;
    }
}
