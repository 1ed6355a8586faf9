/*
 * Decides when views tagged with a TraceApi.EventBuilder are fully visible and dispatches each as
 * an exposure event carrying an explore type. Callers report visibility through handleVisibility,
 * onViewShown and scheduleScrollCheck, keyed by ViewTraceUtils.describeObject of an exposure
 * object. Each one runs or posts checkExposure, which walks the container's visible subtree and
 * hands every view to the ExposureState stored for that key. Shared static maps hold that state
 * and two dedupe caches, so whether an item is sent as first, repeat or not at all depends on the
 * order of earlier checks.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.source.TraceSourceManager;
import com.ximalaya.ting.android.xmtrace.util.TraceLog;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;
import com.ximalaya.ting.android.xmutil.app.AppHelper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class ManualExposureHelper {

    /**
     * 首次出现类型
     */
    static final String TYPE_FIRST_SHOW = "3";

    /**
     * 重复出现的类型
     */
    static final String TYPE_REPEAT_SHOW = "4";

    /**
     * 页面重新显示时的类型
     */
    static final String TYPE_SCROLL_SHOW = "6";

    /**
     * 通过intent跳转后页面重新显示
     */
    static final String TYPE_INTENT_SHOW = "7";

    /**
     * 作为空字符串的类型
     */
    static final String EMPTY_TYPE = "";

    /**
     * 曝光检测的延迟时间
     */
    private static final long EXPOSURE_DELAY_MS = 500L;

    /**
     * These two props keys are stripped by ExposureKey, so the same item at another position or
     * with another explore type dedupes as already exposed.
     */
    private static final String KEY_EXPLORE_TYPE = "exploreType";

    private static final String KEY_POSITION = "position";
    /**
     * 是否首次启动
     */
    private static boolean firstLaunch = true;

    /**
     * 是否通过Intent显示
     */
    private static boolean intentLaunched = false;

    /**
     * view的canonical name 和类型的对应
     */
    private static Map<String, ExposureState> exposureStates = new ConcurrentHashMap<String, ExposureState>();

    /**
     * A shared Gson serves both debug logging and serializing an ExposureKey into the string
     * stored in the dedupe caches.
     */
    private static Gson gson = new GsonBuilder().create();

    /**
     * Per key, the serialized ExposureKeys already sent as first showings; only
     * scheduleExposureCheck clears an entry.
     */
    private static Map<String, Map<String, Boolean>> manualExposed = new ConcurrentHashMap<String, Map<String, Boolean>>();

    /**
     * Per key, the ExposureKeys seen since the last reset; scheduleExposureCheck and every
     * non-scrolling checkExposure clear it, which lets a scroll pass send an item that is already
     * in manualExposed as a repeat.
     */
    private static Map<String, Map<String, Boolean>> autoExposed = new ConcurrentHashMap<String, Map<String, Boolean>>();

    /**
     * A cached reflective handle to AbsListView's mLastScrollState, looked up on first use by
     * isScrollIdle.
     */
    private static Field lastScrollStateField = null;

    /**
     * Later checks for this key return false and onViewShown ignores it; the two dedupe caches
     * keep their entries.
     */
    public static void clearExposure(@NonNull String canonicalName) {
        exposureStates.remove(canonicalName);
    }

    /**
     * Only sets a flag. The next onViewShown for a registered key consumes it and uses type 7
     * instead of 6.
     */
    public static void onNewIntent(Intent intent) {
        intentLaunched = true;
    }

    private static boolean isTraceEnabled() {
        return TraceApi.getInstance().getConfig() != null && TraceApi.getInstance().getConfig().isExposureEnabled();
    }

    /**
     * 记录曝光信息
     *
     * @param key  曝光对象对应的key
     * @param view 曝光的视图
     */
    public static void recordExposure(String key, View view) {
        if (TextUtils.isEmpty(key) || view == null) {
            return;
        }
        TraceSourceManager.clearViewTraces(key, view);
    }


    /**
     * Re-arms a key for a fresh round. State "0" makes scroll passes send only first showings, and
     * the wiped caches make every visible item count as new. The check then runs after twice the
     * base delay (2 × 500 = 1000 ms) so the view can finish drawing. The cast holds for the only
     * caller, which passes a ViewGroup.
     */
    private static void scheduleExposureCheck(final String key, View view) {
        exposureStates.put(key, new ExposureState("0", !firstLaunch));
        manualExposed.remove(key);
        autoExposed.remove(key);

        final ViewGroup group = (ViewGroup) view;
        AppHelper.postUiDelayed(new Runnable() {
            @Override
            public void run() {
                checkExposure(key, group, true);
            }
        }, EXPOSURE_DELAY_MS * 2);
    }



    /**
     * <p>1.首次显示时，找出所有埋点event并订阅view的preDraw事件
     * <p>2.之后再次显示时，重置曝光记录并延迟进行曝光检测
     *
     * @param lastUserVisible 为true时重新进行曝光检测
     */
    public static void handleVisibility(@NonNull final Object exposure, @NonNull final ViewGroup group, final boolean lastUserVisible) {
        if (!isTraceEnabled()) return;
        final String canonicalName = ViewTraceUtils.describeObject(exposure);
        // firstLaunch is process-wide, so only the first handleVisibility call takes this branch,
        // whichever object it is for. That call runs a non-scrolling check at once, sending each
        // fully visible tagged view with type "0". Every later call acts only when lastUserVisible
        // is true.
        if (firstLaunch) {
            exposureStates.put(canonicalName, new ExposureState("0", !firstLaunch));
            watchPreDraw(canonicalName, group);
            firstLaunch = false;
        } else if (lastUserVisible) {
            // 等视图绘制完毕后计算曝光
            scheduleExposureCheck(canonicalName, group);
        }
    }

    /**
     * If the immediate check sent nothing (group hidden, or no fully visible tagged view yet), a
     * one-shot pre-draw listener repeats it and removes itself. Returning false from onPreDraw
     * cancels that drawing pass.
     */
    private static void watchPreDraw(final String key, final ViewGroup group) {
        if (!checkExposure(key, group, false)) {
            group.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    checkExposure(key, group, false);
                    group.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }
    }

    /**
     * 容器重新显示时，延迟计算曝光
     */
    public static void onViewShown(@NonNull final Object exposure, final ViewGroup group) {
        if (!isTraceEnabled())
            return;
        String canonicalName;
        if (group == null) {
            return;
        }
        canonicalName = ViewTraceUtils.describeObject(exposure);
        // Only keys registered by handleVisibility and not cleared are handled. The state becomes
        // type 7 after onNewIntent and 6 otherwise, and the flag is reset so it covers only one
        // showing.
        if (exposureStates.containsKey(canonicalName)) {
            final String key = canonicalName;

            if (intentLaunched) {
                exposureStates.put(canonicalName, new ExposureState(TYPE_INTENT_SHOW));
            } else {
                exposureStates.put(canonicalName, new ExposureState(TYPE_SCROLL_SHOW));
            }
            intentLaunched = false;
            // After 500 ms, a non-scrolling check sends every fully visible tagged view with that
            // type whether or not it was seen before.
            AppHelper.postUiDelayed(new Runnable() {
                @Override
                public void run() {
                    checkExposure(key, group, false);
                }
            }, EXPOSURE_DELAY_MS);
        }
    }

    /**
     * Each call posts its own check 500 ms later. A run is dropped if the first list found in the
     * group is still scrolling when the delay ends.
     */
    public static void scheduleScrollCheck(@NonNull final Object exposure, @NonNull final ViewGroup group) {
        if (!isTraceEnabled()) return;
        final String key = ViewTraceUtils.describeObject(exposure);
        AppHelper.postUiDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isGroupScrollIdle(group)) {
                    return;
                }
                checkExposure(key, group, true);
            }
        }, EXPOSURE_DELAY_MS);
    }

    /**
     * A breadth-first walk over the group's descendants that descends only into visible views. An
     * exception from one view is logged and the walk goes on. The result is true if any
     * processView call returned true, which on a scroll pass means any fully visible tagged view
     * with a buildable event, even if nothing was sent.
     */
    private static boolean checkExposure(@NonNull String canonicalName, @NonNull ViewGroup group, boolean scrolling) {
        if (group.getVisibility() != View.VISIBLE) {
            return false;
        }
        ExposureState state = exposureStates.get(canonicalName);
        if (state == null) {
            return false;
        }
        boolean exposureUpload = false;
        Queue<View> viewQueue = new LinkedList<View>();
        ViewTraceUtils.enqueueChildren(viewQueue, group);
        // Resetting autoExposed lets this pass refill it from what is visible now. Items seen
        // before but absent now are then sent as type 4 when a later scroll pass finds them.
        if (!scrolling) {
            autoExposed.remove(canonicalName);
        }
        for (View v = viewQueue.poll(); v != null; v = viewQueue.poll()) {
            try {
                if (state.processView(canonicalName, v, scrolling)) {
                    exposureUpload = true;
                }
            } catch (Exception e) {
                ViewTraceUtils.logError(e);
            }
            if (v.getVisibility() == View.VISIBLE) {
                ViewTraceUtils.enqueueChildren(viewQueue, v);
            }
        }
        return exposureUpload;
    }

    private static boolean isScrollIdle(AbsListView listView) {
        try {
            if (lastScrollStateField == null) {
                // The private field is read by reflection, and the Field is cached after the first
                // lookup.
                Field field = AbsListView.class.getDeclaredField("mLastScrollState");
                field.setAccessible(true);
                lastScrollStateField = field;
            }
            Object lastScrollState = lastScrollStateField.get(listView);
            if (lastScrollState instanceof Integer) {
                return AbsListView.OnScrollListener.SCROLL_STATE_IDLE == (int) lastScrollState;
            }
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
        // 出现异常或取不到状态时按未停止滚动处理，免得重复上传数据
        return false;
    }

    /**
     * Returns the group itself if it is a list, else the first AbsListView or RecyclerView met in
     * a breadth-first walk of visible descendants, or null if there is none.
     */
    private static View findScrollableView(@NonNull ViewGroup group) {
        if (group instanceof AbsListView) {
            return group;
        }
        if (group instanceof RecyclerView) {
            return group;
        }
        Queue<View> views = new LinkedList<View>();
        ViewTraceUtils.enqueueChildren(views, group);
        for (View v = views.poll(); v != null; v = views.poll()) {
            if (v instanceof AbsListView) {
                return v;
            }
            if (v instanceof RecyclerView) {
                return v;
            }
            if (v.getVisibility() == View.VISIBLE) {
                ViewTraceUtils.enqueueChildren(views, v);
            }
        }
        return null;
    }

    /**
     * A group with no list counts as idle, so its check runs. For a RecyclerView, any state other
     * than SCROLL_STATE_IDLE, such as dragging or settling, blocks the check.
     */
    private static boolean isGroupScrollIdle(@NonNull ViewGroup group) {
        View scrollView = findScrollableView(group);
        if (scrollView instanceof AbsListView) {
            if (!isScrollIdle((AbsListView) scrollView)) {
                return false;
            }
        } else if (scrollView instanceof RecyclerView) {
            if (((RecyclerView) scrollView).getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                return false;
            }
        }
        return true;
    }

    /**
     * processView considers only views carrying this tag, so an untagged view is never sent.
     */
    public static void setExposureProperties(@NonNull View view, @NonNull TraceApi.EventBuilder event) {
        view.setTag(R.id.key_for_view_ubt_properties, event);
    }

    private static TraceApi.EventBuilder getExposureProperties(@NonNull View view) {
        Object result = view.getTag(R.id.key_for_view_ubt_properties);
        return result instanceof TraceApi.EventBuilder ? (TraceApi.EventBuilder) result : null;
    }

    public static boolean isVisibleOnScreen(@NonNull View view) {
        return view.getVisibility() == View.VISIBLE && isFullyVisible(view);
    }

    /**
     * 判断子视图是否完全可见
     */
    public static boolean isFullyVisible(@NonNull View view) {
        // getLocalVisibleRect gives the visible part in the view's own coordinates, and top 0 with
        // full height means no vertical clipping. For example, a 200px row with its top 50px
        // scrolled off gives top 50 and height 150, so it fails. Horizontal clipping is not
        // compared.
        Rect rect = new Rect();
        boolean result = view.getLocalVisibleRect(rect);
        return rect.top == 0 && result && rect.height() > 0 && rect.height() == view.getHeight();
    }

    /**
     * Returns null for null input or when Gson throws; tryMarkExposed then treats the key as not
     * new.
     */
    public static String toJson(Object obj) {
        if (obj == null) return null;
        try {
            return gson.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The JSON is built only when the config enables logging; the event always goes back to its
     * own builder to dispatch.
     */
    private static void dispatchEvent(TraceApi.EventBuilder event, UploadEvent uploadEvent) {
        if (TraceApi.getInstance().getConfig() != null && TraceApi.getInstance().getConfig().isLogEnabled()) {

            TraceLog.debug("ManualExposureHelper", "ManualExposureHelper json : " + toJson(uploadEvent));
        }
        event.dispatch(uploadEvent);
    }

    /**
     * Creates the key's inner map on first use. Returns true only the first time a serialized
     * ExposureKey is seen for this key, and false for a repeat or a null or empty serialization.
     */
    private static boolean tryMarkExposed(@NonNull Map<String, Map<String, Boolean>> cache, @NonNull String canonicalName, @NonNull UploadEvent uploadEvent) {
        Map<String, Boolean> group = cache.get(canonicalName);
        if (group == null) {
            group = new ConcurrentHashMap<String, Boolean>();
            cache.put(canonicalName, group);
        }
        String key = ExposureKey.fromEvent(uploadEvent).toKey();
        if (!TextUtils.isEmpty(key) && !group.containsKey(key)) {
            group.put(key, true);
            return true;
        }
        return false;
    }

    /**
     * The dedupe identity of an exposure is the event's fields with exploreType and position
     * removed from props. props is copied before removal, so the event's own map is left
     * untouched.
     */
    static class ExposureKey {
        public boolean isManual;
        public String key;
        public int metaId;
        public int mt;
        public String serviceId;
        public Map<String, String> props;

        static ExposureKey fromEvent(UploadEvent event) {
            ExposureKey key = new ExposureKey();
            key.isManual = event.isManual;
            key.key = event.key;
            key.metaId = event.metaId;
            key.mt = event.mt;
            key.serviceId = event.serviceId;
            if (event.props != null) {
                key.props = new HashMap<String, String>(event.props);
                key.props.remove(KEY_EXPLORE_TYPE);
                key.props.remove(KEY_POSITION);
            }
            return key;
        }

        String toKey() {
            return ManualExposureHelper.toJson(this);
        }
    }

    /**
     * Holds the explore type for one key's next checks. handleVisibility, scheduleExposureCheck
     * and onViewShown replace it with a new instance rather than changing it.
     */
    private static class ExposureState {
        boolean exposedOnce;
        String exploreType = EMPTY_TYPE;

        ExposureState(@NonNull String type) {
            this.exploreType = type;
        }

        ExposureState(@NonNull String type, boolean exposedOnce) {
            this.exploreType = type;
            this.exposedOnce = exposedOnce;
        }

        boolean processView(@NonNull String canonicalName, @NonNull View view, boolean scrolling) throws Exception {
            if (!isVisibleOnScreen(view)) {
                return false;
            }
            TraceApi.EventBuilder event = getExposureProperties(view);
            if (event == null) {
                return false;
            }
            UploadEvent uploadEvent = event.build();
            if (uploadEvent == null) {
                return false;
            }
            // A non-scrolling pass sends every qualifying view with the state's type, whatever the
            // caches hold. It then marks the view in both caches so later scroll passes skip it.
            if (!scrolling) {
                // 曝光由代码里面通过tryMarkExposed记录
                uploadEvent.setExploreType(exploreType);
                dispatchEvent(event, uploadEvent);
                tryMarkExposed(manualExposed, canonicalName, uploadEvent);
                tryMarkExposed(autoExposed, canonicalName, uploadEvent);
                return true;
            } else {
                // Scroll passes consult the caches. Under type 6, an item never sent goes out as 3
                // and is marked in both caches. An item in manualExposed but not in autoExposed
                // goes out as 4, and an item in both is not sent.
                switch (exploreType) {
                    case "0":
                        // 仅处理首次曝光记录
                        if (tryMarkExposed(manualExposed, canonicalName, uploadEvent)) {
                            uploadEvent.setExploreType(TYPE_FIRST_SHOW);
                            dispatchEvent(event, uploadEvent);
                        }
                        break;
                    case TYPE_SCROLL_SHOW:
                    case TYPE_INTENT_SHOW:
                        // 优先判断首次曝光
                        if (tryMarkExposed(manualExposed, canonicalName, uploadEvent)) {
                            uploadEvent.setExploreType(TYPE_FIRST_SHOW);
                            tryMarkExposed(autoExposed, canonicalName, uploadEvent);
                            dispatchEvent(event, uploadEvent);
                        } else if (tryMarkExposed(autoExposed, canonicalName, uploadEvent)) {
                            uploadEvent.setExploreType(TYPE_REPEAT_SHOW);
                            dispatchEvent(event, uploadEvent);
                        }
                        break;
                    // Any other state type sends nothing on a scroll pass.
                    default:
                        break;
                }
                // Reports true for every fully visible tagged view with a buildable event, even
                // when nothing was dispatched.
                return true;
            }
        }
    }

}
