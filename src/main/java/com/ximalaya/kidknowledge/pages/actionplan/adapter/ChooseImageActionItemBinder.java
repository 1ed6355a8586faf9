/*
 * Binds a tappable action tile, inflated from item_choose_image_action, into a multitype list and
 * forwards taps on it to an optional OnItemClickListener. The item is an ActionInfo with two
 * counters, but binding only installs the click handler. The listener can be set or replaced at
 * any time because it is read when a tap happens.
 */
package com.ximalaya.kidknowledge.pages.actionplan.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.common.binder.OnItemClickListener;

import me.drakeet.multitype.ItemViewBinder;

public class ChooseImageActionItemBinder extends ItemViewBinder<ChooseImageActionItemBinder.ActionInfo, ChooseImageActionItemBinder.ChooseImageActionViewHolder> {

    /**
     * Null until setItemClickListener is called; taps are dropped while it is null.
     */
    private OnItemClickListener itemClickListener;

    @NonNull
    @Override
    protected ChooseImageActionViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                    @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_choose_image_action, parent, false);
        return new ChooseImageActionViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ChooseImageActionViewHolder holder, @NonNull ActionInfo actionInfo) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null){
                    // getPosition is called at tap time, not at bind time, so the reported index
                    // follows the holder if rows above it are inserted or removed.
                    itemClickListener.onItemClick(holder.itemView, getPosition(holder));
                }
            }
        });
    }

    public void setItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    static class ChooseImageActionViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public ChooseImageActionViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
        }
    }

    public static class ActionInfo {
        public int choiceCount;
        public int choiceIndex;
    }

}
