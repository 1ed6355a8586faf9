package com.bigkoo.convenientbanner.listener;

/** Stands in for ConvenientBanner 2.0's page click listener (library not served). */
public interface OnItemClickListener {
    void onItemClick(int position);
}
