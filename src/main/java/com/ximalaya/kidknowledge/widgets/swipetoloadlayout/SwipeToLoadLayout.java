/*
 * Keeps two flags, refreshing and loading-more, that the setters never turn on together: each
 * setter returns early when the value is unchanged, and turning one on is refused while its
 * feature is disabled or the other flag is on. State changes go to the first matching direct child
 * views and then to the listeners, and callers turn each flag off themselves when the work ends.
 */
package com.ximalaya.kidknowledge.widgets.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh and load-more container around one scrolling target. Its header (a child that is a
 * RefreshHeader) is told when refreshing starts and ends; its footer (a SwipeLoadMoreFooterLayout
 * child) shows while more is loading. Turning refreshing on calls the OnRefreshListener, turning
 * loading-more on calls the OnLoadMoreListener; each works only while enabled.
 */
public class SwipeToLoadLayout extends FrameLayout {

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public boolean isRefreshEnabled() {
        return mRefreshEnabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        // Only gates turning refreshing on; a refresh already running can still be turned off.
        mRefreshEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return mLoadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing == mRefreshing || (refreshing && (!mRefreshEnabled || mLoadingMore))) {
            return;
        }
        // The flag is set before any callback, so a listener that calls setRefreshing(true) again
        // returns at once.
        mRefreshing = refreshing;
        RefreshHeader header = findChild(RefreshHeader.class);
        if (refreshing) {
            if (header != null) {
                header.onRefreshStart();
            }
            // A direct child implementing RefreshingListener is told too, before the
            // OnRefreshListener.
            RefreshingListener refreshingListener = findChild(RefreshingListener.class);
            if (refreshingListener != null) {
                refreshingListener.onRefreshing();
            }
            if (mRefreshListener != null) {
                mRefreshListener.refresh();
            }
        } else if (header != null) {
            header.onRefreshComplete();
            header.onRefreshEnd();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore == mLoadingMore || (loadingMore && (!mLoadMoreEnabled || mRefreshing))) {
            return;
        }
        mLoadingMore = loadingMore;
        SwipeLoadMoreFooterLayout footer = findChild(SwipeLoadMoreFooterLayout.class);
        if (footer != null) {
            // The footer is shown only while loading more and hidden with GONE when done.
            footer.setVisibility(loadingMore ? View.VISIBLE : View.GONE);
            if (loadingMore) {
                footer.onLoadMore();
            } else {
                footer.onComplete();
            }
        }
        if (loadingMore) {
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onRelease();
            }
        } else {
            // Ending a load-more also notifies the header, not the footer alone.
            RefreshHeader header = findChild(RefreshHeader.class);
            if (header != null) {
                header.onLoadEnd();
            }
        }
    }

    /**
     * Searches direct children only, in child order, and returns the first instance of the type,
     * or null; a nested header or footer is not found.
     */
    private <T> T findChild(Class<T> type) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
        }
        return null;
    }
}
