/*
 * Binds an advertising item of the discover list: the title, the cover image loaded with Glide,
 * and a click on the cover that turns the item's link into an Intent. Links starting with http are
 * wrapped in the in-app web route, with the address in the url extra. Any other link is parsed and
 * started as a route of its own.
 */
package com.ximalaya.kidknowledge.pages.discover.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.bean.advertise.AdvertiseBean;
import com.ximalaya.kidknowledge.pages.common.binder.BaseItemViewBinder;

/**
 * 广告位: one advertising slot of the discover feed, its picture and title; a tap opens its link
 * (a bily:// route or a web page).
 */
public class AdvertiseViewBinder extends BaseItemViewBinder<AdvertiseBean, AdvertiseViewBinder.ViewHolder> {

    private final Activity activity;

    public AdvertiseViewBinder(Activity activity) {
        this.activity = activity;
    }

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new ViewHolder(inflater.inflate(R.layout.item_discover_advertise, parent, false));
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull AdvertiseBean item) {
        super.onBindViewHolder(holder, item);
        holder.title.setText(item.title);
        // Glide is not called for a finishing activity, since that activity's lifecycle is ending.
        // The cover then keeps whatever the recycled view showed.
        if (activity != null && !activity.isFinishing()) {
            Glide.with(activity).load(item.cover).into(holder.cover);
        }
        holder.cover.setOnClickListener(v -> open(item));
    }

    private void open(AdvertiseBean item) {
        // With no activity or an empty link, the tap does nothing.
        if (activity == null || TextUtils.isEmpty(item.link)) {
            return;
        }
        Intent intent;
        // This is a plain prefix check, so http and https links, and any link whose text begins
        // with http, go to the web route.
        if (item.link.startsWith("http")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("bily://common_web"));
            intent.putExtra("url", item.link);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.link));
        }
        activity.startActivity(intent);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.iv_cover);
            title = itemView.findViewById(R.id.tv_title);
        }
    }
}
