/*
 * Attaches trace data to Android views as tags under fixed resource ids and reads it back.
 * Page-level items go on a page root, either a fragment's view or an activity window's decor root
 * view. These are the status map, data callback, page bundle and lock-screen flag. Module items go
 * on any view: bound data with its module type, same-view markers, ids and log tags. Each bind
 * replaces what was stored under its key. Getters return null or false when a tag is missing or of
 * the wrong type.
 */
package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.model.ViewResourceModel;
import com.ximalaya.ting.android.xmtrace.model.WrapModuleData;
import com.ximalaya.ting.android.xmtrace.util.ViewTraceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * View tag for auto trace.
 */
public class AutoTraceHelper {
    public static final String PAGE_KEY = "pageKey";

    /**
     * The shown flag is stored as the text 1 or 0 because the status map holds only strings.
     */
    private static final String KEY_IS_SHOWN = "isShown";
    private static final String VALUE_TRUE = "1";
    private static final String VALUE_FALSE = "0";

    /**
     * Works out the page key with ViewTraceUtils.describeObject and stores it with the shown flag
     * on the fragment's view. The key is returned even when the view is null and nothing was
     * stored.
     */
    static String bindFragmentStatus(Fragment fragment, boolean isShown) {
        String pageKey = ViewTraceUtils.describeObject(fragment);

        setViewStatus(fragment.getView(), pageKey, isShown);

        return pageKey;
    }

    /**
     * Updates an existing map in place. A call with an empty pageKey keeps the earlier page key
     * and only changes the shown flag.
     */
    static void setViewStatus(View view, String pageKey, boolean isShown) {
        if (view == null) {
            return;
        }

        Map<String, String> statusMap = getViewStatus(view);
        if (statusMap == null) {
            statusMap = new HashMap<>();
        }

        if (!TextUtils.isEmpty(pageKey)) {
            statusMap.put(PAGE_KEY, pageKey);
        }

        statusMap.put(KEY_IS_SHOWN, isShown ? VALUE_TRUE : VALUE_FALSE);
        view.setTag(R.id.trace_id_key_for_fragment_status, statusMap);
    }

    public static Map<String, String> getViewStatus(View view) {
        if (view == null) {
            return null;
        }

        // The cast is unchecked: any Map under this key is returned as a string-to-string map.
        Object statusObj = view.getTag(R.id.trace_id_key_for_fragment_status);
        if (statusObj != null && statusObj instanceof Map) {
            return (Map<String, String>) statusObj;
        }

        return null;
    }

    /**
     * True only when the stored flag is exactly 1; no map or no flag means false.
     */
    static boolean isViewShown(View view) {
        Map<String, String> statusMap = getViewStatus(view);

        if (statusMap == null) {
            return false;
        }

        String isShownStr = statusMap.get(KEY_IS_SHOWN);
        if (TextUtils.equals(VALUE_TRUE, isShownStr)) {
            return true;
        } else {
            return false;
        }
    }

    static boolean isPageRootView(View view) {
        if (view == null) {
            return false;
        }

        // Expects a Boolean under this key; a missing tag means false.
        Object tag = view.getTag(R.id.trace_mark_view_is_page_root_view);
        if (tag != null) {
            return (boolean) tag;
        }
        return false;
    }

    /**
     * Bind trace id to view.
     *
     * @param view must not be null
     */
    public static boolean setViewResourceModel(@NonNull View view, @NonNull ViewResourceModel traceId) {
        // Returns true in every case; the model replaces any earlier one.
        view.setTag(R.id.trace_id_key_for_page_trackid, traceId);
        return true;
    }

    public static ViewResourceModel getViewResourceModel(@NonNull View view) {
        Object obj = view.getTag(R.id.trace_id_key_for_page_trackid);
        if (obj != null && obj instanceof ViewResourceModel) {
            return (ViewResourceModel) obj;
        }

        return null;
    }

    public static String getShownPageKey(@NonNull View view) {
        Map<String, String> statusMap = getViewStatus(view);
        // A page marked hidden returns null even though its key is still stored.
        if (statusMap != null && TextUtils.equals(VALUE_TRUE, statusMap.get(KEY_IS_SHOWN))) {
            return statusMap.get(PAGE_KEY);
        }
        return null;
    }

