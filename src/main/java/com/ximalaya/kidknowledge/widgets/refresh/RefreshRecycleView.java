/*
 * RecyclerView that asks for more data when a footer item scrolls into view. Callers inject a
 * DataProvider, a FooterUpdater and a RefreshMoreListener through the setters, append a PageType
 * footer with addFooter, and switch its state through the show methods. The scroll listener reacts
 * when the last visible item is that footer. Only LinearLayoutManager and its subclasses are
 * handled.
 */
package com.ximalaya.kidknowledge.widgets.refresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.kidknowledge.pages.common.model.PageType;

import java.util.List;

public class RefreshRecycleView extends RecyclerView {

    private static final String TAG = "RefreshRecycleView";
    /**
     * Each collaborator is null until its setter runs, and every use null-checks it, so an unset
     * one simply disables that behaviour.
     */
    private RefreshMoreListener refreshMoreListener;
    private FooterUpdater footerListener;
    private DataProvider dataProvider;

    public RefreshRecycleView(Context context) {
        super(context);
        // Field initialisers run after super returns, so scrollListener is already built at this
        // point.
        addOnScrollListener(scrollListener);
    }

    public RefreshRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(scrollListener);
    }

    public RefreshRecycleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnScrollListener(scrollListener);
    }

    public void setIRefreshMoreData(@NonNull RefreshMoreListener refreshMoreListener) {
        this.refreshMoreListener = refreshMoreListener;
    }

    public void setIUpdateFooter(@NonNull FooterUpdater footerListener) {
        this.footerListener = footerListener;
    }

    public void setIGetData(@NonNull DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void showEndFooter() {
        if (footerListener != null) {
            footerListener.showEndFooter();
        }
    }

    public void showLoadingFooter() {
        if (footerListener != null) {
            footerListener.showLoadingFooter();
        }
    }

    public void showErrorFooter() {
        if (footerListener != null) {
            footerListener.showErrorFooter();
        }
    }

    /**
     * Appends PageType(type) only when the list has no trailing PageType, so [a, b] becomes [a, b,
     * footer] while [a, b, footer] stays unchanged. The adapter is not notified here.
     */
    public void addFooter(int type) {
        if (dataProvider != null) {
            List list = dataProvider.getData();
            if (list == null) return;
            int size = list.size();
            if (size == 1 && list.get(0) instanceof PageType) return;
            if (size > 0 && list.get(size - 1) instanceof PageType) return;
            list.add(new PageType(type));
        }
    }

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (dataProvider != null && dataProvider.getData() != null) {
                if (!(getLayoutManager() instanceof LinearLayoutManager)) {
                    return;
                }
                // Returns -1 when nothing is laid out, and the bounds check below rejects that
                // value.
                int position = ((LinearLayoutManager)getLayoutManager()).findLastVisibleItemPosition();
                if (dataProvider.getData().size() > 0 && position >= 0 && position < dataProvider.getData().size()) {
                    Object object = dataProvider.getData().get(position);
                    if (object instanceof PageType) {
                        PageType pageType = (PageType) object;
                        int type = pageType.getType();
                        // Codes such as 1001 or 1010 trigger a load, while 1011 and 1021 do not.
                        // Setting 1011 here stops later scroll-state changes from calling loadMore
                        // again until the code is reset.
                        if (type <= 1010) {
                            pageType.setType(1011);
                            // The type was changed in place on the model, so the adapter must
                            // rebind for the change to show.
                            getAdapter().notifyDataSetChanged();
                            if (refreshMoreListener != null) refreshMoreListener.loadMore();
                        }

                    }

                }
            }
        }
    };
}
