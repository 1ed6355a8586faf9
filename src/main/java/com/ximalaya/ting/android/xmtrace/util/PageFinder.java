/*
 * Works out which page the user is on for tracing, as a page class name. getCurrentPageName takes
 * the top activity and collects its visible fragments that count as the top of their back stack.
 * It does this pre-order through getVisibleFragmentList and collectChildFragments, which also fill
 * a map keyed by class name. Two player fragment classes win outright; otherwise
 * findTopVisibleFragment picks a large enough fragment from the end of the list. Failing that, a
 * breadth-first walk over the content view uses fillNodeDetails to find views tagged as page
 * roots. extractBundleData and getPageParams turn intent extras, fragment arguments and callback
 * data into one parameter map.
 */
package com.ximalaya.ting.android.xmtrace.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.R;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PageFinder {

    /**
     * One node of the breadth-first view walk in getCurrentPageName; the view is held only weakly,
     * so a node whose view has been collected is skipped when polled.
     */
    public static class PageNode {
        public String position;
        public String viewClassName;// View的类名
        /**
         * True only for a view tagged as page root whose fragment, if it has one, is shown, and
         * which is not an empty ViewGroup.
         */
        public boolean isPageRoot;
        public String pageClassName;// 当前节点生效的页面
        public String fragmentTitle;// fragment标题
        public String description;
        public String remark;
        /**
         * Set false by fillNodeDetails when a page-root view's fragment is not shown; the walk
         * then drops this node and never enqueues its children.
         */
        public boolean valid;
        public WeakReference<View> viewRef; // View weak reference
        public Bundle arguments; // page params
        public Object traceData;
        /**
         * Filled only in page-depth mode, from extractBundleData or getPageParams.
         */
        public Map pageParams;
        /**
         * viewId名称
         */
        public String viewIdName;
        public String viewId;
    }

    /**
     * Depth-first: a fragment is added when it is added, not hidden, user-visible and has a view,
     * and only such fragments are descended into, so a hidden parent hides its whole subtree. The
     * set drops duplicates.
     */
    @SuppressLint("RestrictedApi")
    public static void collectVisibleChildFragments(Fragment parentFragment, Set<Fragment> fragmentList) {
        // A null manager or fragment list adds nothing, as does an empty list.
        if (parentFragment == null
                || parentFragment.getChildFragmentManager() == null
                || parentFragment.getChildFragmentManager().getFragments() == null) {
            return;
        }
        List<Fragment> fragments = parentFragment.getChildFragmentManager().getFragments();
        if (fragments.isEmpty()) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null
                    && fragment.isAdded()
                    && !fragment.isHidden()
                    && fragment.getUserVisibleHint()
                    && fragment.getView() != null
                    ) {
                fragmentList.add(fragment);
                collectVisibleChildFragments(fragment, fragmentList);
            }
        }
    }

    /**
     * Same visibility filter as collectVisibleChildFragments, applied to the activity's top-level
     * fragments and then to their children; an activity that is not a FragmentActivity yields an
     * empty set.
     */
    public static Set<Fragment> getVisibleFragments(Activity activity) {
        Set<Fragment> fragments = new HashSet<>();

        if (!(activity instanceof FragmentActivity)) {
            return fragments;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        if (fragmentActivity.getSupportFragmentManager() == null) {
            return fragments;
        }
        List<Fragment> topFragments = fragmentActivity.getSupportFragmentManager().getFragments();
        if (topFragments == null || topFragments.isEmpty()) {
            return fragments;
        }

        for (Fragment fragment : topFragments) {
            if (fragment != null
                    && fragment.isAdded()
                    && !fragment.isHidden()
                    && fragment.getUserVisibleHint()
                    && fragment.getView() != null) {
                fragments.add(fragment);

                // if fragment has child fragments, collect them
                collectVisibleChildFragments(fragment, fragments);
            }
        }

        return fragments;
    }

    /**
     * Scans back-stack entries from index 0 and returns false at the first entry whose name equals
     * the fragment's tag, or where both are null; it returns true when the stack is empty or no
     * entry matches. Example: entries "a","b","c" with tag "x" run to index 2 and return true,
     * while tag "b" breaks at index 1 and returns false.
     */
    private static boolean isTopOfBackStack(Fragment fragment) {
        int backStackCount = fragment.getFragmentManager().getBackStackEntryCount();
        if (backStackCount == 0) {
            return true;
        }
        for (int index = 0; index < backStackCount; index++) {
            FragmentManager.BackStackEntry backStackEntry = fragment.getFragmentManager()
                    .getBackStackEntryAt(index);
            if (backStackEntry.getName() != null && backStackEntry.getName().equals(fragment.getTag())) {
                break;
            }
            if(backStackEntry.getName() == null && fragment.getTag() == null){
                break;
            }
            if (index == backStackCount - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param parentFragment
     * @param fragmentList
     * @return true: parentFragment为空或没有子fragment
     */
    @SuppressLint("RestrictedApi")
    public static boolean collectChildFragments(Fragment parentFragment, List<Fragment> fragmentList, Map<String, Fragment> map) {
        if (parentFragment == null
                || parentFragment.getChildFragmentManager() == null
                || parentFragment.getChildFragmentManager().getFragments() == null) {
            return true;
        }
        List<Fragment> fragments = parentFragment.getChildFragmentManager().getFragments();
        if (fragments.isEmpty()) {
            return true;
        }

        for (Fragment fragment : fragments) {
            if (fragment != null
                    && fragment.isAdded()
                    && !fragment.isHidden()
                    && fragment.getUserVisibleHint()
                    && fragment.getView() != null) {
                if (isTopOfBackStack(fragment)) {
                    fragmentList.add(fragment);
                    // Keyed by binary class name, so a later fragment of the same class overwrites
                    // an earlier one.
                    map.put(fragment.getClass().getName(), fragment);
                }
                collectChildFragments(fragment, fragmentList, map);
            }
        }
        return false;
    }

    /**
     * 查找当前可见的(state = added and getUserVisibleHint())，栈顶的Fragment。（注意，是栈顶，不是用户目前实际可见的Fragment）
     * <p>
     * Get the visible fragments which are the top of back stack.
     *
     * @param activity activity
     * @return fragment list
     */
    public static List<Fragment> getVisibleFragmentList(Activity activity, Map<String, Fragment> map) {
        // Pre-order: a parent precedes its children, so deeper and later fragments sit toward the
        // end, which findTopVisibleFragment scans first.
        List<Fragment> fragments = new LinkedList<>();

        if (!(activity instanceof FragmentActivity)) {
            return fragments;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        if (fragmentActivity.getSupportFragmentManager() == null) {
            return fragments;
        }
        List<Fragment> topFragments = fragmentActivity.getSupportFragmentManager().getFragments();
        if (topFragments == null || topFragments.isEmpty()) {
            return fragments;
        }

        for (Fragment fragment : topFragments) {
            if (fragment != null
                    && fragment.isAdded()
                    && !fragment.isHidden()
                    && fragment.getUserVisibleHint()
                    && fragment.getView() != null) {

                if (isTopOfBackStack(fragment)) {
                    fragments.add(fragment);
                    map.put(fragment.getClass().getName(), fragment);
                }

                // if fragment has child fragments, collect them
                collectChildFragments(fragment, fragments, map);
            }
        }

        return fragments;
    }

    /**
     * Shared static cache of the reflected getCurrentFragment method, held weakly. It is resolved
     * against the class of the first object passed and reused on later calls until collected.
     */
    private static WeakReference<Method> cachedMethodRef;

    /**
     * Walks the list from last to first and skips fragments without a view, the welcome fragment
     * and pages configured as common (isCommon == 1). It returns the first fragment whose root
     * view is taller than a quarter of the screen and wider than half of it. Example: on a
     * 1080x1920 screen the limits are 540 wide and 480 high, so a 1080x400 fragment is passed
     * over.
     */
    public static Fragment findTopVisibleFragment(List<Fragment> fragmentList, ViewTraceUtils.TraceRecord record) {
        Fragment fragment = null;
        if (fragmentList == null || fragmentList.isEmpty()) {
            return fragment;
        }

        // has tabFragment(ManageFragment)
        boolean hasTabFragment = TextUtils.equals(fragmentList.get(0).getClass().getSimpleName(), "ManageFragment");
        // These hold thresholds, not screen sizes: a quarter of the height and half the width.
        int screenHeight = AppInfo.getScreenHeight() / 4;
        int screenWidth = AppInfo.getScreenWidth() / 2;
        // When the first fragment is the tab host, only its current tab may be chosen. If that tab
        // is common or cannot be found, it is set or left null and the tab filter below is off.
        Fragment currentTabFragment = hasTabFragment ? getCurrentFragment((fragmentList.get(0))) : null;
        if (currentTabFragment != null) {
            String fragmentTitle = ViewTraceUtils.getFragmentTitle(currentTabFragment.getView());
            ConfigModel pageConfigItem = ConfigDataModel.findPageConfigModel(currentTabFragment.getClass().getCanonicalName(), fragmentTitle, record);
            if (pageConfigItem != null && pageConfigItem.isCommon == 1) {
                currentTabFragment = null;
            }
        }
        for (int i = fragmentList.size() - 1; i >= 0; i--) {
            fragment = fragmentList.get(i);
            View rootView = fragment.getView();
            if (rootView == null) {
                continue;
            }
            String name = fragment.getClass().getCanonicalName();
            // 过滤掉引导页
            if (name.endsWith(".WelcomeFragment")) {
                continue;
            }

            String fragmentTitle = ViewTraceUtils.getFragmentTitle(fragment.getView());
            ConfigModel pageConfigItem = ConfigDataModel.findPageConfigModel(name, fragmentTitle, record);
            if (pageConfigItem != null && pageConfigItem.isCommon == 1) {// 排除常驻页面
                continue;
            }

            if (hasTabFragment) {
                if (currentTabFragment != null && fragment != currentTabFragment) {
                    continue;
                }
            }
            if (rootView.getMeasuredHeight() > screenHeight
                    && rootView.getMeasuredWidth() > screenWidth) {
                // fragment对应的View的大小大于屏幕的一定比例(这里是高度的1/4、宽度的1/2)
                return fragment;
            }
        }
        return null;
    }

    /**
     * Invokes a no-argument getCurrentFragment declared on the object's own class;
     * getDeclaredMethod does not see inherited methods. Any exception, such as a missing method or
     * a result that is not a Fragment, yields null.
     */
    private static Fragment getCurrentFragment(Object object) {
        Class cls = object.getClass();
        try {
            Method m = null;
            if (cachedMethodRef != null) {
                m = cachedMethodRef.get();
            }
            if (m == null) {
                m = cls.getDeclaredMethod("getCurrentFragment");
                m.setAccessible(true);
                cachedMethodRef = new WeakReference<>(m);
            }
            return (Fragment) m.invoke(object);
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Returns a canonical class name or null. The two player fragments are checked first, so
     * either wins whenever it was collected as top of back stack, whatever its size.
     */
    public static String getCurrentPageName(ViewTraceUtils.TraceRecord record) {
        Activity activity = AppInfo.getTopActivity();
        if (activity == null) {
            return null;
        }

        Map<String, Fragment> map = new HashMap<>();
        List<Fragment> fragmentList = getVisibleFragmentList(activity, map);

        // 针对播放页特殊处理
        if (map.containsKey("com.ximalaya.ting.android.main.playModule.PlayFragment")) {
            return map.get("com.ximalaya.ting.android.main.playModule.PlayFragment").getClass().getCanonicalName();
        } else if (map.containsKey("com.ximalaya.ting.android.main.playpage.fragment.AudioPlayFragment")) {
            return map.get("com.ximalaya.ting.android.main.playpage.fragment.AudioPlayFragment").getClass().getCanonicalName();
        } else {// 常规处理

            Fragment topFragment = findTopVisibleFragment(fragmentList, record);
            if (topFragment != null) {
                return topFragment.getClass().getCanonicalName();
            }
        }

        // Fallback when no fragment qualifies: a breadth-first walk from the content view collects
        // page-root nodes, shallower ones first.
        View rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        List<PageNode> matchedPageNodeList = new ArrayList<>();

        PageNode rootNode = new PageNode();
        rootNode.viewRef = new WeakReference<View>(rootView);

        LinkedList<PageNode> travelQueue = new LinkedList<>();
        travelQueue.add(rootNode);

        Intent intent = activity.getIntent();
        while (!travelQueue.isEmpty()) {
            PageNode curNode = travelQueue.poll();
            if (curNode == null) {
                continue;
            }
            View curView = curNode.viewRef.get();
            if (curView == null) {
                continue;
            }
            // Non-depth mode sets only the identifying fields; arguments, trace data and params
            // stay null.
            fillNodeDetails(intent, fragmentList, curNode, curView, false);
            if (!curNode.valid) {
                continue;
            }
            if (curNode.isPageRoot) {
                matchedPageNodeList.add(curNode);
            }
            // Children go to the queue's tail, which keeps the walk breadth-first; invalid nodes
            // never reach here, so hidden fragments' subtrees are pruned.
            addChildNodes(curView, curNode, travelQueue);
        }
        if (!matchedPageNodeList.isEmpty()) {
            int screenWidth = AppInfo.getScreenWidth() / 2;
            int screenHeight = AppInfo.getScreenHeight() / 4;
            // As with fragments, the last match (the deepest or latest) that passes the size
            // limits wins; its pageClassName can be null if the root carried no page class tag.
            for (int i = matchedPageNodeList.size() - 1; i >= 0; i--) {
                PageNode node = matchedPageNodeList.get(i);
                if (node.viewRef == null || node.viewRef.get() == null) {
                    continue;
                }
                rootView = node.viewRef.get();
                if (rootView.getMeasuredHeight() > screenHeight
                        && rootView.getMeasuredWidth() > screenWidth) {
                    return node.pageClassName;
                }
            }
        }
        return null;
    }

    /**
     * Null for views without an id; otherwise the id's resource name from ViewTraceUtils.
     */
    public static String getViewIdName(View view) {
        int viewId = view.getId();
        return View.NO_ID == viewId ? null :
                ViewTraceUtils.getResourceName(view.getContext(), viewId);
    }

    /**
     * A match needs both the same canonical class name and the very same root view object, so two
     * instances of one fragment class are told apart.
     */
    public static Fragment findFragmentFromSet(Set<Fragment> fragmentSet, String canonicalName, View fragRootView) {
        if (fragmentSet == null || fragmentSet.isEmpty()) {
            return null;
        }
        for (Fragment fragment : fragmentSet) {
            if (fragment.getClass().getCanonicalName().equals(canonicalName)) {
                if (fragment.getView() == fragRootView) {// 同一个对象
                    return fragment;
                }
            }
        }
        return null;
    }

    public static Fragment findFragmentFromList(List<Fragment> fragmentList, String canonicalName, View fragRootView) {
        if (fragmentList == null || fragmentList.isEmpty()) {
            return null;
        }
        for (Fragment fragment : fragmentList) {
            if (fragment.getClass().getCanonicalName().equals(canonicalName)) {
                if (fragment.getView() == fragRootView) {// 同一个对象
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Page-depth variant of fillNodeDetails, which also collects arguments, callback data and
     * params.
     */
    private static void fillNode(Intent intent, List<Fragment> fragmentList, PageNode curNode, View curView
    ) {
        fillNodeDetails(intent, fragmentList, curNode, curView, true);
    }

    /**
     * A view counts as a page root only if its root-marker tag is true. A tagged view whose id
     * name is not "content" is matched to a fragment in fragmentList by page class and root view.
     * If that fragment is missing or not shown, the node is made invalid and the method returns
     * early. Untagged views stay valid but are not roots. Since fragmentList holds only
     * top-of-back-stack fragments, a fragment that fails isTopOfBackStack is treated here as not
     * shown.
     */
    private static void fillNodeDetails(Intent intent, List<Fragment> fragmentList, PageNode curNode, View curView,
                                        boolean isPageDepthMode) {
        String viewIdName = getViewIdName(curView);
        curNode.viewIdName = viewIdName;

        curNode.viewClassName = (curView.getClass().getCanonicalName());
        Object tag = curView.getTag(R.id.trace_mark_view_is_page_root_view);
        // The tag must be a Boolean when present; absent means not a root.
        boolean isRootView = tag != null ? (boolean) tag : false;
        boolean isChildOfParent = true;
        curNode.valid = true;

        String traceId = null;
        Fragment traceFragment = null;
        Bundle ret = null;
        if (isRootView) {
            Object o = curView.getTag(R.id.trace_record_page_class_current);
            String pageCurrentClass = (String) (o != null ? o : null);
            traceId = pageCurrentClass;
            // A root whose id name is "content" is not looked up as a fragment; it is handled as
            // the activity's own page below.
            if (traceId != null && !"content".equals(viewIdName)) {
                traceFragment = PageFinder.findFragmentFromList(fragmentList, pageCurrentClass, curView);
                if ((traceFragment == null || !traceFragment.isAdded()
                        || !traceFragment.isVisible() || traceFragment.isHidden()
                        || !traceFragment.getUserVisibleHint())) {// 没有显示的Fragment
                    isChildOfParent = false;
                }
            }

            if (!isChildOfParent) {
                curNode.valid = false;
                return;
            }
            // An empty ViewGroup root stays valid but is not counted as a page root.
            if (curView instanceof ViewGroup && ((ViewGroup) curView).getChildCount() == 0) {
                isChildOfParent = false;
            }
        } else {
            isChildOfParent = false;
        }
        curNode.isPageRoot = isChildOfParent;
        // This always overwrites the class name a child inherited in addChildNodes, with null for
        // non-root views.
        curNode.pageClassName = (traceId);

        AutoTraceHelper.DataCallback callback = null;
        String fragmentTitle = null;
        Object data = null;
        if (isChildOfParent && traceFragment != null) {
            // The title is read in both modes; the arguments and data below only in depth mode.
            fragmentTitle = ViewTraceUtils.getFragmentTitle(traceFragment.getView());
            if (isPageDepthMode) {
                ret = traceFragment.getArguments();
                callback = ViewTraceUtils.getPageDataCallback(traceFragment.getView());
                if (callback != null) {
                    data = callback.getData2();
                }
                // Params are set only when arguments or callback data exist.
                if (ret != null || data != null) {
                    Map map = extractBundleData(ret, data);
                    curNode.pageParams = (map); //该字段是参数map
                }
            }
        } else if (isPageDepthMode && isChildOfParent && "content".equals(viewIdName)) {
            Map pageParams = getPageParams(intent, curView);
            curNode.pageParams = (pageParams);
            ret = intent != null ? intent.getExtras() : null;
            callback = ViewTraceUtils.getRootPageDataCallback(curView);
            if (callback != null) {
                data = callback.getData2();
            } else {
                data = null;
            }
        } else if (isPageDepthMode) {
            // Any other view in depth mode carries only its own trace data.
            data = ViewTraceUtils.getTraceData(curView);
        }
        curNode.arguments = (ret);
        curNode.traceData = (data);
        curNode.fragmentTitle = (fragmentTitle);// fragment标题
    }

    /**
     * Enqueues only visible ViewGroup children, skipping list and recycler views and leaf views. A
     * non-ViewGroup or an empty group adds nothing.
     */
    private static void addChildNodes(View curView, PageNode curNode, LinkedList<PageNode> travelQueue) {
        if (!(curView instanceof ViewGroup)) {
            return;
        }
        ViewGroup vGroup = (ViewGroup) curView;
        if (vGroup.getChildCount() == 0) {
            return;
        }

        for (int i = 0; i < vGroup.getChildCount(); i++) {
            View child = vGroup.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof AbsListView || child instanceof RecyclerView ||
                    child instanceof GridView) {
                continue;// 不处理列表
            }
            if (!(child instanceof ViewGroup)) {//不处理叶子节点
                continue;
            }

            PageNode childNode = new PageNode();
            childNode.pageClassName = curNode.pageClassName;
            childNode.viewRef = new WeakReference<View>(child);
            travelQueue.add(childNode);
        }
    }


    /**
     * Reads the Bundle's internal mMap by reflection: from Bundle itself up to API 20, and from
     * its superclass from API 21. The map returned is that internal map, not a copy, so
     * "append#data" is written into the Bundle's own storage. Example: extras {id=5} with data X
     * give {id=5, append#data=X}. Any failure is logged and an empty map is returned.
     */
    public static Map extractBundleData(Bundle ret, Object data) {
        Map map = new HashMap();
        if (ret == null && data == null) {
            return map;
        }

        try {
            Object o = null;
            if (ret != null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    Field mMap = ret.getClass().getDeclaredField("mMap");
                    mMap.setAccessible(true);
                    o = mMap.get(ret);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Field mMap = ret.getClass().getSuperclass().getDeclaredField("mMap");
                    mMap.setAccessible(true);
                    o = mMap.get(ret);
                }
            }
            // With no bundle, or a null internal map, a fresh map carries the data alone.
            if (o == null) {
                o = new HashMap();
            }
            if (o instanceof Map) {
                Map bundleMap = (Map) o;
                if (data != null) {
                    bundleMap.put("append#data", data);
                }
                // An empty bundle map is swapped for the fresh empty map rather than handed out.
                if (bundleMap.size() == 0) {
                    return map;
                }
                return bundleMap;
            }

        } catch (NoSuchFieldException e) {
            ViewTraceUtils.logError(e);

        } catch (IllegalAccessException e) {
            ViewTraceUtils.logError(e);
        } catch (Exception e) {
            ViewTraceUtils.logError(e);
        }
        return map;
    }

    /**
     * Returns null, not an empty map, when there are neither intent extras nor root callback data;
     * otherwise both are merged by extractBundleData.
     */
    public static Map getPageParams(Intent intent, View contentView) {
        AutoTraceHelper.DataCallback callback = ViewTraceUtils.getRootPageDataCallback(contentView);
        // add data from bundle
        Bundle ret = null;
        if (intent != null) {
            ret = intent.getExtras();
        }
        Object data;
        if (callback != null) {
            data = callback.getData2();
        } else {
            data = null;
        }
        if (ret == null && data == null) {
            return null;
        }
        return extractBundleData(ret, data);
    }
}