    public static boolean setViewUbtTraceId(@NonNull View view, @NonNull String ubtTraceId) {
        view.setTag(R.id.key_for_view_ubt_traceid, ubtTraceId);
        return true;
    }

    public static String getViewUbtTraceId(@NonNull View view) {
        Object obj = view.getTag(R.id.key_for_view_ubt_traceid);
        if (obj != null && obj instanceof String) {
            return obj.toString();
        }

        return null;
    }

    public static boolean setViewMarkId(View view, String markId) {
        // Refuses a null view or an empty id and returns false, leaving any earlier mark id in
        // place.
        if (view == null || TextUtils.isEmpty(markId)) {
            return false;
        } else {
            view.setTag(R.id.trace_id_key_for_mark, markId);
            return true;
        }
    }

    public static String getViewMarkId(View view) {
        if (view == null) {
            return null;
        }

        Object obj = view.getTag(R.id.trace_id_key_for_mark);
        if (obj != null && obj instanceof String) {
            return obj.toString();
        }

        return null;
    }

    /**
     * Module type written by the two deprecated binders.
     */
    public static final String DEFAULT_MODULE_TYPE = "default";

    @Deprecated
    public static void bindTraceData(@NonNull View view, @NonNull Object data) {
        if (view == null) {
            return;
        }

        view.setTag(R.id.trace_id_key_bind_trace_data, data);
        view.setTag(R.id.trace_record_module_type, DEFAULT_MODULE_TYPE);
    }

    @Deprecated
    public static void bindTraceDataWrap(@NonNull View view, @NonNull DataWrap data) {
        if (view == null) {
            return;
        }

        view.setTag(R.id.trace_id_key_bind_trace_data, data);
        view.setTag(R.id.trace_record_module_type, DEFAULT_MODULE_TYPE);
    }

    /**
     * Data and module type are written together under separate keys, so any later bind replaces
     * both and they stay paired. A null moduleType is stored as null.
     */
    public static void bindModuleData(@NonNull View view, String moduleType, @NonNull Object data) {
        if (view == null) {
            return;
        }

        view.setTag(R.id.trace_id_key_bind_trace_data, data);
        view.setTag(R.id.trace_record_module_type, moduleType);
    }

    public static void bindModuleDataWrap(@NonNull View view, String moduleType, @NonNull DataWrap data) {
        if (view == null) {
            return;
        }

        view.setTag(R.id.trace_id_key_bind_trace_data, data);
        view.setTag(R.id.trace_record_module_type, moduleType);
    }

    /**
     * Puts the shared data1 and the per-view data2 into one WrapModuleData. The list binders below
     * call this with data1 shared and data2 taken from their list.
     */
    public static void bindModuleDataWithExtra(@NonNull View view, String moduleType,
                                               Object data1, @NonNull Object data2) {
        if (view == null) {
            return;
        }

        WrapModuleData wrapModuleData = new WrapModuleData(data1, data2);
        view.setTag(R.id.trace_id_key_bind_trace_data, wrapModuleData);
        view.setTag(R.id.trace_record_module_type, moduleType);
    }

    public static void bindModuleDataWithWrap(@NonNull View view, String moduleType,
                                              Object data1, @NonNull DataWrap data2) {
        if (view == null) {
            return;
        }

        WrapModuleData wrapModuleData = new WrapModuleData(data1, data2);
        view.setTag(R.id.trace_id_key_bind_trace_data, wrapModuleData);
        view.setTag(R.id.trace_record_module_type, moduleType);
    }

    /**
     * A null callback is stored as null and so removes an earlier one; the same holds for the
     * fragment and activity variants.
     */
    public static void bindDataCallback(@NonNull View view, DataCallback dataCallback) {
        if (view == null) {
            return;
        }

        view.setTag(R.id.trace_id_key_bind_data_callback, dataCallback);
    }

