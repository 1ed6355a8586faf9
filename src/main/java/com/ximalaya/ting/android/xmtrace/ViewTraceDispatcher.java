/*
 * Drives scroll-exposure tracing for pages. Tracing a Fragment or Activity either replays the
 * cached scroll-view records under its page key, or schedules a delayed breadth-first walk of its
 * view tree. That walk attaches wrapping scroll or page-change listeners to the AbsListView,
 * RecyclerView and ViewPager containers it finds. When a scroll stops, ScrollTraceTask reports the
 * clickable, visible descendants of the container through reportGroupExposure, then schedules
 * DelayedTraceTask to walk that subtree again for nested containers. All of this work is keyed by
 * page key and queued on ScrollViewTracker, whose per-key cache of ScrollViewInfo objects is
 * shared by the entry points. Events that share a metaId are merged into one before sending.
 */
package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.model.UbtLocalSourceModel;
import com.ximalaya.ting.android.xmtrace.source.EventDispatcher;
import com.ximalaya.ting.android.xmtrace.source.TraceSourceManager;
import com.ximalaya.ting.android.xmtrace.util.AppInfo;
import com.ximalaya.ting.android.xmtrace.util.ViewScrollHelper;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils.TraceRecord;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ViewTraceDispatcher {
   static final long TRACE_DELAY_MS = 200; // 延迟采集时间(ms)
   static final String SCROLL_VIEW_TAG = "ScrollViewTraceManager";

   static final String EMPTY_VALUE = "";
   /**
    * These values are stored in SpecialProperty.exploreType. AUTO is used by registerRecord and
    * traceFragmentRecords, SCROLL by the cached replay in reportRecords, and FRAGMENT by
    * traceViewWithDelay and traceViewParents.
    */
   static final String EXPLORE_TYPE_AUTO = "1";
   static final String EXPLORE_TYPE_SCROLL = "2";
   static final String EXPLORE_TYPE_FRAGMENT = "3";

   /**
    * 需要过滤的页面
    */
   private final static String[] IGNORED_PAGES = {
           "com.ximalaya.ting.android.main.fragment.find.HomePageFragment",
           "com.ximalaya.ting.android.framework.fragment.ManageFragment",
           "com.ximalaya.ting.android.host.fragment.play.PlayBarFragment"
   };

   /**
    * The key is the describeObject text of the object, and the same key is used for the cache
    * lookup and for the queued FragmentTraceTask. Only Fragment and Activity objects get past
    * FragmentTraceTask, and a fragment title is looked up only for a Fragment.
    */
   static void traceObject(Object rootObject) {
      String sourceDesc = ViewTraceUtils.describeObject(rootObject);

      // 获取fragment标题
      String fragmentTitle = null;
      if (rootObject instanceof Fragment) {
         fragmentTitle = ViewTraceUtils.getFragmentTitle(((Fragment) rootObject).getView());
      }

      // 先查询缓存是否有信息，如果有直接上报，否则加入遍历队列
      if (tryReplayCachedTrace(sourceDesc, fragmentTitle)) {
         return;
      }
      ScrollViewTracker.getInstance().submitTask(sourceDesc, new FragmentTraceTask(rootObject));
   }

   /**
    * Returns true only when the tracker holds a non-empty map for the key. In that case
    * reportRecords runs after TRACE_DELAY_MS on the map captured now, and the caller skips the
    * view-tree walk.
    */
   private static boolean tryReplayCachedTrace(final String key, final String fragmentTitle) {
      final Map<String, ScrollViewTracker.ScrollViewInfo> cached =
              ScrollViewTracker.getInstance().getScrollViewInfos(key);
      if (cached == null || cached.isEmpty()) {
         return false;
      }

      ScrollViewTracker.getInstance().scheduleTask(key, new Runnable() {
         @Override
         public void run() {
            reportRecords(key, fragmentTitle, cached);
         }
      }, TRACE_DELAY_MS);

      return true;
   }

   /**
    * 对缓存的滚动视图重新上报，已脱离视图树的释放
    */
   static void reportPageExposure(String key) {
      // 先查询缓存是否有信息，如果有直接上报
      final Map<String, ScrollViewTracker.ScrollViewInfo> cached =
              ScrollViewTracker.getInstance().getScrollViewInfos(key);
      if (cached == null || cached.isEmpty()) {
         return;
      }

      // A missing config counts as not official, and the flag is passed unchanged to every live
      // entry's postReport.
      boolean isOfficial = TraceApi.getInstance().getConfig() != null
              && TraceApi.getInstance().getConfig().isOfficial();
      for (Map.Entry<String, ScrollViewTracker.ScrollViewInfo> entry : cached.entrySet()) {
         ScrollViewTracker.ScrollViewInfo info = entry.getValue();
         if (info == null) {
            continue;
         }

         // An entry whose view is gone or has no parent has left the view tree, so it is released
         // instead of reported, which keeps the cache from holding detached views.
         if (info.view == null || info.view.getParent() == null) {
            info.release();
            continue;
         }

         info.postReport(isOfficial);
      }
   }

   /**
    * 遍历view树，包含listview则添加滑动监听
    */
   private static void traverseViewTree(ScrollViewTracker.ScrollViewInfo scrollInfo,
                                        View rootView, boolean listening) throws Exception {
      // 使用层次遍历查找元素
      Queue<TraversalItem> queue = new LinkedList<>();
      // Breadth-first walk in which each queue item carries needsTrace. It starts with the
      // listening flag of the caller and decides whether a list container found at that item gets
      // registered with the tracker.
      TraversalItem children = new TraversalItem();
      children.view = rootView;
      children.needsTrace = listening;
      queue.offer(children);
      while ((children = queue.poll()) != null) {
         // Only scrollable containers get a listener. Every other view just has its children
         // queued at the bottom of the loop.
         if (ViewTraceUtils.isScrollableContainer(children.view)) {
            String traceId;
            try {
               TraceRecord record = ViewTraceUtils.buildTraceData(children.view,
                       ViewTraceUtils.getViewIdName(children.view),
                       new SpecialProperty());
               traceId = record.pageKey;
            } catch (Exception e) {
               ViewTraceUtils.logError(e);
               // The continue also skips enqueueChildNodes, so a container whose trace record
               // cannot be built has its whole subtree left unscanned.
               continue;
            }
            // 执行滑动监听
            if (children.view instanceof AbsListView) {
               ScrollViewTracker.ScrollViewInfo newScrollInfo =
                       new ScrollViewTracker.ScrollViewInfo(scrollInfo, children.view, traceId);
               // The new ScrollViewInfo is built with scrollInfo as its first argument and
               // inherits this item's needsTrace as its listening flag, which registerRecord
               // reads.
               newScrollInfo.listening = children.needsTrace;
               attachListViewScroll(newScrollInfo);
               // needsTrace is cleared on this item before its children are queued from it, so
               // enqueueChildNodes sees false for anything below a list that already got a
               // listener.
               children.needsTrace = false;
            } else if (children.view instanceof RecyclerView) {
               ScrollViewTracker.ScrollViewInfo newScrollInfo =
                       new ScrollViewTracker.ScrollViewInfo(scrollInfo, children.view, traceId);
               newScrollInfo.listening = children.needsTrace;
               attachRecyclerScroll(newScrollInfo, children.view);
               children.needsTrace = false;
            } else if (children.view instanceof ViewPager) {
               // ViewPager children get only a page-change listener keyed by the outer page, and
               // no ScrollViewInfo of their own.
               attachViewPagerListener(scrollInfo.pageKey, children.view, scrollInfo.pageName, traceId);
            }
         }

         // enqueueChildNodes runs for every container, including lists, so nested scroll
         // containers inside a list are found in the same pass.
         ViewScrollHelper.enqueueChildNodes(queue, children);
      }
   }

   /**
    * Finds the list's current OnScrollListener by reflection, because AbsListView exposes no
    * getter, so that the new ListScrollListener can forward every callback to it.
    */
   private static void attachListViewScroll(ScrollViewTracker.ScrollViewInfo scrollInfo)
           throws IllegalAccessException, Exception {
      AbsListView listView = (AbsListView) scrollInfo.view;
      OnScrollListener innerScrollListener = null;
      // 反射获取内部的onScrollListener
      Class<?> superClass = listView.getClass();
      Field scrollField = null;
      // The field is searched from the concrete class upward, because subclasses of AbsListView do
      // not declare mOnScrollListener themselves. The loop stops at the first class that does.
      while (scrollField == null && superClass != null) {
         try {
            scrollField = superClass.getDeclaredField("mOnScrollListener");
         } catch (NoSuchFieldException ignore) {
         }
         superClass = superClass.getSuperclass();
      }
      if (scrollField != null) {
         scrollField.setAccessible(true);
         Object field = scrollField.get(listView);
         if (field instanceof OnScrollListener) {
            innerScrollListener = (OnScrollListener) field;
         }
      }
      // 已设置过监听则跳过，否则包装原有的onScrollListener
      if (innerScrollListener instanceof ListScrollListener) {
         // A ListScrollListener already installed means this list was handled by an earlier walk.
         // Returning prevents wrapping it twice and reporting each scroll twice.
         return;
      }

      // Registration runs before setOnScrollListener, so startListening has already run when the
      // first scroll callback arrives.
      registerRecord(scrollInfo);
      listView.setOnScrollListener(
              new ListScrollListener(scrollInfo,
                      innerScrollListener,
                      ViewScrollHelper.hasScrollDepthConfig(listView)));
   }

   /**
    * Only infos with listening true are added to the tracker cache and wrapped for
    * pull-to-refresh, and those cached infos are what later replays iterate. startListening runs
    * for both kinds with EXPLORE_TYPE_AUTO.
    */
   private static void registerRecord(ScrollViewTracker.ScrollViewInfo scrollInfo) {
      if (scrollInfo.listening) {
         ScrollViewTracker.getInstance().registerScrollView(scrollInfo);

         ScrollViewTracker.wrapPullToRefresh(scrollInfo.view, scrollInfo);
      }
      ScrollViewTracker.startListening(scrollInfo, EXPLORE_TYPE_AUTO);
   }

   /**
    * Handles a list shown at its top. Any first visible position above 0, or realtime disabled,
    * returns without reporting.
    */
   static void traceListViewFirstPage(ScrollViewTracker.ScrollViewInfo scrollInfo,
                                      AbsListView view, String traceId) {

      if (view.getFirstVisiblePosition() > 0) {
         return;
      }
      if (!TraceApi.getInstance().isRealtimeEnabled()) {
         return;
      }

      // The ScrollTraceTask is delayed by TRACE_DELAY_MS and keyed by the outer page key. The
      // scroll position is reported immediately with the values 1 and 1.
      ScrollViewTracker.getInstance().scheduleTask(
              scrollInfo.pageKey,
              new ScrollTraceTask(scrollInfo, traceId),
              TRACE_DELAY_MS);

      ViewScrollHelper.reportScrollPosition(view, scrollInfo.pageName, 1, 1);
   }

   /**
    * 添加 RecyclerView 的 scroll 监控
    */
   private static void attachRecyclerScroll(ScrollViewTracker.ScrollViewInfo scrollInfo, View rootView) {
      // Unlike the ListView path, nothing is wrapped here. RecyclerView keeps a list of listeners,
      // so this method only checks that list for a listener with the same traceId and then adds
      // another.
      RecyclerView flowLayout = ((RecyclerView) rootView);

      try {
         // 查看是否已经设置过监听
         Class<?> clx = flowLayout.getClass();
         // mScrollListeners is declared on RecyclerView itself, so the loop climbs from the
         // concrete subclass to exactly RecyclerView.class before asking for the field.
         while (clx != null && clx != RecyclerView.class) {
            clx = clx.getSuperclass();
         }
         if (clx == null) {
            return;
         }

         Field scrollListenerField = clx.getDeclaredField("mScrollListeners");
         if (scrollListenerField == null) {
            return;
         }
         scrollListenerField.setAccessible(true);
         Object listeners = scrollListenerField.get(flowLayout);
         if (listeners instanceof List) {
            List<?> list = (List<?>) listeners;
            for (Object listener : list) {
               if (listener instanceof RecyclerScrollListener) {
                  RecyclerScrollListener scrollListener = (RecyclerScrollListener) listener;
                  if (scrollListener.scrollInfo != null) {
                     // Duplicates are judged by traceId, so one RecyclerView can carry listeners
                     // for different trace ids but only one per trace id.
                     if (TextUtils.equals(scrollInfo.traceId, scrollListener.scrollInfo.traceId)) {
                        return;
                     }
                  }
               }
            }
         }
      } catch (IllegalAccessException | NoSuchFieldException ignore) {
      }

      // If reflection throws IllegalAccessException or NoSuchFieldException, the duplicate check
      // is skipped and a listener is attached anyway.
      registerRecord(scrollInfo);
      flowLayout.addOnScrollListener(new RecyclerScrollListener(scrollInfo,
              ViewScrollHelper.hasScrollDepthConfig(flowLayout)));
   }

   /**
    * The RecyclerView counterpart of traceListViewFirstPage. It checks realtime before the
    * position, schedules the same delayed ScrollTraceTask, and reports the position with 1 and 1.
    */
   static void traceRecyclerView(ScrollViewTracker.ScrollViewInfo scrollInfo, RecyclerView view, String traceId) {
      if (!TraceApi.getInstance().isRealtimeEnabled()) {
         return;
      }

      if (ViewScrollHelper.getFirstVisiblePosition(view) > 0) {
         return; // 不是第一个页面
      }

      ScrollViewTracker.getInstance().scheduleTask(
              scrollInfo.pageKey,
              new ScrollTraceTask(scrollInfo, traceId),
              TRACE_DELAY_MS);

      ViewScrollHelper.reportScrollPosition(view, scrollInfo.pageName, 1, 1);
   }

   /**
    * 添加 PageChangeListener
    */
   private static void attachViewPagerListener(String pageKey, View rootView, String pageName, String traceId)
           throws Exception {
      // Uses the same reflective duplicate check as attachRecyclerScroll, against ViewPager's
      // mOnPageChangeListeners, and then adds a PageChangeListener.
      final ViewPager pagerView = (ViewPager) rootView;

      try {
         // 查看是否已经设置过监听
         Class<?> clx = pagerView.getClass();
         while (clx != null && clx != ViewPager.class) {
            clx = clx.getSuperclass();
         }
         if (clx == null) {
            return;
         }

         Field listenerField = clx.getDeclaredField("mOnPageChangeListeners");
         listenerField.setAccessible(true);
         Object listeners = listenerField.get(pagerView);
         if (listeners instanceof List) {
            List<?> list = (List<?>) listeners;
            for (Object listener : list) {
               if (listener instanceof PageChangeListener) {
                  PageChangeListener pageChangeListener = (PageChangeListener) listener;
                  // The constructor stores its third argument, here the traceId, in exploreType,
                  // so this comparison matches an earlier listener registered for the same
                  // traceId.
                  if (pageChangeListener.exploreType.equals(traceId)) {
                     return;
                  }
               }
            }
         }

      } catch (IllegalAccessException | NoSuchFieldException ignore) {
      }

      final String finalPageKey = pageKey;
      final String finalPageName = pageName;
      final String finalTraceId = traceId;

      // The listener is added in a posted Runnable, so it is attached on a later pass of the
      // pager's message queue and not during this walk.
      pagerView.post(new Runnable() {
         @Override
         public void run() {
            pagerView.addOnPageChangeListener(new PageChangeListener(finalPageKey,
                    finalPageName, finalTraceId, pagerView));
         }
      });
   }

   /**
    * Reports group exposure for the pager on each page selection. The pager is held through a
    * WeakReference, so the listener keeps no strong reference to it.
    */
   private static class PageChangeListener implements ViewPager.OnPageChangeListener {
      String pageKey;
      String pageId;
      String exploreType;
      WeakReference<ViewPager> pagerRef;

      public PageChangeListener(String pageKey, String pageId, String exploreType, ViewPager pagerView) {
         this.pageKey = pageKey;
         this.pageId = pageId;
         this.exploreType = exploreType;
         this.pagerRef = new WeakReference<>(pagerView);
      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
         // Once the pager has been collected, selections are ignored.
         if (pagerRef == null || pagerRef.get() == null) {
            return;
         }
         // pageId is passed as reportGroupExposure's traceId, which must pass the page-scroll
         // config check, and exploreType is passed as the element name. A new SpecialProperty
         // receives the default exploreType inside reportGroupExposure.
         reportGroupExposure(pageKey, pageId, pagerRef.get(),
                 exploreType, new SpecialProperty(), null);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
   }

   /**
    * Wraps the list's original OnScrollListener, which is called first on every callback. It
    * records slip start and end, queues exposure reporting when scrolling stops, and, when
    * trackingEnabled, reports scroll depth and direction.
    */
   private static class ListScrollListener implements OnScrollListener {
      OnScrollListener delegate;
      ScrollViewTracker.ScrollViewInfo scrollInfo;
      boolean trackingEnabled;

      /**
       * visitType starts at 1 and is never changed in this class, so every depth report from a
       * list sends 1.
       */
      int visitType = 1;
      int scrollDirection;
      /**
       * This holds the scroll offset captured at scroll start. It is compared with the offset at
       * idle to set scrollDirection, and reset to 0 after each idle.
       */
      int firstVisibleBefore;

      public ListScrollListener(ScrollViewTracker.ScrollViewInfo scrollInfo, OnScrollListener delegate, boolean trackingEnabled) {
         this.delegate = delegate;
         this.scrollInfo = scrollInfo;
         this.trackingEnabled = trackingEnabled;
      }

      @Override
      public void onScrollStateChanged(final AbsListView view, int scrollState) {
         if (delegate != null) {
            delegate.onScrollStateChanged(view, scrollState);
         }
         // Any pending draw listener of the info is stopped before the new state is recorded.
         // pendingCount holds the raw scroll state value.
         scrollInfo.stopDrawListener();

         // 记录滑动状态
         scrollInfo.pendingCount = scrollState;

         // 监听滑动
         if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
            // 开始滑动
            if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                    || scrollState == OnScrollListener.SCROLL_STATE_FLING) {
               // 触发已有的上报
               scrollInfo.triggerReport();

               // The first visible position at touch or fling start is recorded for slip tracking.
               // The start offset is captured only when depth tracking is on.
               int firstIndex = view.getFirstVisiblePosition();
               ClickEventCollector.getInstance().recordSlipStart(view, firstIndex);

               if (trackingEnabled) {
                  firstVisibleBefore = ViewScrollHelper.getListScrollOffset(view, view.getFirstVisiblePosition());
               }
            }
         } else {
            // 结束滑动
            int firstIndex = view.getFirstVisiblePosition();
            // On idle the end position is recorded and scrollInfo.view is refreshed to this list,
            // because ScrollTraceTask does nothing while that view is null.
            ClickEventCollector.getInstance().recordSlipEnd(view, firstIndex);

            scrollInfo.view = view;

            // The exposure task uses the exploreType "0" and is queued before the depth check, so
            // exposure is reported even when depth tracking is off.
            ScrollViewTracker.getInstance().submitTask(scrollInfo.pageKey,
                    new ScrollTraceTask(scrollInfo, "0"));

            if (!trackingEnabled) {
               return;
            }

            // The direction is 0 unless the offset at idle is smaller than the offset at start.
            // For example, a start offset of 300 and an end offset of 120 give 1.
            scrollDirection = 0;
            int offset = ViewScrollHelper.getListScrollOffset(view, view.getFirstVisiblePosition());
            if (offset < firstVisibleBefore) {
               scrollDirection = 1;
            }
            // 提交任务上报滑动位置
            ScrollViewTracker.getInstance().submitTask(scrollInfo.pageKey, new Runnable() {
               @Override
               public void run() {
                  ViewScrollHelper.reportScrollPosition(view, scrollInfo.pageName,
                          visitType, scrollDirection);
               }
            });
            // The reported direction is computed before this reset, so the queued task sends the
            // value for this scroll.
            firstVisibleBefore = 0;
         }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
         if (delegate != null) {
            delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
         }
         // Child heights are recorded on every scroll callback, after the wrapped listener has
         // run.
         ViewScrollHelper.recordChildHeights(view);
      }
   }

   /**
    * Added next to any existing RecyclerView listeners rather than wrapping them. It filters
    * settle-only scrolls and reports repeated within a second, queues exposure reporting on idle,
    * and accumulates scroll distance for depth reports.
    */
   private static class RecyclerScrollListener extends RecyclerView.OnScrollListener {
      ScrollViewTracker.ScrollViewInfo scrollInfo;
      boolean trackingEnabled;

      /**
       * -10 means no settle is being counted. Idle moves it to 0, and SETTLING states seen while
       * it is at 0 or above add their state value to it.
       */
      int settleCounter = -10;
      long lastScrollTime = 0;

      /**
       * Despite its name, scrollingUp is 1 when the layout is vertical and 0 otherwise. It chooses
       * whether dy or dx is accumulated and is also sent as the first depth value.
       */
      int scrollingUp;
      int scrolledDistance;

      public RecyclerScrollListener(ScrollViewTracker.ScrollViewInfo scrollInfo, boolean enabled) {
         this.scrollInfo = scrollInfo;
         this.trackingEnabled = enabled;
      }

      @Override
      public void onScrollStateChanged(final RecyclerView view, int newState) {
         super.onScrollStateChanged(view, newState);

         // 手指拖动时重置计数
         if (newState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            // The RecyclerView state values match the AbsListView constants used here, with 0 for
            // idle, 1 for dragging and 2 for settling. Worked trace: drag sets -10, fling adds
            // nothing at -10, and idle sets 0 and reports. A later scroll that begins with
            // settling and no drag adds 2, and its idle is swallowed.
            settleCounter = -10;
         }

         if (newState == OnScrollListener.SCROLL_STATE_IDLE && settleCounter == -10) {
            settleCounter = 0;
         }

         if (newState != OnScrollListener.SCROLL_STATE_IDLE && settleCounter >= 0) {
            settleCounter += newState;
         }

         scrollInfo.stopDrawListener();
         // 记录滑动状态
         scrollInfo.pendingCount = newState;

         // 监听滑动
         if (newState != OnScrollListener.SCROLL_STATE_IDLE) {
            // 开始滑动
            if (newState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                    || newState == OnScrollListener.SCROLL_STATE_FLING) {
               // 触发已有的上报
               scrollInfo.triggerReport();

               scrolledDistance = 0;

               // scrolledDistance is reset and the orientation is sampled at each drag or fling
               // start, so a depth report covers only the distance of one gesture.
               scrollingUp = ViewScrollHelper.isVerticalLayout(view) ? 1 : 0;
               int firstIndex = ViewScrollHelper.getFirstVisiblePosition(view);
               ClickEventCollector.getInstance().recordSlipStart(view, firstIndex);
            }
         } else {
            // A positive counter means this idle ends a settle that began without a drag since the
            // last idle. It is skipped and the counter goes back to -10, so the next such settle
            // is counted from scratch.
            if (settleCounter > 0) {
               settleCounter = -10;
               return;
            }
            // 结束滑动
            int firstIndex = ViewScrollHelper.getFirstVisiblePosition(view);
            ClickEventCollector.getInstance().recordSlipEnd(view, firstIndex);

            scrollInfo.view = view;

            long now = System.currentTimeMillis();
            // An idle within 1000 ms of the last reported idle is dropped. For example, idles at
            // t=0, 600 and 1100 report at 0 and 1100, because lastScrollTime only moves when a
            // report is made.
            if (lastScrollTime > 0 && now - lastScrollTime <= 1000) {
               return; // 防抖处理
            }

            lastScrollTime = now;
            ScrollViewTracker.getInstance().submitTask(scrollInfo.pageKey,
                    new ScrollTraceTask(scrollInfo, "0"));

            if (!trackingEnabled) {
               return;
            }

            // 上报最终滑动位置
            ScrollViewTracker.getInstance().submitTask(scrollInfo.pageKey, new Runnable() {
               @Override
               public void run() {
                  // The direction flag is 0 when the accumulated distance is zero or positive and
                  // 1 when it is negative. For example, dy of +30 then -50 gives -20 and the flag
                  // 1.
                  ViewScrollHelper.reportScrollPosition(view, scrollInfo.pageName,
                          scrollingUp, scrolledDistance >= 0 ? 0 : 1);
               }
            });
         }
      }

      @Override
      public void onScrolled(RecyclerView view, int dx, int dy) {
         super.onScrolled(view, dx, dy);

         if (!trackingEnabled) {
            return;
         }

         // Only the axis chosen at gesture start is summed. Deltas arrive here only while
         // trackingEnabled.
         if (scrollingUp == 1) {
            scrolledDistance += dy;
         } else {
            scrolledDistance += dx;
            scrollingUp = 0;
         }
      }
   }

   /**
    * Reports exposure of the descendants of a scroll container and then schedules a re-walk of the
    * same subtree, so containers that appeared during the scroll get listeners too.
    */
   private static class ScrollTraceTask implements Runnable {
      String exploreType;
      ScrollViewTracker.ScrollViewInfo scrollInfo;

      ScrollTraceTask(ScrollViewTracker.ScrollViewInfo info, String exploreType) {
         this.scrollInfo = info;
         this.exploreType = exploreType;
      }

      @Override
      public void run() {
         if (scrollInfo == null || scrollInfo.view == null) {
            return;
         }

         // 不符合调度条件
         if (!scrollInfo.checkDebounce()) {
            // checkDebounce on the info decides whether this run may report, so queued tasks can
            // be dropped here without side effects.
            return;
         }

         String key = scrollInfo.pageKey;
         // The scroll time is marked before reporting. isScrollStopped in reportRecordsWithType
         // reads the marks made here.
         ScrollViewTracker.getInstance().markScrollTime(key, scrollInfo.view);

         SpecialProperty special = new SpecialProperty();
         special.exploreType = exploreType;

         reportGroupExposure(key, scrollInfo.pageName, scrollInfo.view,
                 scrollInfo.traceId, special, null);

         // forceTrace false becomes the listening flag of the walk, so nested containers found
         // after a scroll get listeners but are not added to the tracker cache.
         ScrollViewTracker.getInstance().scheduleTask(scrollInfo.pageKey,
                 new DelayedTraceTask(scrollInfo, false), TRACE_DELAY_MS);
      }
   }

   /**
    * Runs traverseViewTree over the info's view. forceTrace is passed as the listening flag, so it
    * decides whether the containers found are registered in the tracker cache.
    */
   private static class DelayedTraceTask implements Runnable {
      boolean forceTrace;
      ScrollViewTracker.ScrollViewInfo scrollInfo;

      DelayedTraceTask(ScrollViewTracker.ScrollViewInfo scrollInfo, boolean forceTrace) {
         this.forceTrace = forceTrace;
         this.scrollInfo = scrollInfo;
      }

      @Override
      public void run() {
         if (scrollInfo.view == null) {
            return;
         }
         try {
            // Reflection failures in the walk reach this catch, so one failing container stops
            // this walk only and not the caller.
            ViewTraceDispatcher.traverseViewTree(scrollInfo, scrollInfo.view, forceTrace);
         } catch (Exception e) {
            ViewTraceUtils.logError(e);
         }
      }
   }

   /**
    * Holds the page object weakly, so a queued task does not keep a closed Fragment or Activity
    * alive. When run, it turns the page into a root ScrollViewInfo and schedules the first forced
    * walk.
    */
   private static class FragmentTraceTask implements Runnable {
      WeakReference<Object> targetRef;

      FragmentTraceTask(Object object) {
         targetRef = new WeakReference<>(object);
      }

      @Override
      public void run() {
         Object obj = targetRef.get();
         if (obj == null) {
            return;
         }
         // The key is recomputed from the live object and matches the key traceObject used when it
         // submitted this task.
         String sourceDesc = ViewTraceUtils.describeObject(obj);

         View rootView = null;
         String traceId = null;
         String fragmentTitle = null;

         // 非滚动采集页面则跳过
         if (obj instanceof Fragment) {
            rootView = ((Fragment) obj).getView();
            fragmentTitle = ViewTraceUtils.getFragmentTitle(((Fragment) obj).getView());
            traceId = ((Fragment) obj).getClass().getCanonicalName();
            // Only pages that isScrollPage accepts for this class name and title go on. Objects
            // that are neither Fragment nor Activity keep a null rootView and stop at the check
            // below.
            if (!ViewScrollHelper.isScrollPage(traceId, fragmentTitle)) {
               return;
            }
         } else if (obj instanceof Activity) {
            // An Activity is walked from its window's decor view and checked without a title.
            rootView = ((Activity) obj).getWindow().getDecorView();
            traceId = ((Activity) obj).getClass().getCanonicalName();
            if (!ViewScrollHelper.isScrollPage(traceId, null)) {
               return;
            }
         }

         // A Fragment whose view is not created yet has a null root and is skipped.
         // getCanonicalName returns null for anonymous or local classes, which the empty check
         // also catches.
         if (rootView == null || TextUtils.isEmpty(traceId)) {
            return;
         }

         ScrollViewTracker.ScrollViewInfo scrollInfo =
                 new ScrollViewTracker.ScrollViewInfo(
                         rootView, sourceDesc, traceId, null, fragmentTitle);
         // The root info listens, so the list containers found in the first walk are added to the
         // tracker cache that later replays use.
         scrollInfo.listening = true;

         // The walk is delayed by TRACE_DELAY_MS and keyed by the page key.
         ScrollViewTracker.getInstance().scheduleTask(sourceDesc,
                 new DelayedTraceTask(scrollInfo, true), TRACE_DELAY_MS);
      }
   }

   /**
    * Replays the cached records with EXPLORE_TYPE_SCROLL. Only tryReplayCachedTrace uses it.
    */
   private static void reportRecords(final String pageKey, final String fragmentTitle,
                                     final Map<String, ScrollViewTracker.ScrollViewInfo> cached) {
      reportRecordsWithType(pageKey, fragmentTitle, cached, EXPLORE_TYPE_SCROLL);
   }

   /**
    * Re-reports exposure for each cached scroll view of a page. Entries that are detached or still
    * scrolling are skipped, and the page name is resolved against the page-scroll config.
    */
   private static void reportRecordsWithType(final String pageKey, final String fragmentTitle,
                                             final Map<String, ScrollViewTracker.ScrollViewInfo> cached, String exploreType) {
      // Nothing is replayed while TraceApi reports debug disabled, and detached entries are not
      // released in that case either.
      if (!TraceApi.getInstance().isDebugEnabled()) {
         return;
      }

      for (Map.Entry<String, ScrollViewTracker.ScrollViewInfo> entry : cached.entrySet()) {
         ScrollViewTracker.ScrollViewInfo info = entry.getValue();
         if (info == null) {
            continue;
         }

         // A detached entry is released so it is not visited on later replays.
         if (info.view == null || info.view.getParent() == null) {
            info.release();
            continue;
         }

         // A view whose scroll has not stopped for this page is skipped. Its scroll listener
         // queues its own report when it goes idle.
         if (!ScrollViewTracker.getInstance().isScrollStopped(pageKey, info.view)) {
            continue;
         }

         ScrollViewTracker.getInstance().markScrollTime(pageKey, info.view);

         SpecialProperty special = new SpecialProperty();
         special.exploreType = exploreType;

         // 获取pageKey和pageName
         String[] keyArray = pageKey.split("#");
         // The key must split on "#" into exactly two parts, and only the first part is used.
         // Because split drops trailing empty strings, a key such as "A#" yields one part and is
         // skipped.
         if (keyArray == null || keyArray.length != 2) {
            continue;
         }

         // 判断配置中的pageName是否需要添加“标题”
         String pageName;
         String realPageId = keyArray[0];
         String realKey = ViewTraceUtils.appendKeyPart(realPageId, fragmentTitle);
         // The page name with the title appended is preferred when the config knows it. Otherwise
         // the bare first part is used, and reportGroupExposure still rejects it if the config
         // does not list it.
         if (ConfigDataModel.pageScrollConfigs.checkPageStatus(realKey)) {
            pageName = realKey;
         } else {
            pageName = realPageId;
         }

         // The element name is the literal "viewId", and the current page id from EventDispatcher
         // is attached as currPage to every event sent.
         reportGroupExposure(pageKey, pageName, info.view, "viewId",
                 special, EventDispatcher.getCurrentPageId());
      }
   }

   /**
    * This is a substring match, so any key that contains one of the listed class names is ignored.
    */
   private static boolean isIgnoredPage(String pageKey) {
      for (String page : IGNORED_PAGES) {
         if (pageKey.contains(page)) {
            return true;
         }
      }
      return false;
   }

   /**
    * Handles one view during traceViewGroup's walk. It returns false only when buildScrollEvent
    * yields null, which makes the caller skip this view's children, and true otherwise, including
    * after an exception.
    */
   private static boolean traceChildViews(View view, SpecialProperty special,
                                          String pageKey, String pageId,
                                          String pageModule, Map<Integer, Event> needPostEvents) {
      try {
         boolean canBeClicked = ViewTraceUtils.hasClickBehavior(view) ||
                 ViewTraceUtils.isInClickableList(view);
         // Only views with click behaviour, or views in the clickable list, that are on screen are
         // reported. Other views return true, so their children are still walked.
         if (canBeClicked && ViewScrollHelper.isViewInScreen(view)) {
            SpecialProperty copySpecial = special.copyNotEmptyValue();
            TraceRecord record = ViewTraceUtils.buildTraceData(
                    view, ViewTraceUtils.getViewIdName(view), copySpecial);
            if (TraceApi.getInstance().isUploadEnabled()) {
               Event event = PluginAgent.buildScrollEvent(view, record, copySpecial,
                       5, pageId, pageModule);
               // Returning false here is what prunes the subtree in traceViewGroup.
               if (event == null) {
                  return false;
               }

               event.setPageKey(pageKey);
               event.setPageName(record.pageClassName);
               event.setPageId(pageId);
               event.findAndParseScrollEvent();
               // A built event that matches no scroll event in the config is dropped, but its
               // children are still walked.
               if (event.trackEvent == null) {
                  return true;
               }

               UbtLocalSourceModel sourceModel = TraceSourceManager.createTraceModel(view,
                       event.metaId, record.viewIdName);

               // Events are merged by metaId within one walk. Only the first event for a metaId is
               // stored, and later views with that metaId add their properties to it.
               final Event lastEvent = needPostEvents.get(event.metaId);
               final HashMap<String, String> properties = event.getProperties();

               String traceId = null;
               // Only the first event for a metaId gets the previous trace id and the source list.
               // It falls back to the tracker-wide previous trace id when this view has no source
               // model.
               if (lastEvent == null) {
                  if (sourceModel != null) {
                     event.ubtPrevTraceId = sourceModel.ubtPrevTraceId;
                  } else {
                     event.ubtPrevTraceId =
                             TraceSourceManager.getPrevPrevTraceId();
                  }
                  event.addSources(TraceSourceManager.buildSourceList());
                  if (sourceModel != null) {
                     traceId = sourceModel.ubtTraceId;
                  }
                  event.addProperties(traceId, properties);
                  needPostEvents.put(event.metaId, event);
               } else {
                  // A duplicate contributes only its properties and its own trace id, when it has
                  // one, to the stored event.
                  if (sourceModel != null) {
                     traceId = sourceModel.ubtTraceId;
                  }
                  lastEvent.addProperties(traceId, properties);
               }
            } else {
               // With upload disabled, each view is tracked immediately without merging.
               PluginAgent.trackEvent(view, record, copySpecial,
                       2, pageId, pageModule, false);
            }
         }
      } catch (Exception e) {
         ViewTraceUtils.logError(e);
      }
      return true;
   }

   /**
    * Replays the cached records of the nearest traced page under the view with
    * EXPLORE_TYPE_FRAGMENT.
    */
   static boolean traceViewWithDelay(View view, long delayMillis) {
      return traceViewWithType(view, delayMillis, EXPLORE_TYPE_FRAGMENT);
   }

   /**
    * Searches breadth-first from the view for page root views. At the first one with a pageKey
    * that is not ignored and has a non-empty cache, it reports now or after delayMillis and
    * returns true. It returns false when debug is disabled, when the view is null, or when no page
    * matches.
    */
   static boolean traceViewWithType(View view, long delayMillis, String exploreType) {
      if (!TraceApi.getInstance().isDebugEnabled()) {
         return false;
      }

      if (view == null) {
         return false;
      }

      Queue<ViewNode> queue = new LinkedList<>();
      ViewNode dummyNode = new ViewNode();
      dummyNode.view = view;
      queue.add(dummyNode);

      ViewNode node;
      while ((node = queue.poll()) != null) {
         // Non-root views fall through to the visibility check at the bottom and pass on the
         // pageKey and pageName they inherited.
         if (AutoTraceHelper.isPageRootView(node.view)) {
            String viewIdName = ViewTraceUtils.getViewIdName(node.view);
            if (TextUtils.equals(viewIdName, "content")) { // content容器直接遍历子元素
               enqueueVisibleChildren(node, queue);
               continue;
            }
            // A hidden page root is skipped along with its whole subtree, because its children are
            // never queued.
            if (!AutoTraceHelper.isViewShown(node.view)) {
               continue;
            }
            Object title = node.view.getTag(R.id.trace_record_fragment_title);
            if (title != null && title instanceof String) {
               node.pageName = title.toString();
            }
            Map<String, String> status = AutoTraceHelper.getViewStatus(node.view);
            // The pageKey and title found here are copied to every queued descendant, so nested
            // pages below override them.
            if (status != null && status.containsKey("pageKey")) {
               node.pageKey = status.get("pageKey");
            }
            // 过滤禁用的页面
            if (!isIgnoredPage(node.pageKey)) {
               final Map<String, ScrollViewTracker.ScrollViewInfo> cached =
                       ScrollViewTracker.getInstance().getScrollViewInfos(node.pageKey);
               if (cached != null && !cached.isEmpty()) {
                  // A delay of zero reports synchronously. Any other value schedules the same
                  // report under the page key.
                  if (delayMillis == 0) {
                     reportRecordsWithType(node.pageKey, node.pageName, cached, exploreType);
                  } else {
                     final ViewNode target = node;
                     ScrollViewTracker.getInstance().scheduleTask(node.pageKey, new Runnable() {
                        @Override
                        public void run() {
                           reportRecordsWithType(target.pageKey, target.pageName, cached, exploreType);
                        }
                     }, delayMillis);
                  }
                  // The search stops at the first page that had cached records, so sibling pages
                  // later in the queue are not reported.
                  return true;
               }
            }
         }
         // Children of invisible views are not queued, and enqueueVisibleChildren also drops
         // invisible children.
         if (node.view.getVisibility() == View.VISIBLE) {
            enqueueVisibleChildren(node, queue);
         }
      }

      return false;
   }

   /**
    * Queues only VISIBLE children, each carrying the parent's page key and page name. Non-groups
    * and empty groups add nothing.
    */
   private static void enqueueVisibleChildren(ViewNode node, Queue<ViewNode> queue) {
      if (node == null || !(node.view instanceof ViewGroup)) {
         return;
      }
      ViewGroup rootGroup = (ViewGroup) node.view;
      if (rootGroup.getChildCount() == 0) { // 没有子孩子，过滤掉
         return;
      }
      ViewNode child;
      for (int i = 0; i < rootGroup.getChildCount(); ++i) {
         View childView = rootGroup.getChildAt(i);
         if (childView.getVisibility() == View.VISIBLE) { // 只添加可见的子view
            child = new ViewNode();
            child.view = childView;
            child.pageKey = node.pageKey;
            child.pageName = node.pageName;
            queue.offer(child);
         }
      }
   }

   /**
    * After delayMillis, walks up the parents of the view to the nearest ViewGroup whose status has
    * a pageKey and replays that page's cache with EXPLORE_TYPE_FRAGMENT. It does nothing when
    * debug is disabled or the view is null.
    */
   static void traceViewParents(View view, long delayMillis) {
      if (!TraceApi.getInstance().isDebugEnabled()) {
         return;
      }

      if (view == null) {
         return;
      }

      // The view is held weakly across the delay, so a view removed in the meantime ends the task
      // without work.
      final WeakReference<View> viewRef = new WeakReference<>(view);
      AppInfo.runDelayed(new Runnable() { // 延时开始查找页面容器
         @Override
         public void run() {
            if (viewRef == null || viewRef.get() == null) {
               return;
            }

            ViewParent rootParent = viewRef.get().getParent();
            // The walk stops at the first non-ViewGroup parent, for example the view root, and at
            // the nearest page container even when that page's cache is empty.
            while (rootParent != null && rootParent instanceof ViewGroup) {
               Map<String, String> status = AutoTraceHelper.getViewStatus((ViewGroup) rootParent);
               if (status != null && status.containsKey("pageKey")) {
                  String pageKey = status.get("pageKey");
                  Object title = ((ViewGroup) rootParent).getTag(R.id.trace_record_fragment_title);

                  String fragmentTitle = null;
                  if (title != null && title instanceof String) {
                     fragmentTitle = title.toString();
                  }
                  Map<String, ScrollViewTracker.ScrollViewInfo> cached =
                          ScrollViewTracker.getInstance().getScrollViewInfos(pageKey);
                  if (cached != null && !cached.isEmpty()) {
                     reportRecordsWithType(pageKey, fragmentTitle, cached, EXPLORE_TYPE_FRAGMENT);
                  }

                  // 找到最近的页面容器即返回
                  break;
               }
               rootParent = rootParent.getParent();
            }
         }
      }, delayMillis);
   }

   /**
    * Queue node for traceViewWithType, holding the page key and page name inherited from the
    * nearest page root above it.
    */
   private static class ViewNode {
      View view;
      String pageKey;
      String pageName;
   }

   /**
    * Reports exposure of the clickable, on-screen descendants of a cached scroll view through
    * traceChildViews. It sends one merged event per metaId, and only when the config accepts the
    * page name, either bare or with scrollInfo.extra appended.
    */
   static void traceViewGroup(final ScrollViewTracker.ScrollViewInfo scrollInfo,
                              WeakReference<ViewGroup> viewGroup, String exploreType) {

      if (ConfigDataModel.pageScrollConfigs == null || viewGroup == null || viewGroup.get() == null) {
         return; // 非法数据：空配置、空viewGroup
      }

      // 先判断配置中的pageName是否需要添加“标题”
      String pageName = scrollInfo.pageName;
      boolean pageNameAdded = false;
      // The bare page name is tried first. The appended form is tried only when the bare name is
      // not configured, and the accepted form is used as the page id.
      if (ConfigDataModel.pageScrollConfigs.checkPageStatus(pageName)) {
         pageNameAdded = true;
      } else {
         pageName = ViewTraceUtils.appendKeyPart(pageName, scrollInfo.extra);
         if (ConfigDataModel.pageScrollConfigs.checkPageStatus(pageName)) {
            pageNameAdded = true;
         }
      }
      if (!pageNameAdded) {
         return;
      }

      // The info's traceId is passed to traceChildViews as its pageModule argument.
      String eventType = scrollInfo.traceId;
      SpecialProperty special = new SpecialProperty();
      special.exploreType = exploreType;

      // The reference is read again because the view group may have been collected after the check
      // above.
      ViewGroup root = viewGroup.get();
      if (root == null) {
         return;
      }

      // 使用层次遍历查找元素
      Queue<View> queue = new LinkedList<>();
      ViewTraceUtils.enqueueChildren(queue, root);
      View children;
      // The map is per call, so events are merged only within this one walk.
      Map<Integer, Event> needPostEvents = new HashMap<>(16);
      while ((children = queue.poll()) != null) {
         boolean keepGoing = traceChildViews(children, special, scrollInfo.pageKey,
                 pageName, eventType, needPostEvents);
         // A false result prunes this view's subtree. A true result queues its children only when
         // the view is VISIBLE.
         if (!keepGoing) {
            continue;
         }

         if (children.getVisibility() == View.VISIBLE) {
            ViewTraceUtils.enqueueChildren(queue, children);
         }
      }

      // Nothing is sent when no reportable view matched a configured scroll event, for example in
      // an empty group.
      if (needPostEvents.isEmpty()) {
         return;
      }

      // 发送合并后的事件
      Collection<Event> detailEvents = needPostEvents.values();
      Iterator<Event> itemIterator = detailEvents.iterator();
      Event finalEvent;
      while (itemIterator.hasNext()) {
         finalEvent = itemIterator.next();
         if (finalEvent == null) {
            continue;
         }
         PluginAgent.sendEvent(finalEvent);
      }
   }

   /**
    * 事件组合上报
    */
   private static void reportGroupExposure(final String pageKey, final String traceId, View view,
                                           String elementName, final SpecialProperty special, final String currPage) {
      // Synchronous checks, in order: the config exists, traceId is configured for scroll
      // exposure, and the view is a ViewGroup. Only then is the walk queued.
      if (ConfigDataModel.pageScrollConfigs == null) {
         return; // 非法数据：空配置
      }

      // 只有配置了滑动曝光的页面才上报
      if (!ConfigDataModel.pageScrollConfigs.checkPageStatus(traceId)) {
         return;
      }

      if (!(view instanceof ViewGroup)) {
         return;
      }

      // 默认滑动曝光
      if (TextUtils.isEmpty(special.exploreType)) {
         // This writes into the caller's SpecialProperty object, and each view gets its own copy
         // of it below.
         special.exploreType = "0";
      }
      // The root is held weakly while the task waits in the tracker queue, and submitTaskIfValid
      // decides whether it runs for this page key.
      final WeakReference<View> viewRef = new WeakReference<>(view);
      ScrollViewTracker.getInstance().submitTaskIfValid(pageKey, new Runnable() {
         @Override
         public void run() {
            ViewGroup root = (ViewGroup) viewRef.get();
            if (root == null) {
               return;
            }

            // 使用层次遍历查找元素
            Queue<View> queue = new LinkedList<>();
            ViewTraceUtils.enqueueChildren(queue, root);

            View child;
            Map<Integer, Event> needPostEvents = new HashMap<>(16);
            while ((child = queue.poll()) != null) {
               try {
                  boolean canBeClicked = ViewTraceUtils.hasClickBehavior(child) ||
                          ViewTraceUtils.isInClickableList(child);
                  // Unlike traceChildViews, the filter here is isViewVisible and not
                  // isViewInScreen.
                  if (canBeClicked && ViewScrollHelper.isViewVisible(child)) {
                     SpecialProperty copySpecial = special.copyNotEmptyValue();
                     TraceRecord record = ViewTraceUtils.buildTraceData(
                             child, ViewTraceUtils.getViewIdName(child), copySpecial);
                     if (TraceApi.getInstance().isUploadEnabled()) {
                        Event event = PluginAgent.buildScrollEvent(child, record, copySpecial,
                                5, traceId, elementName);
                        // This continue skips the enqueue at the end of the loop, so the subtree
                        // under a view that yields no event is not walked.
                        if (event == null) {
                           continue;
                        }

                        event.setPageName(record.pageClassName);
                        event.setPageId(traceId);
                        event.findAndParseScrollEvent();
                        if (event.trackEvent != null) {
                           UbtLocalSourceModel sourceModel = TraceSourceManager.createTraceModel(child,
                                   event.metaId, record.viewIdName);

                           final Event lastEvent = needPostEvents.get(event.metaId);
                           final HashMap<String, String> properties = event.getProperties();
                           // currPage is added only when the caller passed one, which here is only
                           // the cached replay in reportRecordsWithType.
                           if (!TextUtils.isEmpty(currPage) && properties != null) {
                              properties.put("currPage", currPage);
                           }
                           // This local shadows the traceId parameter from here to the end of the
                           // block. The buildScrollEvent and setPageId calls above use the
                           // parameter.
                           String traceId = null;
                           if (lastEvent == null) {
                              if (sourceModel != null) {
                                 event.ubtPrevTraceId = sourceModel.ubtPrevTraceId;
                              } else {
                                 event.ubtPrevTraceId =
                                         TraceSourceManager.getPrevPrevTraceId();
                              }
                              event.addSources(TraceSourceManager.buildSourceList());
                              if (sourceModel != null) {
                                 traceId = sourceModel.ubtTraceId;
                              }
                              event.addProperties(traceId, properties);
                              needPostEvents.put(event.metaId, event);
                           } else {
                              if (sourceModel != null) {
                                 traceId = sourceModel.ubtTraceId;
                              }
                              lastEvent.addProperties(traceId, properties);
                           }
                        }
                     } else {
                        PluginAgent.trackEvent(child, record, copySpecial,
                                2, traceId, elementName, false);
                     }
                  }
               } catch (Exception e) {
                  ViewTraceUtils.logError(e);
               }

               // Children are queued for every VISIBLE view, whether or not it was reportable, and
               // even after an exception.
               if (child.getVisibility() == View.VISIBLE) {
                  ViewTraceUtils.enqueueChildren(queue, child);
               }
            }

            if (needPostEvents.isEmpty()) {
               return;
            }

            // 发送合并后的事件
            Collection<Event> detailEvents = needPostEvents.values();
            Iterator<Event> itemIterator = detailEvents.iterator();
            Event finalEvent;
            while (itemIterator.hasNext()) {
               finalEvent = itemIterator.next();
               if (finalEvent == null) {
                  continue;
               }
               PluginAgent.sendEvent(finalEvent);
            }
         }
      });
   }

   /**
    * Queue item for traverseViewTree. needsTrace decides whether a list container found at this
    * item is registered with the tracker.
    */
   public static class TraversalItem {
      public View view;
      public boolean needsTrace;
   }

   /**
    * Re-reports exposure of every live cached scroll view of a fragment through traceViewGroup
    * with EXPLORE_TYPE_AUTO. The fragment is found under its describeObject key, and nothing is
    * queued when its cache is empty.
    */
   static void traceFragmentRecords(Fragment fragment) {
      if (fragment == null) {
         return;
      }

      String pageKey = ViewTraceUtils.describeObject(fragment);
      final Map<String, ScrollViewTracker.ScrollViewInfo> infos =
              ScrollViewTracker.getInstance().getScrollViewInfos(pageKey);
      if (infos == null || infos.isEmpty()) {
         return;
      }

      // The cache map is read now and iterated when the tracker runs the task, so entries added in
      // between are also visited.
      ScrollViewTracker.getInstance().submitTaskIfValid(pageKey, new Runnable() {
         @Override
         public void run() {
            for (Map.Entry<String, ScrollViewTracker.ScrollViewInfo> entry : infos.entrySet()) {
               ScrollViewTracker.ScrollViewInfo info = entry.getValue();
               if (info == null) {
                  continue;
               }

               // Detached entries are released here, the same way as in the replay paths.
               if (info.view == null || info.view.getParent() == null) {
                  info.release();
                  continue;
               }
               // Each call builds its own WeakReference, so traceViewGroup's null check covers a
               // view collected before it runs.
               ViewTraceDispatcher.traceViewGroup(info, new WeakReference<>((ViewGroup) info.view), EXPLORE_TYPE_AUTO);
            }
         }
      });
   }
}
