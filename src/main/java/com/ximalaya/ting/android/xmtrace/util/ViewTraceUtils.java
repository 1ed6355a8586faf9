/*
 * Builds tracing keys and metadata for views by walking from a view up through its parents and
 * reading marker tags stored on them: page class, layout id, popup class, module type and
 * page-root marks. At each level it adds a "/ParentClass[index]" segment to a path, or "[*]" for
 * list-like parents. buildTraceData gathers all of this into a TraceRecord, joining the parts with
 * buildTraceKey, resolving bound data through getTraceData, and filling a SpecialProperty with the
 * view's text, switch state and sub-texts. getViewIndex reuses that record plus adapter and
 * container positions to produce a 1-based position. The remaining helpers cover gzip, the cached
 * app version name, permission and network checks, reflective field lookup and text probes.
 */
package com.ximalaya.ting.android.xmtrace.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.annotations.SerializedName;
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper.DataCallback;
import com.ximalaya.ting.android.xmtrace.R;
import com.ximalaya.ting.android.xmtrace.ui.ItemSource;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.model.WrapModuleData;
import com.ximalaya.ting.android.xmtrace.view.TraceMarkedView;
import com.ximalaya.ting.android.xmtrace.view.TraceViewContract;
import com.ximalaya.ting.android.xmutil.ServiceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ViewTraceUtils {

    /**
     * Cache for the version name read from PackageManager. While it is empty, getAppVersionName
     * queries the package again on every call, so a failed lookup is retried.
     */
    private static String appVersionName = "";

    /**
     * Returns the smaller value divided by the larger, rounded half-up to two decimals, so the
     * argument order does not matter. Example: (4, 3) swaps nothing and gives 3/4 = 0.75; (1, 3)
     * gives 0.333… which rounds to 0.33. When the larger value is 0 the method returns 0 and never
     * divides.
     */
    private static float roundedRatio(int a, int b) {
        if (a <= b) {
            int t = a;
            a = b;
            b = t;
        }
        if (a == 0) {
            return 0;
        }
        BigDecimal bigDecimal = new BigDecimal((float)b / a);
        return bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Climbs from the view toward the window root. For each level it prepends
     * "/ParentSimpleName[i]", where i is the child's index in that parent, or "[*]" when the
     * parent is list-like, so recycled items share one path. Example: a TextView at index 2 of a
     * LinearLayout inside a RecyclerView, whose parent is a FrameLayout tagged as page root,
     * yields "/FrameLayout[0]/RecyclerView[*]/LinearLayout[2]".
     */
    public static ViewPathInfo getViewPath(View view) {
        StringBuilder path = new StringBuilder();
        ViewPathInfo viewPathInfo = new ViewPathInfo();
        while (view != null) {
            ViewGroup parent = null;
            // Walking stops at the first parent that is not a ViewGroup, such as the ViewRootImpl
            // above a decor view.
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                parent = (ViewGroup)view.getParent();
            }
            if (parent == null) {
                break;
            }
            // The flag is set from hasMultiSameSubView on any visited parent, not from a dialog
            // tag. Once set, it stays true for the rest of the walk.
            if (!viewPathInfo.insideDialogOrPopup && hasMultiSameSubView(parent)) {
                viewPathInfo.insideDialogOrPopup = true;
            }
            String viewName = parent.getClass().getSimpleName();
            // Defaults to 0 if the child is not found among the parent's children.
            int index = 0;
            for (int i = 0; i < parent.getChildCount(); ++i) {
                if (parent.getChildAt(i) == view) {
                    index = i;
                    break;
                }
            }
            if (isListLikeView(parent)) {
                path.insert(0, "/" + viewName + "[*]");
            } else {
                path.insert(0, "/" + viewName + "[" + index + "]");
            }
            // The root and dialog checks run after the parent's segment has been inserted, so the
            // boundary container itself is the first segment of the path.
            boolean isDialog = parent.getTag(R.id.trace_mark_window_is_dialog_or_pp_view) != null;
            Object rootView = parent.getTag(R.id.trace_mark_view_is_page_root_view);
            if (rootView != null) {
                break;
            }
            if (isDialog) {
                break;
            }
            view = parent;
        }
        viewPathInfo.path = path.toString();
        return viewPathInfo;
    }

    /**
     * A parent counts as list-like when its children are interchangeable items: it carries the
     * multi-same-sub-view marker, is an adapter- or table-style container, radio group, pager or
     * flipper, sits under a TraceViewContract parent, or has a HorizontalScrollView among its near
     * ancestors. Such parents get "[*]" instead of a concrete index in paths.
     */
    public static boolean isListLikeView(View view) {
        return hasMultiSameSubView(view)
                || view instanceof AbsListView
                || view instanceof RecyclerView
                || view instanceof GridView
                || view instanceof TableRow
                || view instanceof TableLayout
                || isInHorizontalScroll(view)
                || view.getParent() instanceof TraceViewContract
                || view instanceof RadioGroup
                || view instanceof ViewPager
                || view instanceof ViewFlipper
                ;
    }

    /**
     * Checks the direct parent and at most three further ancestors for a HorizontalScrollView.
     * Level 1 is the view itself, and the loop breaks when level reaches 5. It also breaks once a
     * page-class tag has been seen on an earlier level, but the parent of the tagged view is still
     * checked before that break.
     */
    private static boolean isInHorizontalScroll(View view) {
        Object pageClassName = null;
        int level = 0;
        while (view.getParent() != null && view.getParent() instanceof View) {
            level++;
            if (pageClassName == null && level < 5) {
                pageClassName = view.getTag(R.id.trace_record_page_class_current);
            } else {
                break;
            }
            if (view.getParent() instanceof HorizontalScrollView) {
                return true;
            }
            view = (View) view.getParent();
        }
        return false;
    }

    /**
     * Null-safe: a view counts when it carries the multi-same-sub-view tag (any non-null value) or
     * is a TraceMarkedView.
     */
    public static boolean hasMultiSameSubView(View view) {
        return view != null && (view.getTag(R.id.trace_id_key_has_multi_same_sub_view) != null
                || view instanceof TraceMarkedView);
    }

    /**
     * Computes the view's path first, then passes the path's insideDialogOrPopup flag through as
     * the hasMultiSameSubView argument of the full key builder.
     */
    public static String buildTraceKey(View view, String pageClassName, String layoutFileId, String customParam, String positionKey, boolean isInClickableList, String moduleType) {
        View v = view;
        ViewPathInfo viewPathInfo = getViewPath(v);
        return buildTraceKey(pageClassName, layoutFileId, customParam, positionKey, viewPathInfo.path, isInClickableList, moduleType, viewPathInfo.insideDialogOrPopup);
    }

    /**
     * Joins the non-empty parts, each preceded by "-". The page class name and clickable-list flag
     * do not enter the key; buildTraceData adds the class prefix itself. The custom param and the
     * view path are alternatives: the param is used only when present and no multi-same ancestor
     * exists, otherwise the path is used. Example: layout "item", param "play", position "0", path
     * "/A[0]" gives "-item-play-0"; with hasMultiSameSubView true it gives "-item-0-/A[0]".
     */
    public static String buildTraceKey(String pageClassName, String layoutFileId, String customParam, String positionKey, String viewPath, boolean isInClickableList, String moduleType, boolean hasMultiSameSubView) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(layoutFileId)) {
            stringBuilder.append("-").append(layoutFileId);
        }
        if (!TextUtils.isEmpty(customParam) && !hasMultiSameSubView) {
            stringBuilder.append("-").append(customParam);
        }
        if (!TextUtils.isEmpty(positionKey)) {
            stringBuilder.append("-").append(positionKey);
        }
        // The path is appended exactly in the cases where the custom param was skipped above.
        // Every key therefore identifies the view by one of the two.
        if ((TextUtils.isEmpty(customParam) || hasMultiSameSubView) && !TextUtils.isEmpty(viewPath)) {
            stringBuilder.append("-").append(viewPath);
        }
        if (!TextUtils.isEmpty(moduleType)) {
            stringBuilder.append("-").append(moduleType);
        }
        return stringBuilder.toString();
    }

    /**
     * Variant without a custom parameter: whenever the view path is non-empty it is included.
     * buildTraceData uses this for the auto key stored as suffixedPageKey.
     */
    public static String buildTraceKey(String pageClassName, String layoutFileId, String positionKey, String viewPath, boolean isInClickableList, String moduleType, boolean hasMultiSameSubView) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(layoutFileId)) {
            stringBuilder.append("-").append(layoutFileId);
        }
        if (!TextUtils.isEmpty(positionKey)) {
            stringBuilder.append("-").append(positionKey);
        }
        if (!TextUtils.isEmpty(viewPath)) {
            stringBuilder.append("-").append(viewPath);
        }
        if (!TextUtils.isEmpty(moduleType)) {
            stringBuilder.append("-").append(moduleType);
        }
        return stringBuilder.toString();
    }

    /**
     * Maps the view to an adapter position through getPositionForView and returns the item only
     * when the position lies in [0, count). An INVALID_POSITION result (-1) therefore gives null,
     * and so does any exception thrown by the adapter.
     */
    @Nullable
    public static Object getItemAtView(AbsListView listView, View view) {
        try {
            if (listView != null && listView.getAdapter() != null) {
                int index = listView.getPositionForView(view);
                if (index >= 0 && index < listView.getAdapter().getCount()) {
                    return listView.getAdapter().getItem(index);
                }
            }
        } catch (Exception e) {
            logError(e);
            return null;
        }
        return null;
    }

    /**
     * Only adapters implementing ItemSource can supply items. The adapter position, which may be
     * NO_POSITION (-1) for a detached holder, is passed to getItem unchecked, and any exception is
     * logged and turned into null. The RecyclerView argument itself must be non-null.
     */
    @Nullable
    public static Object getItemAtView(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof ItemSource) {
            try {
                int position = recyclerView.getChildAdapterPosition(view);
                return ((ItemSource)adapter).getItem(position);
            } catch (Exception e) {
                logError(e);
                return null;
            }
        }
        return null;
    }

    /**
     * True when the direct parent is an AbsListView with an item click or long-click listener, or
     * when the direct parent is any RecyclerView, whether or not listeners are set.
     */
    public static boolean isInClickableList(View view) {
        return isInClickableAbsList(view) || isInRecyclerView(view);
    }

    private static boolean isInClickableAbsList(View view) {
        boolean parentViewIsList = false;
        if (view != null) {
            try {
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof AbsListView) {
                    parentViewIsList = true;
                    AbsListView absListView = (AbsListView) viewParent;
                    // A list without item listeners does not count, because taps then go to the
                    // row's own listeners rather than to the list.
                    if (absListView.getOnItemClickListener() == null && absListView.getOnItemLongClickListener() == null) {
                        parentViewIsList = false;
                    }
                }
            } catch (Exception e) {
            }
        }
        return parentViewIsList;
    }

    private static boolean isInRecyclerView(View view) {
        return view.getParent() instanceof RecyclerView;
    }

    /**
     * Works for LinearLayoutManager and its subclasses such as GridLayoutManager. Any other layout
     * manager, or a null list, yields -1.
     */
    public static int getFirstVisibleItemPosition(RecyclerView recyclerView) {
        if (recyclerView == null) {
            return -1;
        } else {
            return recyclerView.getLayoutManager() instanceof LinearLayoutManager
                    ? ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition() : -1;
        }
    }

    /**
     * Makes one pass from the view to the top of its hierarchy. For each tag it keeps the value
     * nearest to the view, and it also fills the caller's SpecialProperty. Path segments are added
     * only until the first page-root parent or popup is passed. After the loop, popups drop layout
     * and position parts and use their popup class, while normal pages use the nearest page class.
     * The simple name of the chosen class prefixes both keys, and a missing class leaves both keys
     * empty.
     */
    public static TraceRecord buildTraceData(View view, String clickParams, @NonNull SpecialProperty specialProperty) throws Exception {
        View v = view;
        StringBuilder viewPath = new StringBuilder();
        Object traceData = getTraceData(view);
        List<PageClassInfo> pageClassNames = new ArrayList<>();
        String viewMarkName = AutoTraceHelper.getViewMarkId(view);
        // Starts as "-" plus the view's own mark id. If the view has none, the first marked
        // ancestor on the path supplies the name in the loop below.
        String viewNameWithDash = !TextUtils.isEmpty(viewMarkName) ? "-" + viewMarkName : null;
        boolean isTextView = false;
        if (view instanceof TextView) {
            isTextView = true;
            specialProperty.text = ((TextView) view).getText() != null ? ((TextView) view).getText().toString() : null;
        }

        // CompoundButton extends TextView, so checkboxes and switches record both their text and
        // an "on"/"off" state.
        if (view instanceof CompoundButton) {
            if (((CompoundButton) view).isChecked()) {
                specialProperty.switchButton = "on";
            } else {
                specialProperty.switchButton = "off";
            }
        }
        CharSequence contentDescription =  view.getContentDescription();
        specialProperty.contentDescription = contentDescription != null ? contentDescription.toString() : null;

        boolean isInClickableList = isInClickableList(view);
        if (TextUtils.isEmpty(clickParams) && TextUtils.isEmpty(isTextView ? ((TextView) view).getText() : "")) {
            view.getContentDescription();
        }
        // Sub-texts are collected only for groups that are not items of a clickable list.
        // fillSubTexts allocates the map only if at least one visible text is found.
        if (view instanceof ViewGroup && !isInClickableList(view)) {
            fillSubTexts((ViewGroup) view, specialProperty);
        }
        String positionKey = null;
        String layoutFileNameKey = null;
        String fragmentTitleKey = null;
        String instanceKey = null;
        String moduleType = null;
        String popupClassName = null;
        String viewMarkNameKey = null;
        String dialogTitleKey = null;
        String position = null;
        String pageClassName = null;
        String viewPageIndex = null;
        String listClassName = null;

        Object pageBundle = null;
        DataCallback pageDataCallback = null;

        boolean hasMultiSameSubView = false;
        boolean isInPopup = false;
        int level = 0;
        // Becomes the view's 1-based index within its direct parent on the first loop pass. It
        // stays -1 when the view has no ViewGroup parent.
        int finder = -1;

        ViewGroup parent;
        for (; v != null; v = parent) {
            parent = null;
            if (v.getParent() != null && v.getParent() instanceof ViewGroup) {
                parent = (ViewGroup)v.getParent();
            }
            if (layoutFileNameKey == null) {
                Object txt = v.getTag(R.id.trace_record_layout_file_id);
                if (txt != null) {
                    layoutFileNameKey = (String) txt;
                }
            }
            // Page information is gathered only before a popup marker has been seen. Each view
            // carrying a page-class tag adds an entry, nearest first, and the first such tag
            // becomes pageClassName. The title is read only from a view that also carries a
            // page-class tag.
            if (!isInPopup) {
                if (TextUtils.isEmpty(viewMarkNameKey)) {
                    viewMarkNameKey = AutoTraceHelper.getShownPageKey(v);
                }
                Object className = v.getTag(R.id.trace_record_page_class_current);
                if (className != null) {
                    PageClassInfo pageClassInfo = new PageClassInfo();
                    if (pageClassName == null) {
                        pageClassName = (String) className;
                    }
                    pageClassInfo.className = (String) className;
                    Object extra = v.getTag(R.id.trace_record_fragment_title);
                    if (extra != null) {
                        pageClassInfo.title = (String) extra;
                        if (fragmentTitleKey == null) {
                            fragmentTitleKey = (String) extra;
                        }
                    }
                    pageClassNames.add(pageClassInfo);
                }
            }
            if (!isInPopup && instanceKey == null) {
                instanceKey = v.getTag(R.id.trace_record_fragment_id) != null ? (String) v.getTag(R.id.trace_record_fragment_id) : null;
            }
            // The popup check runs after the page checks in the same pass, so the view holding the
            // popup tag still contributes its page data. Every later level is then treated as
            // lying outside the popup's page.
            if (popupClassName == null) {
                popupClassName = v.getTag(R.id.trace_id_key_pop_class_name) != null ? (String) v.getTag(R.id.trace_id_key_pop_class_name) : null;
                if (popupClassName != null) {
                    isInPopup = true;
                }
            }
            if (parent instanceof TraceMarkedView) {
                if (dialogTitleKey == null) {
                    dialogTitleKey = parent.getClass().getSimpleName();
                }
            }

            // Keeps the nearest module type, skipping views whose tag is absent or "default".
            if (moduleType == null) {
                moduleType = ViewTraceUtils.getModuleType(v);
            }

            // Callback, bundle and multi-same checks read tags from the parent, never from the
            // starting view. The loop ends at the first non-ViewGroup parent.
            if (parent == null) {
                break;
            } else {
                if (pageDataCallback == null) {
                    Object dataCallback = parent.getTag(R.id.trace_id_key_bind_page_data_callback);
                    if (dataCallback != null && dataCallback instanceof AutoTraceHelper.DataCallback) {
                        pageDataCallback = (AutoTraceHelper.DataCallback) dataCallback;
                    }
                }
                if (pageBundle == null) {
                    Object bundle = parent.getTag(R.id.trace_id_key_bind_page_data_bundle);
                    if (bundle != null && bundle instanceof Bundle) {
                        pageBundle = (Bundle) bundle;
                    }
                }
                if (!hasMultiSameSubView && hasMultiSameSubView(parent)) {
                    hasMultiSameSubView = true;
                }
                // 只在到达页面根 view 或浮层之前拼接路径
                if (level == 0) {
                    // Index of the current view among its parent's children, defaulting to 0 when
                    // it is not found. It feeds both the 1-based finder and the path segment.
                    int index = 0;
                    for (int i = 0; i < parent.getChildCount(); ++i) {
                        if (parent.getChildAt(i) == v) {
                            index = i;
                            break;
                        }
                    }
                    if (finder == -1) {
                        finder = index + 1;
                    }
                    // If the view had no mark id, the first marked parent reached before the path
                    // boundary names it. When that parent is the direct parent, the name is
                    // "-mark/ViewClass", for example "-cover/ImageView". Otherwise it is "-mark"
                    // plus the path built so far, which does not yet include the marked parent's
                    // own segment.
                    if (TextUtils.isEmpty(viewNameWithDash)) {
                        String subViewMarkName = AutoTraceHelper.getViewMarkId(parent);
                        if (!TextUtils.isEmpty(subViewMarkName)) {
                            if (viewPath.length() == 0) {
                                String tagName = v.getClass().getSimpleName();
                                viewNameWithDash = "-" + subViewMarkName + "/" + tagName;
                            } else {
                                viewNameWithDash = "-" + subViewMarkName + "/" + viewPath.toString();
                            }
                        }
                    }
                    if (isListLikeView(parent)) {
                        viewPath.insert(0, "/" + parent.getClass().getSimpleName() + "[*]");
                    } else {
                        viewPath.insert(0, "/" + parent.getClass().getSimpleName() + "[" + index + "]");
                    }
                }

                if (parent instanceof ViewPager && TextUtils.isEmpty(viewPageIndex)) {
                    int viewPageItem = ((ViewPager) parent).getCurrentItem();
                    viewPageIndex = String.valueOf(viewPageItem);
                }
                // The view type of the nearest list becomes the position key. The numeric position
                // is overwritten at every list level, so with nested lists the outermost list's
                // header-adjusted position is what remains.
                if (parent instanceof AbsListView) {
                    AbsListView listParent = (AbsListView) parent;
                    int[] positionAndViewType = getPositionAndViewType(listParent, v);
                    if (TextUtils.isEmpty(positionKey)) {
                        positionKey = String.valueOf(positionAndViewType[1]);
                    }
                    position = String.valueOf(positionAndViewType[0]);
                    specialProperty.position = position;
                    if (listClassName == null) {
                        listClassName = listParent.getClass().getSimpleName();
                    }
                }
                // positionKey comes from the nearest list only, as the item layout's entry name or
                // the view-type number. The position is updated only when an adapter is attached.
                // specialProperty.index receives the same value as specialProperty.position.
                if (parent instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) parent;
                    if (recyclerView.getAdapter() != null) {
                        int recycleViewPosition = recyclerView.getChildAdapterPosition(v);
                        if (TextUtils.isEmpty(positionKey)) {
                            positionKey = getItemViewName(recyclerView, v);
                        }
                        position = String.valueOf(recycleViewPosition);
                    }
                    listClassName = recyclerView.getClass().getSimpleName();
                    specialProperty.position = position;
                    // item position
                    specialProperty.index = position;

                }

                // For children of a HorizontalScrollView's content group, the child ordinal
                // overwrites specialProperty.index. It can replace a value set by a RecyclerView
                // level, and later levels can replace it again.
                if (parent.getParent() instanceof HorizontalScrollView) {
                    int ordinal = -1;
                    for (int j = 0; j < parent.getChildCount(); ++j) {
                        if (parent.getChildAt(j) == v) {
                            ordinal = j;
                            break;
                        }
                    }
                    specialProperty.index = ordinal >= 0 ? ordinal + "" : null;

                }
                // Once a page-root parent or a popup is reached, level stays 1 and no more
                // segments are added. The boundary's own segment has already been inserted in this
                // pass.
                Object isRoot = parent.getTag(R.id.trace_mark_view_is_page_root_view);
                if (isRoot != null || isInPopup) {
                    level = 1;
                }
            }
        }
        // 如果是浮层，不添加页面定位
        if (isInPopup) {
            // Popup keys omit the layout id. For normal pages the page class is moved into
            // popupClassName, so the prefix and the record's class below use one variable for both
            // cases.
            layoutFileNameKey = null;
        } else {
            popupClassName = pageClassName;
        }

        String tempPositionKey = isInPopup ? null : positionKey;

        // definedKey prefers the custom click param over the path. autoKey below always carries
        // the path, giving two identifiers for the same view.
        String definedKey = ViewTraceUtils.buildTraceKey(popupClassName, layoutFileNameKey, clickParams, tempPositionKey, viewPath.toString(), isInClickableList, moduleType, hasMultiSameSubView);

        tempPositionKey = isInPopup ? null : positionKey;
        String autoKey = ViewTraceUtils.buildTraceKey(popupClassName, layoutFileNameKey, tempPositionKey, viewPath.toString(), isInClickableList, moduleType, hasMultiSameSubView);

        if (!TextUtils.isEmpty(popupClassName)) {
            // Takes the text after the last '.', for example "com.example.HomeFragment" gives
            // "HomeFragment". A name without a dot is used whole, since lastIndexOf returns -1 and
            // the substring starts at 0. A name ending in '.' produces an empty suffix, and both
            // keys are then cleared.
            String lastName = popupClassName.substring(popupClassName.lastIndexOf(".") + 1, popupClassName.length());
            if (!TextUtils.isEmpty(lastName)) {
                definedKey = lastName + definedKey;
                autoKey = lastName + autoKey;

                if (!TextUtils.isEmpty(viewNameWithDash)) {
                    viewNameWithDash = lastName + viewNameWithDash;
                }
            } else {
                definedKey = "";
                autoKey = "";
            }
        } else {
            definedKey = "";
            autoKey = "";
        }
        // The fourth constructor argument fills the record's pageClassName with the popup class
        // or, for pages, the nearest page class. The title is stored in ":title#" form.
        TraceRecord record = new TraceRecord(definedKey, instanceKey,
                wrapFragmentTitle(fragmentTitleKey), popupClassName,
                viewPath.toString(), isInPopup, null, pageDataCallback);
        record.index = finder;
        record.traceData = traceData;
        record.pageInfos = pageClassNames;
        record.moduleType = moduleType;
        record.layoutFileId = layoutFileNameKey;
        record.customParam = clickParams;
        record.positionKey = positionKey;
        record.hasMultiSameSubView = hasMultiSameSubView;
        record.pageBundle = (Bundle)pageBundle;
        record.suffixedPageKey = autoKey;

        record.viewName = viewNameWithDash;
        record.viewIdName = viewMarkNameKey;
        return record;
    }

    /**
     * A lighter pass over the same tags that fills no SpecialProperty and builds only the defined
     * key. Unlike the full variant it takes page class, fragment id and title independently from
     * the nearest view carrying each tag. It does not record page bundles, page-info lists or the
     * auto key, and beyond the constructor fields it sets only index and viewName.
     */
    public static TraceRecord buildTraceData(View view, String clickParams) {
        View v = view;
        StringBuilder viewPath = new StringBuilder();

        String viewMarkName = AutoTraceHelper.getViewMarkId(view);
        String viewNameWithDash = !TextUtils.isEmpty(viewMarkName) ? "-" + viewMarkName : null;
        boolean isTextView = false;
        if (view instanceof TextView) {
            isTextView = true;
        }

        boolean isInClickableList = isInClickableList(view);
        if (TextUtils.isEmpty(clickParams) && TextUtils.isEmpty(isTextView ? ((TextView) view).getText() : "")) {
            view.getContentDescription();
        }
        String positionKey = null;
        String layoutFileNameKey = null;
        String fragmentTitleKey = null;
        String instanceKey = null;
        String moduleType = null;
        String popupClassName = null;
        String dialogTitleKey = null;
        String position = null;
        String pageClassName = null;
        String viewPageIndex = null;
        String listClassName = null;

        DataCallback pageDataCallback = null;

        boolean hasMultiSameSubView = false;
        boolean isInPopup = false;
        int level = 0;
        int finder = -1;

        ViewGroup parent;
        for (; v != null; v = parent) {
            parent = null;
            if (v.getParent() != null && v.getParent() instanceof ViewGroup) {
                parent = (ViewGroup)v.getParent();
            }
            if (layoutFileNameKey == null) {
                Object txt = v.getTag(R.id.trace_record_layout_file_id);
                if (txt != null) {
                    layoutFileNameKey = (String) txt;
                }
            }
            // Here the title comes from the nearest title tag even on a view without a page-class
            // tag, which can differ from the full variant's choice.
            if (!isInPopup && pageClassName == null) {
                pageClassName = v.getTag(R.id.trace_record_page_class_current) != null ?
                        (String)v.getTag(R.id.trace_record_page_class_current) : null;
            }
            if (!isInPopup && instanceKey == null) {
                instanceKey = v.getTag(R.id.trace_record_fragment_id) != null ? (String) v.getTag(R.id.trace_record_fragment_id) : null;
            }
            if (!isInPopup && fragmentTitleKey == null) {
                fragmentTitleKey = v.getTag(R.id.trace_record_fragment_title) != null ? (String) v.getTag(R.id.trace_record_fragment_title) : null;
            }

            if (popupClassName == null) {
                popupClassName = v.getTag(R.id.trace_id_key_pop_class_name) != null ? (String) v.getTag(R.id.trace_id_key_pop_class_name) : null;
                if (popupClassName != null) {
                    isInPopup = true;
                }
            }
            if (parent instanceof TraceMarkedView) {
                if (dialogTitleKey == null) {
                    dialogTitleKey = parent.getClass().getSimpleName();
                }
            }

            if (moduleType == null) {
                moduleType = ViewTraceUtils.getModuleType(v);
            }

            if (parent == null) {
                break;
            } else {
                if (pageDataCallback == null) {
                    Object dataCallback = parent.getTag(R.id.trace_id_key_bind_page_data_callback);
                    if (dataCallback != null && dataCallback instanceof AutoTraceHelper.DataCallback) {
                        pageDataCallback = (AutoTraceHelper.DataCallback) dataCallback;
                    }
                }
                if (!hasMultiSameSubView && hasMultiSameSubView(parent)) {
                    hasMultiSameSubView = true;
                }
                // 只在到达页面根 view 或浮层之前拼接路径
                if (level == 0) {
                    int index = 0;
                    for (int i = 0; i < parent.getChildCount(); ++i) {
                        if (parent.getChildAt(i) == v) {
                            index = i;
                            break;
                        }
                    }
                    if (finder == -1) {
                        finder = index + 1;
                    }
                    if (TextUtils.isEmpty(viewNameWithDash)) {
                        String subViewMarkName = AutoTraceHelper.getViewMarkId(parent);
                        if (!TextUtils.isEmpty(subViewMarkName)) {
                            if (viewPath.length() == 0) {
                                String tagName = v.getClass().getSimpleName();
                                viewNameWithDash = "-" + subViewMarkName + "/" + tagName;
                            } else {
                                viewNameWithDash = "-" + subViewMarkName + "/" + viewPath.toString();
                            }
                        }
                    }
                    if (isListLikeView(parent)) {
                        viewPath.insert(0, "/" + parent.getClass().getSimpleName() + "[*]");
                    } else {
                        viewPath.insert(0, "/" + parent.getClass().getSimpleName() + "[" + index + "]");
                    }
                }

                if (parent instanceof ViewPager && TextUtils.isEmpty(viewPageIndex)) {
                    int viewPageItem = ((ViewPager) parent).getCurrentItem();
                    viewPageIndex = String.valueOf(viewPageItem);
                }
                // Only the view-type position key is taken from AbsListView parents in this
                // variant; no numeric position is recorded for them.
                if (parent instanceof AbsListView) {
                    AbsListView listParent = (AbsListView) parent;
                    int[] positionAndViewType = getPositionAndViewType(listParent, v);
                    if (TextUtils.isEmpty(positionKey)) {
                        positionKey = String.valueOf(positionAndViewType[1]);
                    }

                    if (listClassName == null) {
                        listClassName = listParent.getClass().getSimpleName();
                    }
                }
                if (parent instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) parent;
                    if (recyclerView.getAdapter() != null) {
                        int recycleViewPosition = recyclerView.getChildAdapterPosition(v);
                        if (TextUtils.isEmpty(positionKey)) {
                            positionKey = getItemViewName(recyclerView, v);
                        }
                        position = String.valueOf(recycleViewPosition);
                    }
                    listClassName = recyclerView.getClass().getSimpleName();
                }

                Object isRoot = parent.getTag(R.id.trace_mark_view_is_page_root_view);
                if (isRoot != null || isInPopup) {
                    level = 1;
                }
            }
        }
        // 如果是浮层，不添加页面定位
        if (isInPopup) {
            layoutFileNameKey = null;
        } else {
            popupClassName = pageClassName;
        }

        String tempPositionKey = isInPopup ? null : positionKey;
        String definedKey = ViewTraceUtils.buildTraceKey(popupClassName,
                layoutFileNameKey, clickParams, tempPositionKey, viewPath.toString(), isInClickableList, moduleType, hasMultiSameSubView);

        TraceRecord record = new TraceRecord(definedKey, instanceKey,
                wrapFragmentTitle(fragmentTitleKey), popupClassName,
                viewPath.toString(), isInPopup, null, pageDataCallback);
        record.index = finder;
        record.viewName = viewNameWithDash;
        return record;
    }

    /**
     * Plain result holder for a view's trace information. pageKey holds the custom-param key and
     * suffixedPageKey the path-based key, both prefixed with the class simple name or left empty
     * when no class was found.
     */
    public static class TraceRecord {
        public String pageKey;
        public String pageClassName;
        public String fragmentId;
        public String fragmentTitleKey;
        /**
         * Slash-separated class/index path from buildTraceData, limited to the levels below the
         * page root or popup.
         */
        public String viewPath;
        public Object extraData;
        public boolean isPopup;

        public Object traceData;
        public List<PageClassInfo> pageInfos;
        public String moduleType;
        public String layoutFileId;
        public String customParam;
        public String positionKey;
        public boolean hasMultiSameSubView;
        public Bundle pageBundle;
        public DataCallback pageDataCallback;
        /**
         * 1-based index of the view within its direct parent, or -1 when it had no parent.
         */
        public int index;
        public int level;
        /**
         * Mark-id based name such as "Home-cover/ImageView", or null when neither the view nor a
         * parent on the path is marked.
         */
        public String viewName;
        public String suffixedPageKey;
        public String viewIdName;


        /**
         * Stores the fragment instance key as fragmentId. pageClassName receives the popup class
         * for popups or the page class otherwise.
         */
        public TraceRecord(String pageKey, String instanceKey, String fragmentTitleKey, String pageClassName, String viewPath, boolean isInPopup, Object extraData, DataCallback pageDataCallback) {
            this.pageKey = pageKey;
            this.fragmentId = instanceKey;
            this.fragmentTitleKey = fragmentTitleKey;
            this.pageClassName = pageClassName;
            this.viewPath = viewPath;
            this.isPopup = isInPopup;
            this.extraData = extraData;
            this.pageDataCallback = pageDataCallback;
        }

        /**
         * Page-level record without view, key or path fields. Those stay null, and index stays 0.
         */
        public TraceRecord(String pageClassName, String fragmentTitleKey, Bundle pageBundle, DataCallback pageDataCallback) {
            this.pageBundle = pageBundle;
            this.fragmentTitleKey = fragmentTitleKey;
            this.pageClassName = pageClassName;
            this.pageDataCallback = pageDataCallback;
        }

    }

    /**
     * Result of getViewPath. insideDialogOrPopup is true when any visited parent has the
     * multi-same-sub-view marker or is a TraceMarkedView.
     */
    static  class ViewPathInfo {
        String path;
        boolean insideDialogOrPopup = false;
    }

    /**
     * Looks up the item's view type and, when it is non-zero, treats it as a resource id and
     * returns the resource's entry name, for example the layout name when adapters use layout ids
     * as view types. A type that is not a resource falls back to its number as text. If the
     * adapter call throws, the type stays 0 and the result is "0".
     */
    public static String getItemViewName(RecyclerView parent, View targetView) {
        String name = null;
        int itemViewType = 0;
        try {
            int position = parent.getChildAdapterPosition(targetView);
            RecyclerView.Adapter adapter = parent.getAdapter();
            if (adapter != null) {
                itemViewType = adapter.getItemViewType(position);
            }
            if (itemViewType != 0) {
                try {
                    name = parent.getContext().getResources().getResourceEntryName(itemViewType);
                } catch (Resources.NotFoundException e) {
                    name = null;
                }
            }
        } catch (Exception e) {
        }
        if (name == null) {
            name = itemViewType + "";
        }
        return name;
    }


    /**
     * Returns the cached name when present, and returns the cache unchanged when the context is
     * null. Otherwise the name is read from PackageManager and cached. A failure resets the cache
     * to empty, so the next call tries again.
     */
    public static String getAppVersionName(Context context) {
        if (!TextUtils.isEmpty(ViewTraceUtils.appVersionName)) {
            return ViewTraceUtils.appVersionName;
        }
        if (context == null) {
            return ViewTraceUtils.appVersionName;
        }
        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    ViewTraceUtils.appVersionName = info.versionName;
                }
            }
        } catch (Exception e) {
            logError(e);
            ViewTraceUtils.appVersionName = "";
        }
        return ViewTraceUtils.appVersionName;
    }

    public static String getAppVersionPrefix(Context context) {
        String version = getAppVersionName(context);
        if (!TextUtils.isEmpty(version)) {
            String[] parts = version.split("\\.");
            if (parts != null && parts.length > 3) {
                StringBuilder partsBuilder = null;
                for (int i = 0; i < parts.length; ++i) {
                    if (!TextUtils.isEmpty(parts[i])) {
                        if (isAllDigits(parts[i])) {
                            if (partsBuilder == null) {
                                partsBuilder = new StringBuilder();
                                partsBuilder.append(parts[i]);
                            } else {
                                partsBuilder.append(".").append(parts[i]);
                            }
                        }
                    }
                }
                if (partsBuilder != null) {
                    version = partsBuilder.toString();
                }
            }
        }
        return version;
    }

    /**
     * Character.isDigit accepts any Unicode decimal digit, not only ASCII 0-9. An empty string
     * yields true; getAppVersionPrefix skips empty parts before calling this.
     */
    public static boolean isAllDigits(String str) {
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decompresses in 1 KB chunks until read returns -1, then decodes with the named charset. Null
     * or empty input returns null. IOException, which also covers an unknown encoding and a bad
     * gzip header, is logged and results in null, as does OutOfMemoryError. The finally block
     * closes every stream on both paths.
     */
    public static String gunzipToString(byte[] data, String encoding) {
        if (data != null && data.length != 0) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteArrayInputStream input = new ByteArrayInputStream(data);

            GZIPInputStream gunzip = null;
            try {
                gunzip = new GZIPInputStream(input);
                byte[] buffer = new byte[1024];

                int offset;
                while ((offset = gunzip.read(buffer)) >= 0) {
                    output.write(buffer, 0, offset);
                }

                gunzip.close();
                return output.toString(encoding);
            } catch (IOException e) {
                logError(e);
                TraceLog.error("解压gzip 数据失败： ", e.getMessage());
            } catch (OutOfMemoryError e) {
                logError(e);
                return null;
            } finally {
                try {
                    if (gunzip != null) {
                        gunzip.close();
                    }
                    output.close();
                    input.close();
                } catch (IOException e) {
                    logError(e);
                }

            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Same loop as gunzipToString but returns the raw bytes. Null, empty or undecodable input
     * yields null.
     */
    public static byte[] gunzip(byte[] data) {
        if (data != null && data.length != 0) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            ByteArrayInputStream input = new ByteArrayInputStream(data);

            GZIPInputStream gunzip = null;
            try {
                gunzip = new GZIPInputStream(input);
                byte[] buffer = new byte[1024];

                int readed;
                while ((readed = gunzip.read(buffer)) >= 0) {
                    output.write(buffer, 0, readed);
                }

                byte[] result = output.toByteArray();
                output.flush();
                gunzip.close();
                return result;
            } catch (IOException e) {
                logError(e);
                TraceLog.error("解压gzip 数据失败： ", e.getMessage());
            } finally {
                try {
                    if (gunzip != null) {
                        gunzip.close();
                    }
                    output.close();
                    input.close();
                } catch (IOException e) {
                    logError(e);
                }

            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Encodes with the platform default charset through getBytes() and closes the gzip stream
     * before reading the buffer, so the trailer is written. Null or empty text returns null.
     */
    public static byte[] gzip(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(output);
                gzip.write(data.getBytes());
                gzip.close();
                byte[] zipped = output.toByteArray();
                output.flush();
                output.close();
                return zipped;
            } catch (UnsupportedEncodingException e) {
                logError(e);
                return null;
            } catch (IOException e) {
                logError(e);
                return null;
            }
        }
    }

    /**
     * Combines byte 0 (high) and byte 1 (low) into a 16-bit value; the mask drops the sign
     * extension of a negative data[0] shifted left. The result is compared with the fixed gzip
     * header constant. The array must hold at least two bytes, otherwise an index exception is
     * thrown.
     */
    public static boolean isGzipData(byte[] data) {
        int header = (data[1] & 255 | data[0] << 8) & '\uffff';
        return header == '\u1f8b';
    }

    /**
     * Reads the platform ActivityThread's activity map by reflection and returns the activity of
     * the first record whose paused flag is false, in the map's iteration order. Any reflection
     * failure is logged and yields null, and null is also returned when every record is paused.
     */
    public static Activity getCurrentActivity() {
        Activity currentActivity = null;
        try {
            Class activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread", new Class[0]).invoke((Object)null, new Object[0]);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map activities = (Map) activitiesField.get(activityThread);

            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Activity activity = (Activity) activityField.get(activityRecord);
                    currentActivity = activity;
                    break;
                }
            }
        } catch (Exception e) {
            logError(e);
        }
        return currentActivity;
    }

    /**
     * Returns the entry name of a resource id, for example a layout or id name, or "" after
     * logging when the id cannot be resolved.
     */
    public static String getResourceName(Context context, int id) {
        try {
            return context.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            logError(e);
            return "";
        }
    }

    /**
     * Null means the view has no id. An empty string means an id exists but its name could not be
     * resolved, for example a generated id or a null view.
     */
    public static String getViewIdName(View view) {
        try {
            int id = view.getId();
            return (id == 0 || id == View.NO_ID) ? null : view.getContext().getResources().getResourceEntryName(id);
        } catch (Throwable th) {
            return "";
        }
    }

    /**
     * Locked only when the decor root view carries a Boolean true under the lock-screen tag; a
     * missing or non-Boolean tag gives false.
     */
    public static boolean isScreenLocked(Activity activity) {
        if (activity != null) {
            Object tag = activity.getWindow().getDecorView().getRootView().getTag(R.id.trace_id_key_is_lock_screen);
            return (tag instanceof Boolean) && ((Boolean) tag).booleanValue();
        }
        return false;
    }

    /**
     * Reads only the given view's own title tag and wraps a non-empty value as ":title#".
     */
    @Nullable
    public static String getFragmentTitle(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(R.id.trace_record_fragment_title);
        if ((tag instanceof String) && !TextUtils.isEmpty((String) tag)) {
            return wrapFragmentTitle((String) tag);
        }
        return null;
    }

    @Nullable
    public static AutoTraceHelper.DataCallback getPageDataCallback(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(R.id.trace_id_key_bind_page_data_callback);
        if (tag instanceof AutoTraceHelper.DataCallback) {
            return (AutoTraceHelper.DataCallback) tag;
        }
        return null;
    }

    /**
     * A Fragment is looked up on its root view's own tag, and an Activity on the root of its decor
     * view. Any other object, or a fragment without a view, yields null.
     */
    public static DataCallback getPageDataCallbackOf(Object page) {
        if (page instanceof Fragment) {
            return getPageDataCallback(((Fragment)page).getView());
        } else if (page instanceof Activity) {
            return getRootPageDataCallback(((Activity)page).getWindow().getDecorView());
        }
        return null;
    }

    public static DataCallback getRootPageDataCallback(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getRootView().getTag(R.id.trace_id_key_bind_page_data_callback);
        if (tag instanceof AutoTraceHelper.DataCallback) {
            return (AutoTraceHelper.DataCallback) tag;
        }
        return  null;
    }

    /**
     * Resolves the callback the same way as getPageDataCallbackOf and returns its getData2()
     * value, or null when no callback is bound.
     */
    @Nullable
    public static Object getPageData(Object page) {
        DataCallback callback = null;
        if (page instanceof Fragment) {
            callback = getPageDataCallback(((Fragment)page).getView());
        } else if (page instanceof Activity) {
            callback = getRootPageDataCallback(((Activity)page).getWindow().getDecorView());
        }
        return callback != null ? callback.getData2() : null;
    }

    /**
     * Example: "Home" becomes ":Home#". Null or empty input returns null.
     */
    public static String wrapFragmentTitle(String fragmentTitle) {
        if (!TextUtils.isEmpty(fragmentTitle)) {
            return ":" + fragmentTitle + "#";
        }
        return null;
    }

    /**
     * Adds one part to a key. A part already ending in "#" is appended as it is; otherwise it is
     * wrapped as ":part#". Example: "Home-x" with "/A[0]" gives "Home-x:/A[0]#", and with
     * ":Title#" gives "Home-x:Title#". A key that already ends in "#" is returned unchanged, so
     * repeated calls add at most one part.
     */
    public static String appendKeyPart(@NonNull String definedKey, String viewPath) {
        if (!TextUtils.isEmpty(definedKey) && !TextUtils.isEmpty(viewPath) && !definedKey.endsWith("#")) {
            if (viewPath.endsWith("#")) {
                return new StringBuilder(definedKey).append(viewPath).toString();
            } else {
                definedKey = new StringBuilder(definedKey).append(":").append(viewPath).append("#").toString();
            }
        }
        return definedKey;
    }

    @Nullable
    public static String getFragmentKey(@NonNull Fragment fragment) {
        return null;
    }

    /**
     * Any tag object is turned into text with String.valueOf. The value "default" is treated as
     * having no module type, so that the tree walks keep looking at higher levels.
     */
    @Nullable
    public static String getModuleType(View view) {
        Object module = view.getTag(R.id.trace_record_module_type);
        String moduleType = null;
        if (module != null) {
            try {
                moduleType = String.valueOf(module);
                if ("default".equals(moduleType)) {
                    moduleType = null;
                }
            } catch (Exception e) {
                logError(e);
            }
        }
        return moduleType;
    }


    @Nullable
    public static Map<String, String> getTraceLogTags(View view) {
        Object tag = view.getTag(R.id.trace_log_tag);
        if (tag instanceof Map) {
            // Unchecked cast: any Map under the tag is returned without verifying that its keys
            // and values are Strings.
            return (Map<String, String>) tag;
        }
        return null;
    }

    public static boolean isScrollableContainer(View view) {
        // A ViewPager counts only when its adapter is not fragment-based. Fragment pagers are
        // excluded here, while view-based pagers and all adapter lists count.
        if (view instanceof ViewPager) {
            return !hasFragmentAdapter((ViewPager) view);
        }
        return view instanceof AbsListView || view instanceof RecyclerView;
    }

    public static boolean isInteractive(View view) {
        return hasClickBehavior(view) || isInClickableList(view) || isScrollableContainer(view);
    }

    public static boolean hasFragmentAdapter(ViewPager vp) {
        return (vp.getAdapter() instanceof androidx.fragment.app.FragmentPagerAdapter)
                || (vp.getAdapter() instanceof androidx.fragment.app.FragmentStatePagerAdapter);
    }

    /**
     * A clickable view counts only if it also has a click listener. A long-clickable view counts
     * even without one, and compound buttons and seek bars always count. Children of the material
     * TabLayout's tab view are recognised by the parent's class name.
     */
    public static boolean hasClickBehavior(View view) {
        if (view.isClickable()) {
            if (view.hasOnClickListeners()) {
                return true;
            }
        }
        if (view.isLongClickable()) {
            return true;
        }
        if (view instanceof CompoundButton) {
            return true;
        }
        if (view instanceof SeekBar) {
            return true;
        }
        if (view.getParent() != null && "com.google.android.material.tabs.TabLayout$TabView".equals(view.getParent().getClass().getName())) {
            return true;
        }
        return false;
    }

    /**
     * 检测一些权限是否已经授权了。
     *
     * - 如果安卓版本 < 6.0 ，则认为是已经授权的。
     * - 如果是安卓 >= 6.0 的话，则查询是否授权了。
     */
    public static boolean allPermissionsGranted(String... permissions) {
        // Stops at the first permission that is not granted. With no arguments nothing is checked
        // and the result is true.
        for (String permission : permissions) {
            if (!isPermissionGranted(permission)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Checks against AppInfo.getApplication(). Any exception during the check is logged and
     * treated as not granted.
     */
    private static boolean isPermissionGranted(String permission) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(AppInfo.getApplication(), permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
            return false;
        }
    }

    /**
     * 判断当前网络是否连接了。
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context, a missing ACCESS_NETWORK_STATE permission, a missing ConnectivityManager
        // or an exception all report not connected. A network that is still connecting counts as
        // connected.
        if (context == null) {
            return false;
        } else if (!ViewTraceUtils.isPermissionGranted("android.permission.ACCESS_NETWORK_STATE")) {
            return false;
        } else {
            ConnectivityManager conn = ServiceUtils
                    .getConnectivityManager(context);

            if (conn == null) {
                return false;
            } else {
                try {
                    NetworkInfo info = conn.getActiveNetworkInfo();
                    return info != null && info.isConnectedOrConnecting();
                } catch (Exception e) {
                    ViewTraceUtils.logError(e);
                    return false;
                }
            }
        }
    }

    /**
     * Replaces only "\n" with a space; "\r" is left in place. Example: "a\nb" becomes "a b". Null
     * is returned as null.
     */
    public static String replaceNewlines(String s) {
        return s != null ? Pattern.compile("\n").matcher(s).replaceAll(" ") : s;
    }

    /**
     * Returns {position, viewType}, both 0 by default. The view type is taken with the adapter's
     * own position, before header adjustment. The position is then reduced by the header count
     * when the list wraps its adapter in HeaderViewListAdapter. Example: two headers and adapter
     * position 5 give {3, type}. On an exception, entries already written stay in place.
     */
    public static int[] getPositionAndViewType(AbsListView parent, View targetView) {
        int[] result = new int[]{0, 0};
        if (parent == null || targetView == null) {
            return result;
        }
        try {
            Adapter listAdapter =parent.getAdapter();
            if (listAdapter == null) {
                return result;
            }
            int postion = parent.getPositionForView(targetView);
            if (listAdapter.getViewTypeCount() > 0) {
                result[1] = listAdapter.getItemViewType(postion);
            } else {
                result[1] = 0;
            }
            if (listAdapter instanceof HeaderViewListAdapter) {
                postion -= ((HeaderViewListAdapter)listAdapter).getHeadersCount();
            }
            result[0] = postion;
        } catch (Exception e) {
            TraceLog.error("UtilFuns", e.getMessage());
        }
        return result;
    }

    /**
     * Any failure, for example a null context, is reported as not debuggable.
     */
    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try {
            debuggable = (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        catch (Exception ex) {
        }
        return debuggable;
    }

    /**
     * One page-class tag found while walking up from a view, with the title stored on the same
     * view, if any.
     */
    public static class PageClassInfo {
        public String className;
        public String title;
    }

    /**
     * Resolves the data to report for a view in priority order. The view's bound-data tag comes
     * first, but a list item's adapter object replaces it unless the tag holds WrapModuleData.
     * Next comes a WrapModuleData built from the view's data callback when the data is still null
     * or an empty string. Last comes the nearest list item among up to six ancestors when the data
     * is still null.
     */
    public static Object getTraceData(View view) {
        Object traceData = view.getTag(R.id.trace_id_key_bind_trace_data);
        final boolean isInAbsListView = view.getParent() instanceof AbsListView && !(traceData instanceof WrapModuleData);

        if (isInAbsListView) {
            AbsListView absListView = (AbsListView) view.getParent();
            if (absListView.getOnItemClickListener() != null || absListView.getOnItemLongClickListener() != null) {
                Object itemData = ViewTraceUtils.getItemAtView(absListView, view);
                if (itemData != null) {
                    traceData = itemData;
                }
            }
        }
        // A row with its own click listener inside an AbsListView also takes the adapter item when
        // its tag data is missing or empty, even without list-level item listeners.
        if (view.hasOnClickListeners() && view.getParent() instanceof AbsListView && (traceData == null || traceData instanceof String && TextUtils.isEmpty((String) traceData))) {
            traceData = ViewTraceUtils.getItemAtView((AbsListView) view.getParent(), view);
        }

        if (view.getParent() instanceof RecyclerView && !(traceData instanceof WrapModuleData)) {
            Object itemAtView = ViewTraceUtils.getItemAtView((RecyclerView) view.getParent(), view);
            if (itemAtView != null) {
                traceData = itemAtView;
            }
        }

        // An empty string counts as missing here. If no callback is bound, the empty string is
        // kept and the parent search below is skipped, because that search runs only on null.
        if (traceData == null || traceData instanceof String && TextUtils.isEmpty((String) traceData)) {
            Object dataCallback = view.getTag(R.id.trace_id_key_bind_data_callback);
            if (dataCallback != null && dataCallback instanceof AutoTraceHelper.DataCallback) {
                AutoTraceHelper.DataCallback data2Callback = (AutoTraceHelper.DataCallback) dataCallback;
                Object data2 = data2Callback.getData2();
                Object pageData = data2Callback.getPageData();
                traceData = new WrapModuleData(pageData, data2);
            }
        }
        if (traceData == null) {
            traceData = ViewTraceUtils.findTraceDataInParents(view);
        }
        return traceData;
    }

    /**
     * Checks up to six levels, starting with the view itself, for a direct AbsListView or
     * RecyclerView parent. It returns that list's item for the current level, which may be null,
     * as soon as one is found, so only the nearest list is consulted.
     */
    public static Object findTraceDataInParents(View view) {
        if (!(view.getParent() instanceof View)) {
            return null;
        }

        View v = view;
        int level = 0;
        for (; v.getParent() != null && (v.getParent() instanceof View) && level < 6; v = (View)v.getParent()) {
            level++;

            if (v.getParent() instanceof AbsListView) {
                return ViewTraceUtils.getItemAtView((AbsListView) v.getParent(), v);
            } else if (v.getParent() instanceof RecyclerView) {
                return ViewTraceUtils.getItemAtView((RecyclerView) v.getParent(), v);
            }
        }

        return null;
    }

    @Nullable
    public static String getPopClassName(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(R.id.trace_id_key_pop_class_name);
        if (tag instanceof String) {
            return (String)tag;
        }
        return null;

    }

    /**
     * Unlike getPopClassName, any non-null tag value counts here, not only a String.
     */
    public static boolean hasPopClassName(View view) {
        if (view == null) {
            return false;
        }
        return view.getTag(R.id.trace_id_key_pop_class_name) != null;
    }

    /**
     * @return  [0] inflate 时的布局 id，
     *          [1] 遍历到的第一个子 view 的 trace 数据
     */
    public static Object[] findInflateLayoutInfo(View view) {
        // res[0] holds the layout id as an Integer, with 0 meaning none was found. If the view
        // itself is tagged, that id is returned at once with no data. Otherwise descendants are
        // searched breadth-first until the first one tagged with an Integer layout id.
        Object[] res = new Object[2];
        res[0] = 0;
        res[1] = null;

        Object inflateLayout = view.getTag(com.ximalaya.commonaspectj.R.id.common_key_mark_inflate_layout_name);
        if (inflateLayout != null && inflateLayout instanceof Integer) {
            res[0] = (Integer)inflateLayout;
            return res;
        }

        // 遍历 view group 的 view
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)view;
            Queue<View> views = new LinkedList<>();
            ViewTraceUtils.enqueueChildren(views, group);
            View poll;
            while ((poll = views.poll()) != null) {
                if (res[1] == null) {
                    // Trace data is resolved for each visited descendant until one returns
                    // non-null. This happens before the layout check, so the tagged descendant's
                    // own data can be used.
                    res[1] = ViewTraceUtils.getTraceData(poll);
                }
                inflateLayout = poll.getTag(com.ximalaya.commonaspectj.R.id.common_key_mark_inflate_layout_name);
                if (inflateLayout != null && inflateLayout instanceof Integer) {
                    views.clear();
                    res[0] = (Integer)inflateLayout;
                    return res;
                }
                ViewTraceUtils.enqueueChildren(views, poll);
            }
        }

        return res;
    }

    /**
     * Appends the children in index order, which keeps the breadth-first search visiting siblings
     * left to right. Non-group views add nothing.
     */
    public static void enqueueChildren(@NonNull Queue<View> views, View parent) {
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)parent;
            for (int index = 0; index < viewGroup.getChildCount(); index++) {
                views.offer(viewGroup.getChildAt(index));
            }
        }
    }

    /**
     * @return  [0] inflate 时的布局名字，
     *          [1] 遍历到的第一个子 view 的 trace 数据
     */
    public static Object[] buildLayoutInfo(View view, String clickParamsKey) {
        // Returns {name, data}. The name is the entry name of the found layout id, or
        // clickParamsKey when no id was found or it cannot be resolved; data is the first
        // descendant trace data from findInflateLayoutInfo.
        String layoutFileName;
        Object[] inflateLayout = ViewTraceUtils.findInflateLayoutInfo(view);
        int layoutFileId = (Integer)inflateLayout[0];
        if (layoutFileId != 0) {
            try {
                layoutFileName = view.getContext().getResources().getResourceEntryName(layoutFileId);
            } catch (Exception e) {
                layoutFileName = null;
            }
        } else {
            layoutFileName = null;
        }

        return new Object[]{firstNonNull(layoutFileName, clickParamsKey), inflateLayout[1]};
    }

    /**
     * Returns str1 whenever it is not null, even if it is empty; otherwise str2, which may itself
     * be null.
     */
    public static String firstNonNull(String str1, String str2) {
        if (str1 != null) {
            return str1;
        }
        if (str2 == null) {
            return null;
        }
        return str2;
    }

    public static String getViewDescription(View view) {
        return null;
    }

    /**
     * Collects visible text from up to three nested levels of the group into
     * specialProperty.subText, keyed by child position. The map is created only when at least one
     * text is found, so a group without text leaves subText untouched.
     */
    public static void fillSubTexts(ViewGroup viewGroup, SpecialProperty specialProperty) {
        int count = viewGroup.getChildCount();
        if (count > 0) {
            int n = viewGroup.getChildCount();
            List<String[]> subtexts = new ArrayList<>(3);
            ViewTraceUtils.collectSubTexts(viewGroup, n, 0, null, subtexts);
            if (subtexts.size() > 0) {
                specialProperty.subText = new HashMap<>(2);
                for (String[] texts :
                        subtexts) {
                    // Entries from collectSubTexts always have two elements and a non-null key, so
                    // every collected text is stored. A repeated key would keep the later value.
                    if (texts.length == 2 && texts[0] != null) {
                        specialProperty.subText.put(texts[0], texts[1]);
                    }
                }
            }
        }
    }

    private static void collectSubTexts(ViewGroup viewGroup, int n, int i, String prefix, List<String[]> subtexts) {
        // Depth 0 is the group passed to fillSubTexts. Groups nested more than two levels below it
        // are ignored.
        if (i > 2) {
            return;
        }

        for (int j = 0; j < n; j++) {
            // Keys encode the child path. Example: a group holding [TextView "Title",
            // LinearLayout[ImageView, TextView "3 min"]] yields "child0"="Title" and
            // "child1_child1"="3 min"; the ImageView is neither a text nor a group and adds
            // nothing.
            String key = (prefix == null ? "child" : prefix + "_child") + j;
            String value = null;
            View child = viewGroup.getChildAt(j);
            // INVISIBLE and GONE children are both skipped, along with everything inside them.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof TextView) {
                TextView textView = (TextView)child;
                value = textView.getText().toString();
            } else if (child instanceof ViewGroup) {
                // 深度和前缀只在子 ViewGroup 内部累加
                ViewGroup parent = (ViewGroup)child;
                if (parent.getChildCount() > 0) {
                    // A nested group adds its own entries through recursion, and its value stays
                    // null, so the group itself is never stored. Empty groups are skipped.
                    ViewTraceUtils.collectSubTexts(parent, parent.getChildCount(), i + 1, key, subtexts);
                } else {
                    continue;
                }
            }

            if (!TextUtils.isEmpty(value)) {
                subtexts.add(new String[]{key, value});
            }
        }
    }

    /**
     * Identifies an object by its runtime class name and hashCode, for example
     * "com.example.Foo#12345". Equal objects with equal hash codes get the same description.
     */
    public static String describeObject(@NonNull Object obj) {
        return new StringBuilder(obj.getClass().getName()).append("#").append(obj.hashCode()).toString();
    }

    /**
     * Hashes the two parts joined by "#" and returns the decimal hash, which may be negative.
     */
    private static String hashKey(String part1, String part2) {
        return (part1 + "#" + part2).hashCode() + "";
    }

    /**
     * Searches declared fields of the class and then each superclass, so a subclass field hides an
     * inherited one of the same name. Any exception, including an access failure on a found field,
     * moves the search up the hierarchy. Null is returned for null or String input, for a missing
     * field, and for a field whose value is null.
     */
    public static Object getFieldValue(Object obj, String fieldName) {
        if (obj == null || obj instanceof String) {
            return null;
        }
        Class<?> cls = obj.getClass();
        while (cls != null) {
            try {
                Field field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(obj);
            } catch (Exception e) {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Unlike getFieldValue, a name declared by no class in the hierarchy throws
     * NoSuchFieldException. Null and String inputs still return null without throwing, and a
     * failure while reading the value is logged and gives null.
     */
    public static Object getFieldValueOrThrow(Object obj, String fieldName) throws NoSuchFieldException {
        if (obj == null || obj instanceof String) {
            return null;
        }
        Field field = null;
        for (Class<?> cls = obj.getClass(); cls != null; cls = cls.getSuperclass()) {
            try {
                field = cls.getDeclaredField(fieldName);
                field.setAccessible(true);
                break;
            } catch (NoSuchFieldException e) {
                // 继续查找父类
            }
        }
        if (field == null) {
            throw new NoSuchFieldException();
        }
        try {
            return field.get(obj);
        } catch (Exception e) {
            logError(e);
            return null;
        }
    }

    public static Object getFieldBySerializedName(Object obj, String serializedName) {
        if (obj == null || TextUtils.isEmpty(serializedName)) {
            return null;
        }
        Class<?> cls = obj.getClass();
        while (cls != null) {
            try {
                Field[] fields = cls.getDeclaredFields();
                if (fields == null || fields.length == 0) {
                    // The continue still runs the finally block, so the search moves to the
                    // superclass instead of repeating the same class forever.
                    continue;
                }
                for (Field field : fields) {
                    field.setAccessible(true);
                    SerializedName serializedNameObj = field.getAnnotation(SerializedName.class);
                    if (serializedNameObj != null && TextUtils.equals(serializedNameObj.value(), serializedName)) {
                        return field.get(obj);
                    }
                }
            } catch (Exception e) {
                // 继续查找父类
            }
            finally {
                cls = cls.getSuperclass();
            }
        }
        return null;
    }

    /**
     * Reads an Integer "indexOfList" field from the view's trace data, or from the data wrapped in
     * a WrapModuleData. Any other case, including a missing field or empty wrapped data, gives -1.
     */
    private static int getIndexOfList(View view) {
        Object traceData = getTraceData(view);
        Object indexOfList = null;
        if (traceData != null && traceData instanceof WrapModuleData) {
            WrapModuleData wrapModuleData = (WrapModuleData)traceData;
            if (wrapModuleData.data == null) {
                return -1;
            }
            indexOfList = getFieldValue(wrapModuleData.data, "indexOfList");
        } else {
            indexOfList = getFieldValue(traceData, "indexOfList");
        }
        if (indexOfList != null && indexOfList instanceof Integer) {
            return (Integer)indexOfList;
        }
        return -1;
    }

    /**
     * Looks only at direct children: a TextView whose text equals the change-text resource, or a
     * LinearLayout with exactly two children whose second child is such a TextView.
     */
    public static boolean isChangeButtonLayout(View view) {
        int childCount;
        if (view instanceof ViewGroup && (childCount = ((ViewGroup)view).getChildCount()) != 0) {
            String changeText = view.getContext().getString(R.string.trace_txt_change);
            for (int i = 0; i < childCount; i++) {
                View child = ((ViewGroup)view).getChildAt(i);
                if (child instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) child;
                    if (linearLayout.getChildCount() == 2) {
                        View secondChild = linearLayout.getChildAt(1);
                        if (secondChild instanceof TextView) {
                            TextView textView = (TextView) secondChild;
                            if (TextUtils.equals(textView.getText(), changeText)) {
                                return true;
                            }
                        }
                    }
                } else if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    if (TextUtils.equals(textView.getText(), changeText)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only direct TextView children are compared with the resource text; nested texts are not
     * examined.
     */
    public static boolean hasUninterestingText(View view) {
        int childCount;
        if (view instanceof ViewGroup && (childCount = ((ViewGroup)view).getChildCount()) != 0) {
            String string = view.getContext().getString(R.string.trace_txt_uninteresting);
            for (int i = 0; i < childCount; i++) {
                View child = ((ViewGroup)view).getChildAt(i);
                if (child instanceof TextView) {
                    TextView textView = (TextView) child;
                    if (TextUtils.equals(textView.getText(), string)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only a RadioButton whose text equals the refresh-text resource matches.
     */
    public static boolean isRefreshRadio(View view) {
        if (view instanceof RadioButton) {
            String string = view.getContext().getString(R.string.trace_txt_refresh);
            RadioButton radio = (RadioButton) view;
            return TextUtils.equals(string, radio.getText());
        }
        return false;
    }

    /**
     * Returns the nearest ancestor tagged as page root with Boolean true, or the platform
     * DecorView if reached first. A false tag is skipped, the tag must be a Boolean or the cast
     * throws, and null is returned when neither is found.
     */
    public static View findPageRootGroup(View view) {
        if (view == null) {
            return null;
        }
        ViewParent parent = view.getParent();
        boolean isRootView = false;
        while (parent != null && parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            Object tag = viewGroup.getTag(R.id.trace_mark_view_is_page_root_view);
            if (tag != null) {
                isRootView = (Boolean)tag;
            }
            if (isRootView || TextUtils.equals("com.android.internal.policy.DecorView", parent.getClass().getName())) {
                return viewGroup;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Produces a 1-based position for the view. A positive indexOfList from its trace data wins,
     * and special "change" or "more" style buttons report 1. List parents report adapter position
     * plus 1. Otherwise container rules are applied while climbing the parents. A null view gives
     * 1 and a view without a parent gives 0, while any exception is logged and gives 1.
     */
    public static int getViewIndex(View view) {
        if (view == null) {
            return 1;
        }
        try {
            int index = getIndexOfList(view);
            if (index > 0) {
                return index;
            }
            if (isChangeButtonLayout(view)) {
                return 1;
            }
            ViewParent viewParent = view.getParent();
            if (viewParent == null) {
                return 0;
            }
            try {
                SpecialProperty specialProperty = new SpecialProperty();
                // A full trace record is built here only to reuse its 1-based child index and the
                // text and sub-texts it gathers into specialProperty. Exceptions in this block are
                // logged, and the structural rules below are then applied.
                TraceRecord traceRecord = buildTraceData(view,
                        getViewIdName(view), specialProperty);
                String flowText = view.getContext().getString(R.string.trace_txt_flow);
                // A parent whose simple class name contains the flow-text resource uses the view's
                // child index within that parent, which is the record's 1-based index.
                if (viewParent.getClass().getSimpleName().contains(flowText)) {
                    return traceRecord.index;
                }
                String moreString = view.getContext().getString(R.string.trace_txt_more);
                String seeMoreString = view.getContext().getString(R.string.trace_txt_see_more);
                String playString = view.getContext().getString(R.string.trace_txt_play);
                if (!TextUtils.isEmpty(specialProperty.text)) {
                    if(specialProperty.text.startsWith(moreString)
                            || specialProperty.text.startsWith(seeMoreString)
                            || specialProperty.text.startsWith(playString)) {
                        return 1;
                    }
                }
                String allString = "";
                String playAllkey = "";
                String changeString = view.getContext().getString(R.string.trace_txt_change);
                playAllkey = view.getContext().getString(R.string.trace_txt_play);
                allString = view.getContext().getString(R.string.trace_txt_all);
                // Reports 1 when the sub-text stored under the play-text key equals the change or
                // all text. subText is null when the view is not a group or shows no text.
                if (specialProperty.subText != null &&
                        (TextUtils.equals(
                                specialProperty.subText.get(playAllkey), changeString)
                                || TextUtils.equals(
                                specialProperty.subText.get(playAllkey), allString))) {
                    return 1;
                }
            } catch (Exception e) {
                logError(e);
            }

            if (viewParent instanceof ViewGroup) {
                List<Integer> parentPositions = new ArrayList<>();
                ViewGroup viewParentGroup = (ViewGroup)viewParent;
                boolean isRecycler = viewParentGroup instanceof RecyclerView;
                boolean isGrid = viewParentGroup instanceof GridView;
                if (viewParentGroup instanceof AbsListView) {
                    // For adapter lists the header-adjusted position plus 1 is returned. For
                    // example, position 3 gives 4, and an unresolvable view falls back to 0 + 1.
                    return getPositionAndViewType((AbsListView) viewParentGroup, view)[0] + 1;
                }

                if (isRecycler) {
                    // NO_POSITION (-1) for a detached item gives 0.
                    return ((RecyclerView) viewParentGroup).getChildAdapterPosition(view) + 1;
                }
                if (isGrid) {
                    return ((GridView) viewParentGroup).getPositionForView(view) + 1;
                }

                // Climbs one level per pass and records the current view's index in each
                // container. The first container matching a rule decides the result: a radio
                // group, a RecyclerView, a horizontal scroller, a pager, or a parent with the
                // multi-same-sub-view marker. Containers matching no rule are passed by.
                while (viewParent != null && viewParent instanceof ViewGroup) {
                    ViewGroup container = (ViewGroup) viewParent;
                    int childIndex = container.indexOfChild(view);
                    parentPositions.add(childIndex);
                    boolean subMultiView = hasMultiSameSubView(container);
                    boolean isHorizontalView = container instanceof HorizontalScrollView;
                    boolean isRadioGroup = container instanceof RadioGroup;
                    boolean isRecyclerView = container instanceof RecyclerView;

                    if (isRadioGroup) {
                        return childIndex + 1;
                    }

                    if (isRecyclerView) {
                        return ((RecyclerView) container).getChildAdapterPosition(view) + 1;
                    }

                    if (isHorizontalView) {
                        if (parentPositions.size() >= 2) {
                            // Uses the index recorded two levels below the scroller, that is, the
                            // item's position in the scroller's content group. Example: a view at
                            // index 3 of a LinearLayout inside a HorizontalScrollView records [3,
                            // 0] and returns 4.
                            return parentPositions.get(parentPositions.size() - 2) + 1;
                        }
                    } else if (container instanceof ViewPager) {
                        ViewPager pager = (ViewPager) container;
                        int position = 0;
                        if (pager.getChildCount() > 0) {
                            // The current page is reduced modulo the attached child count.
                            // Example: item 5 with 3 attached pages gives 5 % 3 = 2, which returns
                            // 3. With no attached children the result is 1.
                            position = pager.getCurrentItem() % pager.getChildCount();
                        }
                        return position + 1;
                    } else if (subMultiView) {
                        ViewParent pp = viewParent.getParent();
                        if (pp != null) {
                            int grandChildIndex = -1;
                            // Counts only the grandparent's marked children up to this container,
                            // giving its rank among them. If the container is not itself marked,
                            // the count ends at the last marked sibling.
                            for (int j = 0; j < ((ViewGroup) pp).getChildCount(); j++) {
                                View grandChild = ((ViewGroup) pp).getChildAt(j);
                                if (hasMultiSameSubView(grandChild)) {
                                    grandChildIndex++;
                                    if (grandChild == viewParent) {
                                        break;
                                    }
                                }
                            }
                            // Assumes each marked sibling holds as many children as this
                            // container. Example: marked siblings A, B, C with the container being
                            // B (rank 1), 4 children, and the view at index 2 give 1*4 + 2 + 1 =
                            // 7.
                            int position = grandChildIndex * container.getChildCount() + childIndex;
                            return position + 1;
                        }
                    }

                    viewParent = viewParent.getParent();
                    // The container becomes the child for the next level, so indexOfChild finds it
                    // inside its own parent.
                    view = container;
                }
            }
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
            return 1;
        }
        // Climbing ended without any container matching a rule, so the first position is reported.
        return 0 + 1;
    }

    /**
     * Writes only the throwable's message at debug level, so the stack trace is not kept; a null
     * throwable is ignored.
     */
    public static void logError(Throwable t) {
        if(t == null){
            return;
        }
        TraceLog.debug("xmtrace", t.getMessage());
    }
}
