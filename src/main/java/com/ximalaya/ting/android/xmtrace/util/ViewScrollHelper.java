/*
 * Supports scroll tracing for lists. It caches AbsListView item heights so that vertical scroll
 * offset can be estimated, and it estimates horizontal offsets. It checks whether a view is on
 * screen against the screen size cached in PluginAgent, and it queues ViewGroup children for tree
 * walks. It looks up scroll configs for a page or module, and reportScrollPosition sends a list's
 * visible window as a type-7 trace event. getListScrollOffset can count rows above the first
 * visible item only after recordChildHeights has seen those rows laid out.
 */
package com.ximalaya.ting.android.xmtrace.util;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmtrace.TraceApi;
import com.ximalaya.ting.android.xmtrace.ViewTraceDispatcher;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

/**
 * 列表滚动处理类（相关上报）
 */
public class ViewScrollHelper {

    /**
     * Static cache keyed by the list's hashCode as a string, mapping adapter position to measured
     * item height. Lists with equal hash codes share one entry, and this class only adds or
     * overwrites entries.
     */
    private static Map<String, Map<String, Integer>> childHeightCache = new HashMap<>();


    /**
     * Stores the height of each attached child under its adapter position; heights recorded again
     * for a position replace the old ones.
     */
    public static void recordChildHeights(AbsListView listview) {
        if (listview == null) {
            return;
        }

        int childCount = listview.getChildCount();
        if (childCount == 0) {
            return;// 不需要再遍历了
        }

        String key = "" + listview.hashCode();
        Map<String, Integer> childHeightMap = childHeightCache.get(key);
        if (childHeightMap == null) {
            childHeightMap = new HashMap<>();
            childHeightCache.put(key, childHeightMap);
        }

        for (int i = 0; i < childCount; i++) {
            View view = listview.getChildAt(i);
            int position = listview.getPositionForView(view);
            int h = view.getMeasuredHeight();
            childHeightMap.put("" + position, h);
        }
    }

    /**
     * Sums cached heights for positions 0 to first-1 (missing positions count as 0) and adds how
     * far the first child is scrolled past the top. Example: heights 100, 120 and 80, first
     * visible 3 and child top -30 give 300 + 30 = 330. It returns 0 with no children or no cache
     * for this list.
     */
    public static int getListScrollOffset(AbsListView listview, int firstVisiblePosition) {
        if (listview.getChildCount() == 0) {
            return 0;
        }

        String key = "" + listview.hashCode();
        Map<String, Integer> childHeightMap = childHeightCache.get(key);
        if (childHeightMap == null) {
            return 0; // 不知道高度，无法计算，因此返回0
        }

        int height = 0;
        int maxPosition = firstVisiblePosition;
        for (int i = 0; i < maxPosition; i++) {
            Integer ih = childHeightMap.get("" + i);
            if (ih != null) {
                height += ih;
            }
        }
        return height + Math.abs(listview.getChildAt(0).getTop());
    }

    /**
     * A RecyclerView with no layout manager counts as not vertical.
     */
    public static boolean isVerticalLayout(RecyclerView recyclerView) {
        return recyclerView.getLayoutManager() != null
                && recyclerView.getLayoutManager().canScrollVertically();
    }

    /**
     * Queues only direct ViewGroup children; leaf views and a non-ViewGroup v add nothing.
     */
    public static void enqueueChildViews(@NonNull Queue<View> tempQueue, View v) {
        if (v instanceof ViewGroup) {
            ViewGroup vGroup = (ViewGroup) v;
            int childCount = vGroup.getChildCount();
            View child;
            for (int i = 0; i < childCount; i++) {
                child = vGroup.getChildAt(i);

                if (child instanceof ViewGroup) {
                    tempQueue.offer(child);
                }
            }
        }
    }

    /**
     * Children inherit the parent's needsTrace flag.
     */
    public static void enqueueChildNodes(@NonNull Queue<ViewTraceDispatcher.TraversalItem> tempQueue, ViewTraceDispatcher.TraversalItem curNode) {
        // As in enqueueChildViews, only ViewGroup children are wrapped and queued.
        if (curNode.view instanceof ViewGroup) {
            ViewGroup vGroup = (ViewGroup) curNode.view;
            int childCount = vGroup.getChildCount();
            View child;
            for (int i = 0; i < childCount; i++) {
                child = vGroup.getChildAt(i);

                if (child instanceof ViewGroup) {
                    ViewTraceDispatcher.TraversalItem childNode = new ViewTraceDispatcher.TraversalItem();
                    childNode.view = child;
                    childNode.needsTrace = curNode.needsTrace;
                    tempQueue.offer(childNode);
                }
            }
        }
    }

