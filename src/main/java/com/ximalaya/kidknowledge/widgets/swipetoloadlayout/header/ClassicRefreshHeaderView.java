/*
 * Text-and-spinner refresh header whose label follows the pull gesture. onFinishInflate caches the
 * label and the progress bar. The layout then drives onPullProgress while dragging, onRefreshing
 * once a refresh begins and onRefreshComplete after it. A loadMoreEnd flag, set from outside,
 * replaces the normal texts in those callbacks with an end-of-list message.
 */
package com.ximalaya.kidknowledge.widgets.swipetoloadlayout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.widgets.swipetoloadlayout.SwipeRefreshHeaderLayout;

public class ClassicRefreshHeaderView extends SwipeRefreshHeaderLayout {

    private TextView mTextView;

    private ProgressBar mProgressBar;
    
    /**
     * While true, every callback except onRefreshStart shows a fixed end message instead of the
     * pull or refresh state.
     */
    private boolean loadMoreEnd = false;
    
    public void setIsLoadMoreEnd(boolean loadMoreEnd) {
        this.loadMoreEnd = loadMoreEnd;
    }

    /**
     * Pull distance at which the label switches to the release prompt. It is read in a field
     * initializer, which runs after super(), so resources are already available.
     */
    private int mFooterHeight = getResources().getDimensionPixelOffset(R.dimen.load_more_footer_height_classic);

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ClassicRefreshHeaderView(Context context) {
        this(context, null);
    }

    public ClassicRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = (TextView) findViewById(R.id.tvLoadMore);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    public void onRefreshEnd() {
        if(loadMoreEnd) {
            mTextView.setText("已经到顶啦O(∩_∩)O！");
        }
    }

    @Override
    public void onPullProgress(int headerPaddingTop, boolean refreshing, boolean isLoadingMore) {
        if (loadMoreEnd) {
            mTextView.setText("已经到底啦O(∩_∩)O！");
            return;
        }
        // Skipped while refreshing, so a changing header padding does not overwrite the refreshing
        // text. For example, with mFooterHeight at 60 px, a padding of 59 shows the pulling text
        // and 60 shows the release text.
        if (!refreshing) {
            mProgressBar.setVisibility(GONE);
            if (headerPaddingTop >= mFooterHeight) {
                mTextView.setText("松开下拉刷新");
            } else {
                mTextView.setText("正在下拉…");
            }
        }
    }

    @Override
    public void onRefreshComplete() {
        if (loadMoreEnd) {
            mTextView.setText("已经到顶啦O(∩_∩)O！");
        } else {
            mProgressBar.setVisibility(GONE);
        }
    }

    @Override
    public void onLoadEnd() {
        if (loadMoreEnd) {
            mTextView.setText("已经到顶啦O(∩_∩)O！");
        }
    }

    @Override
    public void onRefreshing() {
        if (loadMoreEnd) {
            mTextView.setText("已经到顶啦O(∩_∩)O！");
            return;
        }
        mTextView.setText("正在下拉刷新...");
        mProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void onRefreshStart() {

    }
}
