/*
 * Grid footer that reuses the parent's inflation and state handling, then fixes the footer height
 * at 96dp and adds 56dp of bottom padding, leaving 40dp for the content. Its onCreateViewHolder
 * only dispatches to the overridden createViewHolder, as the parent's does.
 */
package com.ximalaya.kidknowledge.pages.common.binder;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

public class GridFooterViewBinder extends FooterViewBinder {

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        return createViewHolder(inflater, root);
    }

    public GridFooterViewBinder(){

    }

    public GridFooterViewBinder(int i) {
        super(i);
    }

    @Override
    protected FooterViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        FooterViewHolder viewHolder = super.createViewHolder(inflater, root);
        if (viewHolder != null && viewHolder.itemView != null) {
            // 修改layoutParams
            GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.height = DensityUtils.dp2px(MainApplication.getInstance(), 96.0F);
            viewHolder.itemView.setLayoutParams(layoutParams);
            viewHolder.itemView.setPadding(0, 0, 0 , DensityUtils.dp2px(MainApplication.getInstance(), 56.0F));
        }
        return viewHolder;
    }
}
