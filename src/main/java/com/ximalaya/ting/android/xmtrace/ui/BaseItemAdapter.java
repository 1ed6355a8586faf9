/*
 * Base RecyclerView adapter whose subclasses must expose the data object at each position through
 * ItemSource.getItem.
 */
package com.ximalaya.ting.android.xmtrace.ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 需要通过 {@link ItemSource#getItem(int)} 提供数据对象的 Adapter 基类
 */
public abstract class BaseItemAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements ItemSource {
    @Override
    public abstract Object getItem(int position);
}