    /**
     * @param fragment  当前页面对应的 fragment 实例
     * @param callback  获取 data 的回调，在触发 该页面的收报打点时，会回调此接口来获取 data
     */
    public static void bindFragmentDataCallback(@NonNull Fragment fragment, DataCallback callback) {
        // Nothing is bound while fragment.getView() returns null, so this has to be called once
        // the fragment has a view.
        if (fragment == null) return;
        View topView = fragment.getView();
        if (topView == null) {
            return;
        }

        topView.setTag(R.id.trace_id_key_bind_page_data_callback, callback);
    }

    /**
     * @param activity  当前页面对应的 activity 实例
     * @param callback  获取 data 的回调，在触发 该页面的收报打点时，会回调此接口来获取 data
     */
    public static void bindActivityDataCallback(@NonNull Activity activity, DataCallback callback) {
        // Finishing activities are skipped.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The decor view's root view is the activity page root here and in bindActivityBundle and
        // markLockScreen, so all three write to the same view.
        final View contentView = activity.getWindow().getDecorView().getRootView();

        if (contentView == null) {
            return;
        }

        contentView.setTag(R.id.trace_id_key_bind_page_data_callback, callback);
    }

    /**
     * 此 Fragment 的 Arguments 为 页面数据，用于页面级别的事件打点
     */
    public static void bindFragmentArguments(@NonNull Fragment fragment) {
        // Null arguments make bindFragmentBundle store nothing.
        bindFragmentBundle(fragment, fragment.getArguments());
    }

    /**
     * Bundle 中的数据为页面数据，用于页面级别的事件打点
     */
    public static void bindFragmentBundle(@NonNull Fragment fragment, Bundle bundle) {
        if (bundle == null) {
            return;
        }

        View topView = fragment.getView();
        if (topView == null) {
            return;
        }

        // Bundle.clone makes a shallow copy, so later puts or removes on the caller's bundle do
        // not change the stored page data.
        topView.setTag(R.id.trace_id_key_bind_page_data_bundle, bundle.clone());
    }


    /**
     * Intent extras 为 页面数据，用于页面级别的事件打点
     */
    public static void bindActivityIntentExtras(@NonNull Activity activity) {
        // Null extras are ignored by bindActivityBundle.
        if (activity.getIntent() != null) {
            bindActivityBundle(activity, activity.getIntent().getExtras());
        }
    }

    /**
     * Bundle 中的数据为页面数据，用于页面级别的事件打点
     */
    public static void bindActivityBundle(@NonNull Activity activity, Bundle bundle) {
        if (bundle == null) {
            return;
        }

        final View contentView = activity.getWindow().getDecorView().getRootView();

        if (contentView == null) {
            return;
        }

        contentView.setTag(R.id.trace_id_key_bind_page_data_bundle, bundle.clone());
    }

    /**
     * 为 HorizontalScrollView 内 LinearLayout 的各个子 View 依次绑定列表中对应的数据
     */
    public static void bindHorizontalScrollViewData(HorizontalScrollView scrollView, List dataList,
                                                    Object data, String moduleType) {
        // Needs exactly one child and a non-empty list; a child that is not a LinearLayout is
        // skipped below.
        if (scrollView == null || scrollView.getChildCount() <= 0 || dataList == null
                || dataList.size() == 0 || scrollView.getChildCount() != 1) {
            return;
        }

        View childView = scrollView.getChildAt(0);
        if (childView instanceof LinearLayout) {
            LinearLayout layout = (LinearLayout) childView;
            int childCount = layout.getChildCount();
            // Pairs child i with item i and stops at the shorter side. For example, 4 children and
            // 3 items bind children 0 to 2 and leave child 3 unchanged.
            for (int i = 0; i < childCount && i < dataList.size(); i++) {
                bindModuleDataWithExtra(layout.getChildAt(i), moduleType, data, dataList.get(i));
            }
        }
    }

    /**
     * 为多个 View 依次绑定列表中对应的数据
     */
    public static void bindViewListData(List<View> views, List dataList, Object data, String moduleType) {
        if (views == null || views.size() == 0 || dataList == null || dataList.size() == 0) {
            return;
        }

        // Same pairing rule: binding stops at the shorter of the two lists.
        for (int i = 0; i < views.size() && i < dataList.size(); i++) {
            bindModuleDataWithExtra(views.get(i), moduleType, data, dataList.get(i));
        }
    }

