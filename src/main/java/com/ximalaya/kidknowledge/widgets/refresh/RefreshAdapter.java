/*
 * Multi-type list adapter whose constructors all register FooterViewBinder for PageType, so a
 * PageType item appended to the list renders as a footer. The footer methods rewrite the type code
 * of the last item only when that item is a PageType. They do not notify the adapter, so the new
 * state shows only once the row is rebound. getData and setData expose the item list, so one
 * object can serve RefreshRecycleView as both its DataProvider and its FooterUpdater.
 */
package com.ximalaya.kidknowledge.widgets.refresh;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.pages.common.binder.FooterViewBinder;
import com.ximalaya.kidknowledge.pages.common.model.PageType;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;
import me.drakeet.multitype.TypePool;

public class RefreshAdapter extends MultiTypeAdapter implements DataProvider, FooterUpdater {

    private static final String TAG = "d";

    public RefreshAdapter() {
        register(PageType.class, new FooterViewBinder());
    }

    public RefreshAdapter(@NonNull List<?> items) {
        super(items);
        register(PageType.class, new FooterViewBinder());
    }

    public RefreshAdapter(@NonNull List<?> items, int initialCapacity) {
        super(items, initialCapacity);
        register(PageType.class, new FooterViewBinder());
    }

    public RefreshAdapter(@NonNull List<?> items, @NonNull TypePool pool) {
        super(items, pool);
        register(PageType.class, new FooterViewBinder());
    }

    @Override
    public void showEndFooter() {
        int size = this.getItemCount();
        // On an empty list there is nothing to update, and returning here avoids reading index -1.
        if (size == 0) return;
        Object object = getItems().get(size - 1);
        // If the last item is of any other type, no footer is present and the call does nothing.
        if (object instanceof PageType) {
            ((PageType) object).setType(1010);
        }
    }

    @Override
    public void showErrorFooter() {
        int size = this.getItemCount();
        if (size == 0) return;
        Object object = getItems().get(size - 1);
        if (object instanceof PageType) {
            ((PageType) object).setType(1021);
        }
    }

    @Override
    public void showLoadingFooter() {
        int size = this.getItemCount();
        if (size == 0) return;
        Object object = getItems().get(size - 1);
        if (object instanceof PageType) {
            ((PageType) object).setType(1001);
        }
    }

    @Override
    public List getData() {
        return getItems();
    }

    public void setData(List data) {
        setItems(data);
    }
}
