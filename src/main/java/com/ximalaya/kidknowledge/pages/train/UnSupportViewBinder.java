package com.ximalaya.kidknowledge.pages.train;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.BaseBean;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;

/**
 * A row for a task type this version cannot open; what a tap does is up to the item click listener.
 */
public class UnSupportViewBinder extends BaseItemViewBinder<BaseBean, UnSupportViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_study_unsupport_type, parent, false));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