    /**
     * Estimates the offset as if all items were as wide as the first visible one, adding one list
     * width once the first visible position is at least 1. Example: position 2, child width 300,
     * left -50 and list width 1080 give 50 + 600 + 1080 = 1730.
     */
    public static int getListHorizontalOffset(AbsListView listView) {
        View firstView = listView.getChildAt(0);
        if (firstView == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int x = firstView.getLeft();
        int offset = firstVisiblePosition >= 1 ? listView.getWidth() : 0;
        return -x + firstVisiblePosition * firstView.getWidth() + offset;
    }

    /**
     * Needs the view to be VISIBLE with a non-empty local visible rect, and its global rect must
     * overlap the screen with positive width and height.
     */
    public static boolean isViewVisible(View v) throws Exception {
        // Fills PluginAgent's screen size lazily when it is still zero and a context is available.
        if (PluginAgent.screenHeight == 0 || PluginAgent.screenWidth == 0) {
            if (TraceApi.getInstance().getContext() != null && TraceApi.getInstance().getContext().getResources() != null) {
                PluginAgent.cacheScreenSize(TraceApi.getInstance().getContext());
            }
        }
        if (v == null || !(v.getVisibility() == View.VISIBLE)) {
            return false;
        }


        Rect rect = new Rect();
        if (!v.getLocalVisibleRect(rect)) {
            return false;
        }
        v.getGlobalVisibleRect(rect);
        if (rect.right > 0
                && rect.left < PluginAgent.screenWidth
                && rect.bottom > 0
                && rect.top < PluginAgent.screenHeight) {
            int visibleHeight = Math.abs(rect.bottom - rect.top);
            int visibleWidth = Math.abs(rect.right - rect.left);
            if (visibleHeight > 0 && visibleWidth > 0) {
                return true;
            }

        }

        return false;
    }

    /**
     * Like isViewVisible, but without the visibility flag and local-rect checks; only the global
     * rect against the screen decides.
     */
    public static boolean isViewInScreen(View view) throws Exception {
        if (PluginAgent.screenHeight == 0 || PluginAgent.screenWidth == 0) {
            if (TraceApi.getInstance().getContext() != null && TraceApi.getInstance().getContext().getResources() != null) {
                PluginAgent.cacheScreenSize(TraceApi.getInstance().getContext());
            }
        }

        if ((view == null)) {
            return false;
        }
        // 获取可见区域的坐标（x0,y0）,（x1,y1）,将它们分别放入rect的left，right，top，bottom四个字段
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        if (rect.right > 0
                && rect.left < PluginAgent.screenWidth
                && rect.bottom > 0
                && rect.top < PluginAgent.screenHeight) {
            int visibleHeight = Math.abs(rect.bottom - rect.top);
            int visibleWidth = Math.abs(rect.right - rect.left);
            if (visibleHeight > 0 && visibleWidth > 0) {
                return true;
            }

        }

        return false;
    }

    /**
     * True if at least half the screen height is visible on screen, or else if the view's measured
     * height alone exceeds half the screen. Example: on a 1920 screen a 1200-high view showing
     * only 300 px still passes. Bounds use PluginAgent's cached size without refreshing it, and
     * the threshold uses AppInfo's screen height.
     */
    public static boolean isHalfVisible(View v) {

        boolean isVisible = false;
        Rect rect = new Rect();
        if (v.getLocalVisibleRect(rect)) {
            v.getGlobalVisibleRect(rect);

            if (rect.right > 0
                    && rect.left < PluginAgent.screenWidth
                    && rect.bottom > 0
                    && rect.top < PluginAgent.screenHeight) {

                int visibleHeight = Math.abs(rect.bottom - rect.top);
                if (visibleHeight >= AppInfo.getScreenHeight() / 2) {
                    isVisible = true;
                }

            }
        }

        if (isVisible == false) {
            if (v.getMeasuredHeight() > AppInfo.getScreenHeight() / 2) {
                isVisible = true;

            }
        }
        return isVisible;
    }

    /**
     * Linear managers, grids included, use findFirstVisibleItemPosition; staggered grids use the
     * first span's position; any other manager gives 0.
     */
    public static int getFirstVisiblePosition(RecyclerView recyclerView) {
        int position = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            position = linearLayoutManager.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            int[] positions = staggeredLayoutManager.findFirstVisibleItemPositions((int[]) null);
            if (positions != null && positions.length > 0) {
                position = positions[0];
            }
        }
        return position;
    }

