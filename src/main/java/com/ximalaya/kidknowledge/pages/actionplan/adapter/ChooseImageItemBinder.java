/*
 * Binds each image URL string of a picked-image list into a tile that loads the picture with Glide
 * and carries a close icon. Taps on the tile and on the close icon go to one ChooseImageListener
 * as onItemClick and onDeleteClick with the row's position. The context given to the constructor
 * owns every Glide load. The listener interface also declares onAddClick, which this binder does
 * not call, and a do-nothing default implementation.
 */
package com.ximalaya.kidknowledge.pages.actionplan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;

import me.drakeet.multitype.ItemViewBinder;

public class ChooseImageItemBinder extends ItemViewBinder<String, ChooseImageItemBinder.ChooseImageViewHolder> {

    @NonNull
    private final Context context;
    /**
     * Optional; with no listener set, both taps do nothing.
     */
    private ChooseImageListener listener;

    @NonNull
    public Context getContext() {
        return context;
    }

    public ChooseImageItemBinder(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    protected ChooseImageViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                                     @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_choose_image, parent, false);
        return new ChooseImageViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ChooseImageViewHolder holder, @NonNull String imageUrl) {
        // Captured once per bind, so both click handlers report the index the row had when it was
        // last bound, not a position looked up at tap time.
        final int position = getPosition(holder);
        // Glide.with ties the request to the constructor's context, and loading into holder.image
        // replaces any request still pending on a recycled tile.
        Glide.with(getContext())
                .load(imageUrl)
                .into(holder.image);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onItemClick(position);
                }
            }
        });
        holder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onDeleteClick(position);
                }
            }
        });
    }

    public void setListener(ChooseImageListener listener) {
        this.listener = listener;
    }

    static class ChooseImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView closeIcon;

        public ChooseImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_image);
            closeIcon = itemView.findViewById(R.id.iv_close);
        }
    }

    public interface ChooseImageListener {

        void onItemClick(int position);

        void onAddClick();

        void onDeleteClick(int position);

        /**
         * All three callbacks are empty, so a subclass overrides only the ones it needs.
         */
        public class DefaultChooseImageListener implements ChooseImageListener {

            @Override
            public void onItemClick(int position) {

            }

            @Override
            public void onAddClick() {

            }

            @Override
            public void onDeleteClick(int position) {

            }
        }
    }


}
