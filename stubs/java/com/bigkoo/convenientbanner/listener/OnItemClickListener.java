// Stand-in for ConvenientBanner 2.0.x (com.bigkoo.convenientbanner, not served): page click callback.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
