package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for ConvenientBanner 2.0 (com.bigkoo:convenientbanner, not served): a ViewPager of pages made by the
 * given holders, turning to the next page every interval while turning, wrapping round when it may loop; a tap on
 * a page reports its position. The indicator settings are kept but draw nothing.
 */
public class ConvenientBanner<T> extends RelativeLayout {

    public enum PageIndicatorAlign {
        ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
    }

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<T> data = new ArrayList<>();
    private CBViewHolderCreator<? extends Holder<T>> creator;
    private OnItemClickListener itemClickListener;
    private boolean canLoop = true;
    private boolean turning;
    private long interval;
    private int[] indicatorIds;
    private PageIndicatorAlign indicatorAlign = PageIndicatorAlign.CENTER_HORIZONTAL;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (!turning || data.isEmpty()) return;
            int next = pager.getCurrentItem() + 1;
            if (next >= data.size()) {
                if (!canLoop) return;
                next = 0;
            }
            pager.setCurrentItem(next, true);
            handler.postDelayed(this, interval);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends Holder<T>> creator, List<T> pages) {
        this.creator = creator;
        data.clear();
        if (pages != null) data.addAll(pages);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Holder<T> holder = ConvenientBanner.this.creator.createHolder();
                View page = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, data.get(position));
                page.setOnClickListener(v -> {
                    if (itemClickListener != null) itemClickListener.onItemClick(position);
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        return this;
    }

    public ConvenientBanner<T> setPageIndicator(int[] pageIndicatorIds) {
        this.indicatorIds = pageIndicatorIds;
        return this;
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        this.indicatorAlign = align;
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public ConvenientBanner<T> setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        return this;
    }

    public void setScrollDuration(int scrollDuration) {
    }

    public int getCurrentItem() {
        return pager.getCurrentItem();
    }

    public boolean isTurning() {
        return turning;
    }

    public ConvenientBanner<T> startTurning(long autoTurningTime) {
        stopTurning();
        turning = true;
        interval = autoTurningTime;
        handler.postDelayed(turn, autoTurningTime);
        return this;
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turn);
    }
}