    public static void onFragmentView(Fragment fragment, View fragmentView) {
    }

    public static void onActivityView(Activity activity, View contentView) {
    }

    /**
     * 多个View在同样的场景下处于同样的位置，多个View之间通常是复用关系，类似RecyclerView, ListView等
     * XmAutoTrace必须知道指定View是不是处于这种情况，才能在子View上面绑定数据，否则绑定到父View上面
     * @param parentView    父View
     * @param childView     子View
     */
    public static void markSameViews(ViewGroup parentView, View ...childView) {
        if (parentView == null || childView == null) {
            return;
        }
        // The parent is flagged once and every child passed in is flagged; an empty child list
        // flags only the parent.
        parentView.setTag(R.id.trace_id_key_has_multi_same_sub_view, true);
        for (View view : childView) {
            view.setTag(R.id.trace_id_key_is_same_view, true);
        }
    }

    public static void markMultiSameSubView(View parentView) {
        if (parentView == null) {
            return;
        }
        // Sets only the parent flag; no child is flagged.
        parentView.setTag(R.id.trace_id_key_has_multi_same_sub_view, true);
    }

    /**
     * @param activity  锁屏 Activity， 如启动密码锁屏，指纹锁屏， 亮屏无解锁页面
     */
    public static void markLockScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        View contentView = activity.getWindow().getDecorView().getRootView();
        if (contentView == null) {
            return;
        }
        // Flags the same decor root view that holds activity page data.
        contentView.setTag(R.id.trace_id_key_is_lock_screen, true);
    }

    public interface DataProvider {
        Object getData();
    }

    /**
     * Stored on views by bindDataCallback and on page roots by the fragment and activity callback
     * binders.
     */
    public interface DataCallback {
        /**
         * 获取页面数据，用于页面级别的事件打点
         *
         * @return 返回用于页面级别打点的自定义数据 customData
         */
        Object getPageData();

        /**
         * 用于获取指定模块的模块数据
         *
         * @return 数据对象
         */
        Object getData2();

        /**
         * 用于获取指定模块的类型，和第二个参数 data2 对应，同构数据区分用途
         *
         * @return 模块类型
         */
        String getModuleType();
    }

    /**
     * Pairs a list position with its item so bound data can carry its index. INVALID_INDEX is only
     * the field default, since the constructor always sets the index.
     */
    public static class DataWrap {
        public static final int INVALID_INDEX = -1000;
        private int index = INVALID_INDEX;
        private Object data;

        public DataWrap(int index, Object data) {
            this.index = index;
            this.data = data;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }

    public static void setViewLogTag(View view, Map<String, String> logTag) {
        if (view == null) {
            return;
        }
        // Stores the map as given, null included; getViewLogTag returns it under an unchecked
        // cast.
        view.setTag(R.id.trace_log_tag, logTag);
    }

    public static Map<String, String> getViewLogTag(View view) {
        if (view == null) {
            return null;
        }
        Object obj = view.getTag(R.id.trace_log_tag);
        if (obj instanceof Map) {
            return (Map<String, String>) obj;
        }
        return null;
    }

    /**
     * 与 getViewResourceModel 不同， 当没有配置的 traceId 时，getViewTraceId 会自动生成 traceId
     */
    @Nullable
    public static String getViewTraceId(View view) {
        if (view == null) {
            return null;
        }
        // A fresh SpecialProperty is built for each call and passed to buildTraceData.
        SpecialProperty specialProperty = new SpecialProperty();
        String viewTag = "";
        try {
            // A view with id 0 or below keeps an empty tag. An id with no resource entry makes
            // getResourceEntryName throw; that is logged and also leaves the tag empty.
            if (view.getId() > 0) {
                viewTag = view.getContext().getResources().getResourceEntryName(view.getId());
            }
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
        try {
            // The pageKey field of the built record is returned as the trace id; any exception is
            // logged and gives null.
            ViewTraceUtils.TraceRecord sr = ViewTraceUtils.buildTraceData(view, viewTag, specialProperty);
            return sr.pageKey;
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
        return null;
    }
}
