/*
 * Renders a PageItem as a plain TextView built in code, so there is no layout to inflate and no
 * view lookup; binding only sets the text.
 */
package com.ximalaya.kidknowledge.pages.actionplan.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.pages.common.model.PageItem;

import me.drakeet.multitype.ItemViewBinder;

/**
 * The title row above a group of the user's stages (doing, done): the item's name.
 */
public class UserStageCategoryItemViewBinder extends ItemViewBinder<PageItem, UserStageCategoryItemViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        TextView view = new TextView(parent.getContext());
        // RecyclerView.LayoutParams is used because the row's parent is the RecyclerView; the row
        // fills the width and wraps its text in height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull PageItem item) {
        ((TextView) holder.itemView).setText(item.name);
    }

    /**
     * Holds nothing beyond itemView, which onBindViewHolder casts back to TextView.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(TextView itemView) {
            super(itemView);
        }
    }
}