    /**
     * The combined page and module key is tried first in either config set, then the page key
     * alone.
     */
    public static boolean isScrollPage(String curPage, String curModule) {
        if (!TextUtils.isEmpty(curModule)) {
            String configKey = ViewTraceUtils.appendKeyPart(curPage, curModule);
            if (ConfigDataModel.scrollDepthConfigs.hasConfig(configKey) || ConfigDataModel.pageScrollConfigs.hasConfig(configKey)) {
                return true;
            }
        }
        return ConfigDataModel.scrollDepthConfigs.hasConfig(curPage) || ConfigDataModel.pageScrollConfigs.hasConfig(curPage);
    }

    /**
     * Builds the view's trace record and looks for a scroll-depth config; any exception is logged
     * and gives false.
     */
    public static boolean hasScrollDepthConfig(View view) {
        SpecialProperty property = new SpecialProperty();
        ConfigModel.ScrollDepths configModel;
        try {
            ViewTraceUtils.TraceRecord record = ViewTraceUtils.buildTraceData(view, ViewTraceUtils.getViewIdName(view), property);
            configModel = ConfigDataModel.scrollDepthConfigs.findConfig(record, property);
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
            return false;
        }
        return configModel != null;
    }

    /**
     * Dimension 1 means vertical. For a RecyclerView it is replaced by the layout direction; other
     * view types report "0,0" and their raw measured size without dpToPx. The event goes out as
     * type 7 under the module joined with the record's suffixed page key.
     */
    public static void reportScrollPosition(View view, String curModule, int dimension, int direction) {
        String bottomRight = "" + view.getMeasuredWidth() + "," + view.getMeasuredHeight();
        String topLeft = "0,0";

        if (view instanceof AbsListView) {
            AbsListView listView = (AbsListView) view;
            if (dimension == 1) {
                // The vertical offset comes from the height cache, so it is only as complete as
                // recordChildHeights made it.
                int offset = getListScrollOffset(listView, listView.getFirstVisiblePosition());
                topLeft = "0," + AppInfo.dpToPx(offset);
                bottomRight = "" + AppInfo.dpToPx(view.getLeft() + view.getMeasuredWidth()) + "," + AppInfo.dpToPx(offset + view.getMeasuredHeight());

            } else {
                int offset = getListHorizontalOffset(listView);
                topLeft = "" + AppInfo.dpToPx(offset) + "," + AppInfo.dpToPx(view.getTop());
                bottomRight = "" + AppInfo.dpToPx(offset + view.getMeasuredWidth()) + "," + AppInfo.dpToPx(view.getTop() + view.getMeasuredHeight());


            }
        } else if (view instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) view;
            boolean isVertical = isVerticalLayout(recyclerView);
            if (isVertical) {
                dimension = 1;
                // A RecyclerView computes its own scroll offsets, so no cache is needed.
                int offset = recyclerView.computeVerticalScrollOffset();
                topLeft = "" + AppInfo.dpToPx(recyclerView.getLeft()) + "," + AppInfo.dpToPx(offset);
                bottomRight = "" + AppInfo.dpToPx(recyclerView.getLeft() + recyclerView.getMeasuredWidth()) + "," + AppInfo.dpToPx(offset + recyclerView.getMeasuredHeight());

            } else {
                dimension = 0;
                int offset = recyclerView.computeHorizontalScrollOffset();
                topLeft = "" + AppInfo.dpToPx(offset) + "," + AppInfo.dpToPx(recyclerView.getTop());
                bottomRight = "" + AppInfo.dpToPx(offset + recyclerView.getMeasuredWidth()) + "," + AppInfo.dpToPx(recyclerView.getTop() + recyclerView.getMeasuredHeight());

            }
        }

        SpecialProperty property = new SpecialProperty();
        property.topLeftPosition = (topLeft);
        property.lowerRightPosition = (bottomRight);
        property.dimension = ("" + dimension);
        property.direction = ("" + direction);

        // Failures while building or sending the record are logged and not thrown to the caller.
        try {
            ViewTraceUtils.TraceRecord record = ViewTraceUtils.buildTraceData(view, ViewTraceUtils.getViewIdName(view), property);
            PluginAgent.trackEvent(view, record, property,
                    7,
                    ViewTraceUtils.appendKeyPart(curModule, record.suffixedPageKey), record.viewIdName,false);
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
    }
}
