/*
 * Binds PageItem rows into the item_category layout: the title comes from the name, the subtitle
 * shows the item's action, opens its desc as a URI, or is hidden, and a play-all row appears only
 * when the item carries a click listener. The raw-typed overrides cast the holder and the item, so
 * registering this binder for anything but PageItem fails with ClassCastException at bind time.
 * Every bind sets the subtitle and play-all visibility again, because holders are recycled between
 * items.
 */
package com.ximalaya.kidknowledge.pages.common.binder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.common.model.PageItem;

import me.drakeet.multitype.ItemViewBinder;

// 分类item binder
public class CategoryItemViewBinder extends ItemViewBinder {

    public static final String IS_CUSTOM_VIEW_TYPE_KEY = "IS_CUSTOM_VIEW_TYPE";
    public static final String TOP_MARGIN_KEY = "KEY_TOP_MARGIN";
    /**
     * Used by the subtitle tap to start the desc intent; no FLAG_ACTIVITY_NEW_TASK is added, so
     * Android requires an Activity context here.
     */
    protected Context context;

    public CategoryItemViewBinder(Context context) {
        this.context = context;
    }

    @NonNull
    protected CategoryViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        View view = inflater.inflate(R.layout.item_category, root, false);
        return new CategoryViewHolder(view);
    }

    protected void bindViewHolder(@NonNull CategoryViewHolder holder, @NonNull PageItem item) {
        holder.titleView.setText(item.name);
        PageItem.Action action = item.getAction();
        // An action takes priority over desc. The play-all row below is still updated for this
        // item.
        if (action != null) {
            holder.titleView.setText(item.name);
            holder.subtitleView.setText(action.getName());
            holder.subtitleView.setOnClickListener(action.getListener());
            holder.subtitleView.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(item.desc)) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            // The listener captures this item, and desc is parsed only when tapped; if no
            // installed app handles the resulting URI, startActivity throws
            // ActivityNotFoundException.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.desc));
                    // Each params entry becomes an extra under the same key; a null or empty map
                    // adds none.
                    if (item.params != null && item.params.size() != 0) {
                        for (String key : item.params.keySet()) {
                            intent.putExtra(key, item.params.get(key));
                        }
                    }
                    context.startActivity(intent);
                }
            };
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setOnClickListener(listener);
        }
        // Both branches set visibility, so a recycled holder never keeps the play-all button of an
        // earlier item.
        if (item.clickListener != null) {
            holder.playAllLayout.setVisibility(View.VISIBLE);
            holder.playAllLayout.setOnClickListener(item.clickListener);
        } else {
            holder.playAllLayout.setVisibility(View.GONE);
        }

    }

    @Override
    @NonNull
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup root) {
        return createViewHolder(inflater, root);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        bindViewHolder((CategoryViewHolder) holder, (PageItem) item);
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        @NonNull
        private final TextView titleView;
        private TextView subtitleView;
        public LinearLayout playAllLayout;
        public LinearLayout titleLayout;
        public TextView extraText;

        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.layout_title);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.tv_subtitle);
            playAllLayout = itemView.findViewById(R.id.ll_play_all);
        }
    }
}
