/*
 * Renders each SoundFilterBean row of the sound filter list and reports taps. onCreateViewHolder
 * inflates the item layout into a RankItemViewHolder. onBindViewHolder casts its arguments and
 * delegates to bindItem, which runs the base binding, pushes the bean into the data binding and
 * installs a click handler. A tap reports the row's position to the listener with a null dialog
 * argument, which SoundFilterDialog fills in before forwarding.
 */
package com.ximalaya.kidknowledge.pages.audioplay.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.base.BindingViewHolder;
import com.ximalaya.kidknowledge.databinding.ItemSoundFilterBinding;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;
import com.ximalaya.ting.android.opensdk.model.SoundFilterBean;

public class SoundFilterItemBinder extends BaseItemViewBinder {

    private SoundFilterDialog.OnSoundFilterListener listener;

    public SoundFilterItemBinder(SoundFilterDialog.OnSoundFilterListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return inflateViewHolder(inflater, parent);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts rely on the binder being registered only for SoundFilterBean and on holders
        // coming from inflateViewHolder; anything else throws ClassCastException.
        bindItem((RankItemViewHolder)holder, (SoundFilterBean) item);
    }

    @NonNull
    protected RankItemViewHolder inflateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        ItemSoundFilterBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_sound_filter, parent, false);
        return new RankItemViewHolder(binding);
    }

    protected void bindItem(@NonNull RankItemViewHolder holder, @NonNull SoundFilterBean filterBean) {
        // The base class binding runs first, before this row's own data is set.
        super.onBindViewHolder(holder, filterBean);
        holder.bind(filterBean, getPosition(holder));
        // The listener is replaced on every bind. It captures the holder, so the position is
        // looked up at click time and stays correct after rows move.
        holder.itemView.setOnClickListener(view -> onItemClicked(holder, view));
    }

    private void onItemClicked(RankItemViewHolder holder, View view) {
        if (listener == null) {
            return;
        }
        // The dialog argument is null here because the binder holds no dialog reference.
        listener.onSelect(null, getPosition(holder));
    }

    public static class RankItemViewHolder extends BindingViewHolder<ItemSoundFilterBinding> {


        public RankItemViewHolder(ItemSoundFilterBinding binding) {
            super(binding);
        }

        public void bind(SoundFilterBean filterBean, int position) {
            binding.setSoundFilter(filterBean);
            // Applies the binding immediately, so the row has its content before RecyclerView
            // measures it.
            binding.executePendingBindings();
        }

    }
}
