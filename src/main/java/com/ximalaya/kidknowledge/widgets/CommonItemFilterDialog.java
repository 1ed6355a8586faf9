/*
 * Shows a list of strings at the bottom of the screen and reports which row was tapped, or that
 * the cancel button was pressed. newInstance puts the list into the arguments, and onCreateView
 * reads it back, styles the dialog window and builds the list through initView. onStart then
 * applies the cancelable flag and the bottom, full-width layout. Row taps travel from
 * FilterItemBinder, which passes a null dialog, through the inner listener in initView, which
 * supplies this dialog to the caller's listener. setDialogCancelable must be called before onStart
 * to take effect, while the listener is read at click time.
 */
package com.ximalaya.kidknowledge.widgets;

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
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BindingViewHolder;
import com.ximalaya.kidknowledge.databinding.DialogCommonItemFilterBinding;
import com.ximalaya.kidknowledge.databinding.ItemFilterCommonBinding;
import com.ximalaya.kidknowledge.pages.common.adapter.ItemBinder;
import com.ximalaya.kidknowledge.widgets.refresh.ItemTypeAdapter;

import java.util.ArrayList;

public class CommonItemFilterDialog extends DialogFragment {

	private DialogCommonItemFilterBinding binding;
	private ArrayList<String> items;
	private OnItemClickListener listener;
	/**
	 * Defaults to false, so without setDialogCancelable(true) the dialog ignores back presses and
	 * outside taps.
	 */
	private boolean cancelable = false;

	public static CommonItemFilterDialog newInstance(ArrayList<String> list) {
		CommonItemFilterDialog dialog = new CommonItemFilterDialog();
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("list", list);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		if (getArguments() != null) {
			// With no arguments, items stays null and is handed to the adapter as such.
			items = getArguments().getStringArrayList("list");
		}

		if (c() != null) {
			// Requested before the fragment's view is attached to the dialog, since window
			// features must be requested before content is set.
			c().requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (c().getWindow() != null) {
				c().getWindow().setBackgroundDrawableResource(R.color.white);
				c().getWindow().setWindowAnimations(R.style.anim_bottom_dialog);
			}
		}

		binding = DataBindingUtil.inflate(inflater, R.layout.dialog_common_item_filter, container, false);
		initView();
		return binding.getRoot();
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog onStartDialog = c();
		if (onStartDialog == null) {
			return;
		}

		// Both cancel routes follow the same flag, which is read here each time the dialog starts.
		onStartDialog.setCancelable(cancelable);
		onStartDialog.setCanceledOnTouchOutside(cancelable);

		DisplayMetrics dm = new DisplayMetrics();
		try {
			if (getActivity() != null) {
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				if (onStartDialog.getWindow() != null) {
					// Pins the window to the bottom at full screen width, with its height set by
					// the content.
					onStartDialog.getWindow().setGravity(Gravity.BOTTOM);
					onStartDialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
							.WRAP_CONTENT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		onStartDialog.setOnKeyListener(this::onKeyBack);
	}

	private boolean onKeyBack(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true consumes the back key while the dialog is not cancelable; otherwise false
		// leaves the key to the dialog's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!cancelable) {
				return true;
			}
		}
		return false;
	}

	private void initView() {
		ItemTypeAdapter adapter = new ItemTypeAdapter();
		adapter.register(String.class, new FilterItemBinder(new OnItemClickListener() {
			@Override
			public void onItemSelected(CommonItemFilterDialog dialog, int index) {

				if (listener == null) {
					return;
				}

				// Replaces the null dialog sent by FilterItemBinder with this instance before
				// forwarding.
				listener.onItemSelected(CommonItemFilterDialog.this, index);
			}

			@Override
			public void onCancel() {

			}
		}));
		binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		binding.recyclerView.setAdapter(adapter);
		adapter.setItems(items);
		adapter.notifyDataSetChanged();

		// The cancel button calls a() first, then notifies onCancel if a listener is set.
		binding.cancelButton.setOnClickListener(this::onConfirmClick);
	}

	private void onConfirmClick(View v) {
		a();
		if (listener != null) {
			listener.onCancel();
		}
	}

	public void show(FragmentActivity activity) {
		if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
			return;
		}

		FragmentManager fm = activity.getSupportFragmentManager();
		// toString gives each instance its own tag, so several of these dialogs can be added at
		// once.
		String tag = this.toString();
		show(fm, tag);
	}

	public CommonItemFilterDialog setListener(OnItemClickListener listener) {
		this.listener = listener;
		return this;
	}

	public CommonItemFilterDialog setDialogCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public interface OnItemClickListener {
		void onItemSelected(CommonItemFilterDialog dialog, int index);

		void onCancel();
	}

	public static class FilterItemBinder extends ItemBinder {

		private OnItemClickListener listener;

		public FilterItemBinder(OnItemClickListener listener) {
			super();
			this.listener = listener;
		}

		@NonNull
		@Override
		protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
			return createItemViewHolder(inflater, parent);
		}

		@NonNull
		protected ItemViewHolder createItemViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
			ItemFilterCommonBinding itemBinding = DataBindingUtil.inflate(inflater, R.layout.item_filter_common_layout, parent, false);
			ItemViewHolder holder = new ItemViewHolder(itemBinding);
			return holder;
		}

		@Override
		protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
			bindItemView((ItemViewHolder) holder, (String) item);
		}

		protected void bindItemView(@NonNull ItemViewHolder holder, @NonNull String item) {
			super.onBindViewHolder(holder, item);
			holder.bindItem(item);
			// The click listener is set again on every bind, so a recycled row reports the
			// position of the holder it currently has.
			holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
		}

		private void onItemClick(ItemViewHolder holder, View v) {
			if (listener == null) {
				return;
			}
			// The binder holds no dialog reference, hence the null; the index comes from
			// getPosition for this holder.
			listener.onItemSelected(null, getPosition(holder));
		}
	}

	public static class ItemViewHolder extends BindingViewHolder<ItemFilterCommonBinding> {

		public ItemViewHolder(ItemFilterCommonBinding binding) {
			super(binding);
		}

		public void bindItem(String text) {
			binding.setText(text);
			binding.c();
		}

	}

}
