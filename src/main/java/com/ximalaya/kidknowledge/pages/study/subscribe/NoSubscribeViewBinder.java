/*
 * Binds the marker row that stands in for an empty subscription list. onCreateViewHolder inflates
 * a fixed layout into a holder that looks up no child views. onBindViewHolder forwards to
 * bindEmptyView, whose body is empty, so the row appears exactly as inflated.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;

import me.drakeet.multitype.ItemViewBinder;

public class NoSubscribeViewBinder extends ItemViewBinder<NoSubscribeItem, NoSubscribeViewBinder.NoSubscribeViewHolder> {
    private Activity activity;

    public NoSubscribeViewBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    protected NoSubscribeViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.item_no_sunscribe, parent, false);
        return new NoSubscribeViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull NoSubscribeViewHolder holder, @NonNull NoSubscribeItem item) {
        bindEmptyView(holder, item);
    }

    /**
     * Overridable hook; subclasses can fill the row here, since the base binding changes nothing.
     */
    protected void bindEmptyView(@NonNull NoSubscribeViewHolder holder, @NonNull NoSubscribeItem item) {

    }

    public static final class NoSubscribeViewHolder extends RecyclerView.ViewHolder {

        public NoSubscribeViewHolder(View itemView) {
            super(itemView);
        }
    }
}
