/*
 * Binds the header row of a search-result group: the group name, a count line reading 共 N 个 with N
 * coloured blue, and a tap target that opens the group's full list. A tap builds a view intent
 * from the item's desc URI, adds its params as string extras and starts it from the tapped view's
 * context.
 */
package com.ximalaya.kidknowledge.pages.search.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.pages.common.model.PageItem;
import com.ximalaya.kidknowledge.utils.AppUtils;
import com.ximalaya.kidknowledge.utils.SpanUtils;

import java.util.Map;

import me.drakeet.multitype.ItemViewBinder;

public class SearchAllCountViewBinder extends ItemViewBinder<PageItem, SearchAllCountViewBinder.CountViewHolder> {
    @Override
    @NonNull
    protected CountViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_search_all_count, parent, false);
        return new CountViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull CountViewHolder holder, @NonNull PageItem item) {
        bindCountItem(holder, item);
    }

    /**
     * Protected so that a subclass can call or override it; onBindViewHolder only delegates here.
     */
    protected void bindCountItem(CountViewHolder holder, PageItem item) {
        holder.titleText.setText(item.getName());

        // The span is 共, then the extra text coloured 0084FF, then 个. For an extra of 12 the text
        // reads 共 12 个 with only 12 coloured.
        SpanUtils.with(holder.countText)
                .append("共 ")
                .append(item.getExtra())
                .setForegroundColor(ContextCompat.getColor(MainApplication.getInstance(), R.color.color_0084FF))
                .append(" 个")
                .create();

        // Enlarges the touch area around the small count text by 10 units.
        AppUtils.expandClickArea(holder.countText, 10);

        // Each bind sets a new listener that replaces the old one, so a recycled row opens the
        // category of its current item.
        holder.countContainer.setOnClickListener(v -> {
            openCategory(item, v);
        });
    }

    /**
     * desc is parsed as the target URI and each params entry becomes a string extra; a null map
     * adds no extras.
     */
    private static void openCategory(PageItem item, View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.desc));
        if (item.params != null) {
            for (Map.Entry<String, String> entry : item.params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        v.getContext().startActivity(intent);
    }

    public static class CountViewHolder extends RecyclerView.ViewHolder {
        public TextView countText;
        public TextView titleText;
        public LinearLayout countContainer;


        public CountViewHolder(View view) {
            super(view);
            countText = view.findViewById(R.id.tv_count);
            titleText = view.findViewById(R.id.tv_title);
            countContainer = view.findViewById(R.id.ll_count);
        }
    }
}
