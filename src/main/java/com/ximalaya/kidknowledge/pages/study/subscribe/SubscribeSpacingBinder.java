/*
 * Reuses the category row binder for the spacing PageItem and changes only the margins of the
 * row's title layout.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.pages.common.binder.CategoryItemViewBinder;
import com.ximalaya.kidknowledge.pages.common.model.PageItem;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

public class SubscribeSpacingBinder extends CategoryItemViewBinder {
    public SubscribeSpacingBinder(Context context) {
        super(context);
    }

    @Override
    protected void bindViewHolder(@NonNull CategoryViewHolder holder, @NonNull PageItem item) {
        super.bindViewHolder(holder, item);

        // After the base bind, copies just the title layout's width and height into new
        // LinearLayout params with 16 dp sides and a 21 dp top, replacing any earlier margins.
        ViewGroup.LayoutParams layoutParams = holder.titleLayout.getLayoutParams();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(layoutParams);
        int top = DensityUtils.dp2px(context, 21.0F);
        int horizontalMargin = DensityUtils.dp2px(context, 16.0F);

        params.setMargins(horizontalMargin, top, horizontalMargin, 0);
        holder.titleLayout.setLayoutParams(params);
    }
}
