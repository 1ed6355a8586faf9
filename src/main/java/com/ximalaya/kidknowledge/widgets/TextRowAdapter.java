package com.ximalaya.kidknowledge.widgets;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list of one text row per item (a stage's options, the user's enterprises): the screen fills each row's text and
 * state and sets what a tap does. The list is the screen's own; it notifies after changing it.
 */
public class TextRowAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface RowBinder<T> {
        void bind(TextView row, T item);
    }

    private final List<T> items;
    private final RowBinder<T> binder;

    public TextRowAdapter(List<T> items, RowBinder<T> binder) {
        this.items = items;
        this.binder = binder;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(view) { };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        binder.bind((TextView) holder.itemView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
