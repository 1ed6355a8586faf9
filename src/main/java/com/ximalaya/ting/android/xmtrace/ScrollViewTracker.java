/*
 * Tracks scrollable views for each page and runs view-tracing work off the main thread. Views are
 * registered as ScrollViewInfo records in a two-level map: first by page key, then by page key
 * plus view hash code. Each record can attach a throttled OnDrawListener to its view's
 * ViewTreeObserver, and that listener submits ViewTraceDispatcher.traceViewGroup tasks. Tasks go
 * to one shared single-thread executor, either directly or after a Timer delay, and their futures
 * are kept per page so clearPage can cancel them before releasing the page's records. For
 * pull-to-refresh widgets, the pull listener is swapped by reflection for a proxy that restarts
 * listening when the widget resets.
 */
package com.ximalaya.ting.android.xmtrace;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnDrawListener;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.xmtrace.trigger.TraceTriggerHandler;
import com.ximalaya.ting.android.xmtrace.util.TraceLog;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class ScrollViewTracker {
   /**
    * Lower bound for the draw throttle interval in checkThrottle.
    */
   static final long MIN_REFRESH_INTERVAL_MS = 400L;
   /**
    * Debounce window for checkDebounce and the default throttle interval; isScrollStopped uses the
    * same 500 ms as a literal.
    */
   static final long SCROLL_INTERVAL_MS = 500L;
   private static final String TAG = "ScrollViewListenerManager";
   private static final String RECOMMEND_FRAGMENT = "com.ximalaya.ting.android.main.fragment.find.child.RecommendFragmentNew";
   private static final String VIP_FRAGMENT = "com.ximalaya.ting.android.main.fragment.find.vip.VipFragment";
   /**
    * One worker thread named xmtrace_run_task is shared by all pages, so trace tasks run one at a
    * time in submission order.
    */
   public static ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
      @Override
      public Thread newThread(@NonNull Runnable r) {
         return new Thread(r, "xmtrace_run_task");
      }
   });
   /**
    * Maps page key to weak references of the futures submitted for that page, for cancelTasks; a
    * page's list is removed only by cancelTasks.
    */
   private Map<String, List<WeakReference<Future>>> pendingFutures = new ConcurrentHashMap<>();
   /**
    * Maps page key to a map from buildViewKey keys to that page's ScrollViewInfo records.
    */
   private Map<String, Map<String, ScrollViewTracker.ScrollViewInfo>> scrollViewInfos = new ConcurrentHashMap<>();
   /**
    * A single Timer thread runs every delayed dispatch in turn before handing the task to the
    * executor.
    */
   private Timer timer = new Timer();

   private ScrollViewTracker() {
   }

   public static ScrollViewTracker getInstance() {
      return ScrollViewTracker.ScrollTrackerHolder.instance;
   }

   /**
    * Records the current time as the view's last scroll time; unregistered views are ignored. The
    * same lastTime feeds checkDebounce, checkThrottle and isScrollStopped.
    */
   public void markScrollTime(String pageKey, View view) {
      ScrollViewTracker.ScrollViewInfo scrollViewInfo = this.findScrollViewInfo(pageKey, view);
      if (scrollViewInfo != null) {
         scrollViewInfo.lastTime = System.currentTimeMillis();
      }
   }

   /**
    * Returns false for unregistered views; otherwise checkDebounce decides and, when it passes,
    * moves lastTime to now.
    */
   boolean tryAcquire(String pageKey, View view) {
      ScrollViewTracker.ScrollViewInfo scrollViewInfo = this.findScrollViewInfo(pageKey, view);
      return scrollViewInfo == null ? false : scrollViewInfo.checkDebounce();
   }

   /**
    * True only when pendingCount is 0 and at least 500 ms have passed since lastTime; unregistered
    * views give false. Example: lastTime 10000 and now 10400 gives false, while now 10500 gives
    * true.
    */
   public boolean isScrollStopped(String pageKey, View view) {
      ScrollViewTracker.ScrollViewInfo scrollViewInfo = this.findScrollViewInfo(pageKey, view);
      if (scrollViewInfo == null) {
         return false;
      } else {
         long duration = System.currentTimeMillis() - scrollViewInfo.lastTime;
         return scrollViewInfo.pendingCount == 0 && duration >= 500L;
      }
   }

   void scheduleTask(String pageKey, Runnable task, long delayMillis) {
      this.dispatchTask(pageKey, task, delayMillis);
   }

   void submitTask(String pageKey, Runnable task) {
      this.dispatchTask(pageKey, task, 0L);
   }

   /**
    * Returns true once the task is accepted, which for a delayed task happens before it reaches
    * the executor; an empty page key or a null task gives false and nothing runs.
    */
   boolean dispatchTask(String pageKey, Runnable task, long delayMillis) {
      boolean ret = false;
      if (!TextUtils.isEmpty(pageKey) && task != null) {
         if (delayMillis == 0L) {
            this.submitToExecutor(pageKey, task);
         } else {
            // The delayed task is not recorded in pendingFutures until the Timer fires, so
            // cancelTasks called during the delay does not reach it.
            TimerTask timerTask = new TimerTask() {
               @Override
               public void run() {
                  ScrollViewTracker.this.submitToExecutor(pageKey, task);
               }
            };
            this.timer.schedule(timerTask, delayMillis);
         }
         ret = true;

         return ret;
      } else {
         return false;
      }
   }

   /**
    * Submits to the shared executor and records a weak reference to the future under the page key.
    */
   private boolean submitToExecutor(String pageKey, Runnable task) {
      boolean ret = false;
      Future future = executor.submit(task);
      if (future != null) {
         ret = true;
         // The lock makes creating a page's list and adding to it one step, and keeps cancelTasks
         // from iterating a LinkedList while another thread extends it.
         synchronized (this.pendingFutures) {
            List<WeakReference<Future>> futures = this.pendingFutures.get(pageKey);
            if (futures == null) {
               futures = new LinkedList<>();
               this.pendingFutures.put(pageKey, futures);
            }

            futures.add(new WeakReference<>(future));
         }
      }

      return ret;
   }

   /**
    * Key of a view within a page. Example: page "p" and a view whose hashCode is 42 give "p#42";
    * two views with equal hash codes on one page share one key.
    */
   private String buildViewKey(String pageKey, View view) {
      return pageKey + "#" + view.hashCode();
   }

   /**
    * Immediate submission used by the report paths; empty keys and null tasks are dropped here and
    * again in dispatchTask.
    */
   void submitTaskIfValid(String pageKey, Runnable task) {
      if (!TextUtils.isEmpty(pageKey)) {
         if (task != null) {
            this.scheduleTask(pageKey, task, 0L);
         }
      }
   }

   /**
    * Cancels, with interruption, every still-referenced future of the page that is not already
    * cancelled, then drops the page's list; futures already collected are skipped.
    */
   void cancelTasks(String pageKey) {
      if (!TextUtils.isEmpty(pageKey)) {
         synchronized (this.pendingFutures) {
            List<WeakReference<Future>> futures = this.pendingFutures.get(pageKey);
            if (futures != null && !futures.isEmpty()) {
               for (WeakReference<Future> reference : futures) {
                  if (reference != null) {
                     Future future = reference.get();
                     if (future != null && !future.isCancelled()) {
                        future.cancel(true);
                     }
                  }
               }

               futures.clear();
            }

            this.pendingFutures.remove(pageKey);
         }
      }
   }

   Map<String, ScrollViewTracker.ScrollViewInfo> getScrollViewInfos(String pageKey) {
      return TextUtils.isEmpty(pageKey) ? null : this.scrollViewInfos.get(pageKey);
   }

   /**
    * Returns null for an empty key, a null view, an unregistered page (after logging an error) or
    * a view not registered on the page.
    */
   ScrollViewTracker.ScrollViewInfo findScrollViewInfo(String pageKey, View view) {
      if (!TextUtils.isEmpty(pageKey) && view != null) {
         String key = this.buildViewKey(pageKey, view);
         Map<String, ScrollViewTracker.ScrollViewInfo> infos = this.scrollViewInfos.get(pageKey);
         if (infos == null) {
            TraceLog.error("", "ScrollViewInfo has not register, pageKey : " + pageKey);
            return null;
         } else if (infos != null) {
            return infos.get(key);
         }
      }

      return null;
   }

   /**
    * Adds the record under its page and view key, creating the page map on first use. A record
    * with an empty page key or a null view is ignored, and an existing record for the same key is
    * replaced without being released.
    */
   void registerScrollView(ScrollViewTracker.ScrollViewInfo scrollViewInfo) {
      if (scrollViewInfo != null) {
         if (!TextUtils.isEmpty(scrollViewInfo.pageKey)) {
            if (scrollViewInfo.view == null) {
               return;
            }
         } else {
            return;
         }

         String key = this.buildViewKey(scrollViewInfo.pageKey, scrollViewInfo.view);
         Map<String, ScrollViewTracker.ScrollViewInfo> infos = this.scrollViewInfos.get(scrollViewInfo.pageKey);
         if (infos == null) {
            infos = new ConcurrentHashMap<>();
            this.scrollViewInfos.put(scrollViewInfo.pageKey, infos);
         }

         infos.put(key, scrollViewInfo);
      }
   }

   /**
    * True for any page that still has a map, even an empty one.
    */
   boolean hasPage(String pageKey) {
      return TextUtils.isEmpty(pageKey) ? false : this.scrollViewInfos.containsKey(pageKey);
   }

   /**
    * Releases every record of the page and removes the page; a page whose map is already empty
    * keeps that empty map, so hasPage still reports it.
    */
   void releasePage(String pageKey) {
      if (!TextUtils.isEmpty(pageKey)) {
         Map<String, ScrollViewTracker.ScrollViewInfo> scrollViewInfoMap = this.scrollViewInfos.get(pageKey);
         if (scrollViewInfoMap != null && !scrollViewInfoMap.isEmpty()) {
            for (Entry<String, ScrollViewTracker.ScrollViewInfo> item : scrollViewInfoMap.entrySet()) {
               ScrollViewTracker.ScrollViewInfo info = item.getValue();
               if (info != null) {
                  info.release();
               }
            }

            scrollViewInfoMap.clear();
            this.scrollViewInfos.remove(pageKey);
         }
      }
   }

   /**
    * Stops draw listeners but keeps the records, so startListening can attach a new listener
    * later.
    */
   void pausePage(String pageKey) {
      if (!TextUtils.isEmpty(pageKey)) {
         Map<String, ScrollViewTracker.ScrollViewInfo> scrollViewInfoMap = this.scrollViewInfos.get(pageKey);
         if (scrollViewInfoMap != null && !scrollViewInfoMap.isEmpty()) {
            for (Entry<String, ScrollViewTracker.ScrollViewInfo> item : scrollViewInfoMap.entrySet()) {
               ScrollViewTracker.ScrollViewInfo info = item.getValue();
               if (info != null) {
                  info.stopDrawListener();
               }
            }
         }
      }
   }

   /**
    * Releases and removes one view's record; the page's other views stay registered.
    */
   void unregisterScrollView(String pageKey, View view) {
      if (!TextUtils.isEmpty(pageKey)) {
         if (view != null) {
            Map<String, ScrollViewTracker.ScrollViewInfo> infos = this.scrollViewInfos.get(pageKey);
            if (infos != null && !infos.isEmpty()) {
               String key = this.buildViewKey(pageKey, view);
               ScrollViewTracker.ScrollViewInfo info = infos.get(key);
               if (info != null) {
                  info.release();
                  infos.remove(key);
               }
            }
         }
      }
   }

   /**
    * Pending tasks are cancelled before the records are released, and the page's trigger state is
    * reset in between.
    */
   void clearPage(String pageKey) {
      if (!TextUtils.isEmpty(pageKey)) {
         this.cancelTasks(pageKey);
         TraceTriggerHandler.resetPage(pageKey);
         this.releasePage(pageKey);
      }
   }

   /**
    * Attaches the draw listener only when the record has a view, a TraceApi config exists with
    * uploading switched on, and the record's listening flag is true.
    */
   static void startListening(ScrollViewTracker.ScrollViewInfo scrollInfo, final String source) {
      if (scrollInfo != null) {
         if (scrollInfo.view != null) {
            if (TraceApi.getInstance().getConfig() != null) {
               if (TraceApi.getInstance().getConfig().getShouldUpload()) {
                  if (scrollInfo.listening) {
                     scrollInfo.startDrawListener(source);
                  }
               }
            }
         }
      }
   }

   /**
    * Walks from the target's class up through its superclasses and returns the first declared
    * mOnPullEventListener field, made accessible, or null when no class declares it.
    */
   private static Field findPullListenerField(Object target) {
      Field field = null;

      for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
         try {
            field = clazz.getDeclaredField("mOnPullEventListener");
            field.setAccessible(true);
         } catch (Exception e) {
            if (field != null) {
               break;
            }
         } finally {
            if (field != null) {
               break;
            }
         }
      }

      return field;
   }

   // Replaces the pull-to-refresh listener with a proxy that also re-triggers tracing.
   static void wrapPullToRefresh(View view, ScrollViewTracker.ScrollViewInfo scrollInfo) {
      if (view != null) {
         if (!view.getClass().getName().contains("com.handmark.pulltorefresh.library.PullToRefresh")) {
            return;
         }

         // Expects the layout view inside a FrameLayout inside the widget: the given view's parent
         // must be a FrameLayout, and that frame's parent is the widget holding the listener
         // field.
         View frame = (View)view.getParent();
         if (!(frame instanceof FrameLayout)) {
            return;
         }

         View rawView = (View)frame.getParent();
         if (rawView == null) {
            return;
         }

         Field field = findPullListenerField(rawView);
         if (field == null) {
            return;
         }

         try {
            Class<?> listenerClazz = field.getType();
            Object originListener = field.get(rawView);
            ScrollViewTracker.PullEventHandler pullEventHandler = new ScrollViewTracker.PullEventHandler(originListener, scrollInfo);
            // The proxy implements only the field's declared type, which Proxy requires to be an
            // interface; any failure is logged, and the original listener stays in place.
            Object proxyListener = Proxy.newProxyInstance(
               rawView.getClass().getClassLoader(), new Class[]{listenerClazz}, pullEventHandler
            );
            field.set(rawView, proxyListener);
         } catch (IllegalAccessException e) {
            ViewTraceUtils.logError(e);
         } catch (Exception e) {
            ViewTraceUtils.logError(e);
         }
      }
   }

   /**
    * Same upward walk as findPullListenerField, but it logs each class that lacks the field before
    * moving on to its superclass.
    */
   private static Field findFieldByName(Object target, String fieldName) {
      Field field = null;

      for (Class<?> clazz = target.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
         try {
            field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
         } catch (NoSuchFieldException e) {
            ViewTraceUtils.logError(e);
         } finally {
            if (field != null) {
               break;
            }
         }
      }

      return field;
   }

   /**
    * True only for a pull-to-refresh view in the same view, FrameLayout, widget layout, whose
    * widget has mState reading RESET and mCurrentMode reading PULL_FROM_START.
    */
   private static boolean isPullToRefreshReset(View view) {
      if (view != null) {
         if (view.getClass().getName().contains("com.handmark.pulltorefresh.library.PullToRefresh")) {
            View frame = (View)view.getParent();
            if (frame instanceof FrameLayout) {
               View rawView = (View)frame.getParent();
               if (rawView != null) {
                  if (hasFieldValue(rawView, "mState", "RESET") && hasFieldValue(rawView, "mCurrentMode", "PULL_FROM_START")) {
                     return true;
                  }
               }
            }
         }
      }

      return false;
   }

   /**
    * Compares the field value's toString with targetValue, so an enum constant matches by its
    * name; a missing field, a null value or an access failure gives false.
    */
   private static boolean hasFieldValue(View view, String fieldName, String targetValue) {
      Field field = findFieldByName(view, fieldName);
      if (field != null) {
         try {
            Object value = field.get(view);
            if (value != null) {
               return TextUtils.equals(value.toString(), targetValue);
            }
         } catch (IllegalAccessException e) {
            ViewTraceUtils.logError(e);
         }
      }

      return false;
   }

   /**
    * Invocation handler behind the proxy listener: it reacts to pull events, then forwards the
    * call to the original listener.
    */
   private static class PullEventHandler implements InvocationHandler {
      private Object target;
      private ScrollViewTracker.ScrollViewInfo scrollInfo;

      private PullEventHandler(Object target, ScrollViewTracker.ScrollViewInfo scrollInfo) {
         this.scrollInfo = scrollInfo;
         this.target = target;
      }

      @Override
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
         // The test matches any method whose name is contained in onPullEvent, including
         // onPullEvent itself.
         if ("onPullEvent".contains(method.getName())) {
            if (args != null) {
               if (this.scrollInfo.view != null) {
                  // Acts only when the widget is back in its reset state with a pull from the
                  // start: listening restarts with source 3, the page's triggers are reset and an
                  // exposure is recorded.
                  if (ScrollViewTracker.isPullToRefreshReset(this.scrollInfo.view)) {
                     ScrollViewTracker.startListening(this.scrollInfo, "3");
                     TraceTriggerHandler.resetPage(this.scrollInfo.pageKey);
                     ManualExposureHelper.recordExposure(this.scrollInfo.pageKey, this.scrollInfo.view);
                  }
               }
            }
         }

         // Every call, matched or not, is forwarded to the original listener; with no original
         // listener the proxy returns null.
         return this.target != null ? method.invoke(this.target, args) : null;
      }
   }

   private static class ScrollTrackerHolder {
      public static ScrollViewTracker instance = new ScrollViewTracker();
   }

   /**
    * Per-view record shared by the tracker, its draw listener and the tasks the listener submits.
    */
   static class ScrollViewInfo {
      String extra;
      boolean listening = false;
      /**
       * Millisecond time of the last accepted scroll, debounce or throttle; 0 means none yet,
       * which lets the first check pass.
       */
      long lastTime;
      ViewTreeObserver observer;
      String pageKey;
      String pageName;
      int pendingCount;
      OnDrawListener drawListener;
      /**
       * Set by postReport so that an unforced report is posted at most once per record.
       */
      boolean reported = false;
      String traceId;
      View view;

      public ScrollViewInfo(View view, String pageKey, String pageName, String traceId, String extra) {
         this.view = view;
         this.pageKey = pageKey;
         this.pageName = pageName;
         this.traceId = traceId;
         this.extra = extra;
      }

      /**
       * Copies page key, page name and extra from an existing record for another view; timing,
       * flags and listener state start fresh.
       */
      public ScrollViewInfo(ScrollViewTracker.ScrollViewInfo infoSource, View view, String traceId) {
         this.view = view;
         this.pageKey = infoSource.pageKey;
         this.pageName = infoSource.pageName;
         this.traceId = traceId;
         this.extra = infoSource.extra;
      }

      /**
       * Passes when no time is recorded or at least 500 ms have passed, and then stores now.
       * Example: lastTime 1000 and a call at 1300 fails and keeps 1000; a call at 1500 passes and
       * stores 1500.
       */
      public boolean checkDebounce() {
         long now = System.currentTimeMillis();
         if (this.lastTime > 0L && now - this.lastTime < ScrollViewTracker.SCROLL_INTERVAL_MS) {
            return false;
         } else {
            this.lastTime = now;
            return true;
         }
      }

      void release() {
         this.stopDrawListener();
         this.observer = null;
         this.view = null;
      }

      /**
       * Like checkDebounce, but the interval is the config's getMaxQueueSize taken as
       * milliseconds, or 500 without a config, raised to at least 400. Example: 100 becomes 400,
       * while 1000 stays 1000.
       */
      public boolean checkThrottle() {
         long now = System.currentTimeMillis();
         long interval = TraceApi.getInstance().getConfig() == null
            ? ScrollViewTracker.SCROLL_INTERVAL_MS
            : TraceApi.getInstance().getConfig().getMaxQueueSize();
         interval = interval < ScrollViewTracker.MIN_REFRESH_INTERVAL_MS ? ScrollViewTracker.MIN_REFRESH_INTERVAL_MS : interval;
         if (this.lastTime > 0L && now - this.lastTime < interval) {
            return false;
         } else {
            this.lastTime = now;
            return true;
         }
      }

      void triggerReport() {
         this.postReport(false);
      }

      /**
       * Posts a trace of the view with source 1. It skips the post when a config exists and
       * reports it is not sampled, or when a report was already posted and force is false.
       */
      void postReport(boolean force) {
         if (TraceApi.getInstance().getConfig() != null && !TraceApi.getInstance().getConfig().getSampled()) {
            return;
         }

         if (!force && this.reported) {
            return;
         }

         this.reported = true;
         // The view must be a ViewGroup here or the cast fails; the weak reference keeps a queued
         // task from holding the view.
         final WeakReference<ViewGroup> viewReference = new WeakReference<>((ViewGroup)this.view);
         ScrollViewTracker.getInstance().submitTaskIfValid(this.pageKey, new Runnable() {
            @Override
            public void run() {
               ViewTraceDispatcher.traceViewGroup(ScrollViewInfo.this, viewReference, "1");
            }
         });
      }

      /**
       * Builds and attaches the draw listener once; while drawListener is set, later calls change
       * nothing, so every draw reports the source of the first call.
       */
      void startDrawListener(final String source) {
         if (this.view != null) {
            if (this.drawListener == null) {
               this.drawListener = new OnDrawListener() {
                  @Override
                  public void onDraw() {
                     // The throttle comes first, so a stream of frames yields at most one trace
                     // task per interval; the view is checked again because release may have
                     // cleared it.
                     if (ScrollViewInfo.this.checkThrottle()) {
                        if (ScrollViewInfo.this.view != null) {
                           final WeakReference<ViewGroup> viewWeakReference = new WeakReference<>((ViewGroup)ScrollViewInfo.this.view);
                           ScrollViewTracker.getInstance()
                              .submitTaskIfValid(
                                 ScrollViewInfo.this.pageKey,
                                 new Runnable() {
                                    @Override
                                    public void run() {
                                       ViewTraceDispatcher.traceViewGroup(ScrollViewInfo.this, viewWeakReference, source);
                                    }
                                 }
                              );
                        }
                     }
                  }
               };
               // The observer is kept so stopDrawListener can remove the listener from the same
               // observer; a dead observer is not registered with.
               this.observer = this.view.getViewTreeObserver();
               if (this.observer.isAlive()) {
                  this.observer.addOnDrawListener(this.drawListener);
               }
            }
         }
      }

      /**
       * Removes the draw listener only when the listening flag is true, a listener exists and the
       * view is still set, then clears drawListener so startDrawListener can build a new one.
       */
      void stopDrawListener() {
         if (this.listening) {
            if (this.drawListener != null) {
               if (this.view != null) {
                  // Synchronized on the record so two callers do not swap the observer or clear
                  // the listener at the same time.
                  synchronized (this) {
                     if (this.observer != null) {
                        // the stored observer may have died; fetch the view's current one
                        if (!this.observer.isAlive()) {
                           this.observer = this.view.getViewTreeObserver();
                        }

                        if (this.observer.isAlive()) {
                           this.observer.removeOnDrawListener(this.drawListener);
                        }
                     }

                     this.drawListener = null;
                  }
               }
            }
         }
      }
   }
}
