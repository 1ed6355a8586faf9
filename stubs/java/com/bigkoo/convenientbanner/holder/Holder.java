package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/** Stands in for ConvenientBanner 2.0's page holder (library not served): makes a page's view and fills it. */
public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
