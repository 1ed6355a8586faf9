/*
 * A title bar for a hybrid page that fades in as a progress value rises from 0 to 1, driving
 * background alpha, icon cross-fades and title visibility. setupActionBar must run first: it
 * inflates the fade layout into this view through an AspectJ around-advice and caches the back
 * icon, close icon, title and bar container that most other methods dereference. Menu tabs are
 * kept in menuItems and only turned into views by removeAllTabs, which then reapplies the last
 * progress. Per-tab ProgressListeners share the tab ids as keys, so removing a tab also drops its
 * listener.
 */
package com.ximalaya.kidknowledge.pages.common.provider.ui.fadetitle;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.widgets.fragment.HybridViewFragment;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.view.CrossFadeIcon;
import com.ximalaya.ting.android.hybridview.view.PageTab;
import com.ximalaya.ting.android.hybridview.view.ProgressListener;
import com.ximalaya.ting.android.hybridview.view.TitleBarApi;
import com.ximalaya.ting.android.hybridview.view.TitleBarProgressApi;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.LinkedList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 默认的fadetitle ui
 *
 */
public class DefaultFadeTitleView extends LinearLayout implements TitleBarProgressApi {


    /**
     * Keyed by tab id, so setProgressListener replaces an earlier listener for the same id and
     * removeTab can drop it; created lazily.
     */
    private HashMap<String, ProgressListener> fadeListeners;//进度改变监听

    private ViewGroup actionBarContainer;
    private CrossFadeIcon backIcon;//返回按钮
    private CrossFadeIcon closeIcon;//关闭键
    private TextView titleView;//标题
    private Context context;
    private boolean displayHomeAsUp;
    /**
     * Ordered newest first by addTab; becomes null again after showTitleBar.
     */
    private LinkedList<PageTab> menuItems;//right menu item
    /**
     * Last value given to setProgress, reused by setTitle and removeAllTabs so new state matches
     * the current fade.
     */
    private float fadeProgress;//进度
    private Drawable backgroundDrawable;//背景
    /**
     * Appended to a drawable name to look up the second icon layer in setLayerIcons.
     */
    private static final String lowLayerSuffix = "_low";//low layer icon suffix


    //returns the layout to inflate, or -1 when the action bar is hidden
    @TargetApi(19)
    @Override
    public int computeOffset(int systemUiVisibility, int layoutResId) {
        // A value of 1 hides the bar and returns -1; otherwise a -1 layout falls back to the
        // default fade layout, and any other id passes through unchanged.
        if (systemUiVisibility == 1) {
            if (actionBarContainer != null) {
                actionBarContainer.setVisibility(View.GONE);
            }
            layoutResId = -1;
        } else if (layoutResId == -1) {
            layoutResId = HybridEnv.getResourceId("component_actionbar_for_fade", "layout");
        }
        return layoutResId;
    }

    public DefaultFadeTitleView(Context context) {
        super(context);
        this.context = context;
    }

    public DefaultFadeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DefaultFadeTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Static description of the LayoutInflater.inflate(int, ViewGroup) call that setupActionBar
     * hands to the inflate advice.
     */
    private static JoinPoint.StaticPart inflateJoinPoint = null;

    static {
        initJoinPoints();
    }

    /**
     * Runs once from the static initializer, so the join point exists before any instance calls
     * setupActionBar.
     */
    private static void initJoinPoints() {
        Factory ajcFactory = new Factory("DefaultFadeTitleView.java", DefaultFadeTitleView.class);
        inflateJoinPoint = ajcFactory.makeSJP("method-call",
                ajcFactory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 84);
    }

    // proceeds with the inflate call intercepted by the aspect
    static final View inflateFadeView(DefaultFadeTitleView view, LayoutInflater inflater, int layoutResId, ViewGroup root, JoinPoint joinPoint) {
        // With a non-null root, inflate attaches the layout to root and returns root itself, so
        // setupActionBar receives this view and searches its own subtree.
        return inflater.inflate(layoutResId, root);
    }

    /**
     * setup action bar view
     *
     * @param systemUiVisibility layout resource to inflate
     * @param title              title text, or null for the application label
     * @param displayHomeAsUp    true (show) or false (hide)
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public View setupActionBar(int systemUiVisibility, String title, boolean displayHomeAsUp, final HybridViewFragment fragment) throws Throwable {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The join point carries the layout id boxed as an Integer and this view as the parent,
        // matching the inflate(int, ViewGroup) signature.
        JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater, Conversions.intObject(systemUiVisibility), this);
        LayoutInflaterAgent inflaterAgent = LayoutInflaterAgent.aspectOf();
        Object[] state = {this, inflater, Conversions.intObject(systemUiVisibility), this, joinPoint};
        // The state array order must match the casts in InflateFadeViewClosure.run, or inflation
        // fails with a ClassCastException.
        View view = (View) inflaterAgent.aroundInflate(new InflateFadeViewClosure(state).linkClosureAndJoinPoint(4112));
        // The views below are only looked up when the default fade layout was requested; for any
        // other layout the fields stay null.
        if (systemUiVisibility == HybridEnv.getResourceId("component_actionbar_for_fade", "layout")) {
            this.displayHomeAsUp = displayHomeAsUp;
            backIcon = (CrossFadeIcon) view.findViewById(HybridEnv.getResourceId("comp_actionbar_fade_back", "id"));
            backIcon.setOnClickListener(new View.OnClickListener() {
                // Static join point used to report this listener's clicks to PluginAgent.
                private static JoinPoint.StaticPart clickJoinPoint = null;

                static {
                    initJoinPoints();
                }

                private static void initJoinPoints() {
                    Factory ajcFactory = new Factory("DefaultFadeTitleView.java", MethodHandles.lookup().lookupClass());
                    clickJoinPoint = ajcFactory.makeSJP("method-execution",
                            ajcFactory.makeMethodSig("1", "onClick",
                                    "com.ximalaya.kidknowledge.pages.common.provider.ui.fadetitle.DefaultFadeTitleView$1",
                                    "android.view.View", "v", "", "void"), 98);
                }

                @TargetApi(Build.VERSION_CODES.ECLAIR)
                @Override
                public void onClick(View v) {
                    // This listener reports the click to PluginAgent and then closes the
                    // fragment, if there is one.
                    JoinPoint clickPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                    PluginAgent.aspectOf().onClick(clickPoint);
                    if (fragment != null) {
                        fragment.closeFragment();
                    }
                }
            });
            closeIcon = (CrossFadeIcon) view.findViewById(HybridEnv.getResourceId("comp_actionbar_fade_close", "id"));
            closeIcon.setOnClickListener(new View.OnClickListener() {
                private static JoinPoint.StaticPart clickJoinPoint = null;

                static {
                    initJoinPoints();
                }

                private static void initJoinPoints() {
                    Factory ajcFactory = new Factory("DefaultFadeTitleView.java", MethodHandles.lookup().lookupClass());
                    clickJoinPoint = ajcFactory.makeSJP("method-execution",
                            ajcFactory.makeMethodSig("1", "onClick",
                                    "com.ximalaya.kidknowledge.pages.common.provider.ui.fadetitle.DefaultFadeTitleView$2",
                                    "android.view.View", "v", "", "void"), 106);
                }

                @Override
                public void onClick(View v) {
                    JoinPoint clickPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                    PluginAgent.aspectOf().onClick(clickPoint);
                    // A TitleActionListener stored as the close icon's tag takes over the click;
                    // without one, the fragment is closed as with the back icon.
                    Object tag = v.getTag();
                    if (tag != null && tag instanceof TitleBarApi.TitleActionListener) {
                        ((TitleBarApi.TitleActionListener) tag).onTitleAction();
                    } else if (fragment != null) {
                        fragment.closeFragment();
                    }
                }
            });
            titleView = (TextView) view.findViewById(HybridEnv.getResourceId("comp_actionbar_fade_title", "id"));
            actionBarContainer = (ViewGroup) view.findViewById(HybridEnv.getResourceId("comp_fade_actionbar", "id"));

            // Returning true consumes every touch that reaches the bar, so it is not handed on to
            // the parent layouts.
            actionBarContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            // The background starts fully transparent and only becomes visible as setProgress
            // raises its alpha.
            backgroundDrawable = getResources().getDrawable(HybridEnv.getResourceId("component_title_bg", "drawable"));
            if (null != backgroundDrawable) {
                backgroundDrawable.setAlpha(0);
            }
            // setBackground exists from API 16; older devices use the deprecated setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(backgroundDrawable);
            } else {
                setBackgroundDrawable(backgroundDrawable);
            }
            ApplicationInfo info = context.getApplicationInfo();
            PackageManager pm = context.getPackageManager();
            // A null title falls back to the application's label from the package manager.
            titleView.setText(title == null ? info.loadLabel(pm) : title);
        }
        return view;
    }

    @Override
    public void getLocationInWindow(int[] location) {
        if (actionBarContainer != null) {
            actionBarContainer.getLocationInWindow(location);
        }
    }

    @Override
    public void setHomeButtonEnable(boolean enable) {
        // Does nothing until setupActionBar has built the bar and back icon.
        if (actionBarContainer != null && backIcon != null) {
            if (enable) {
                backIcon.setClickable(true);
            } else {
                backIcon.setClickable(false);
            }
        }
    }

    /**
     * show or hide
     */
    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        // INVISIBLE rather than GONE keeps the icon's space, so the title does not shift.
        if (actionBarContainer != null && backIcon != null) {
            if (showHomeAsUp) {
                backIcon.setVisibility(VISIBLE);
            } else {
                backIcon.setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void addTab(PageTab pageTab) {
        // Only updates the list; no view is created until removeAllTabs runs.
        if (menuItems == null) {
            menuItems = new LinkedList<>();
        }
        int flagReplace = 0;//0代表遍历没有找到,1代表已替换
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).id.equals(pageTab.id)) {
                menuItems.set(i, pageTab);
                flagReplace = 1;
                break;
            }
        }
        // A tab with a new id goes to the front: with [a, b], adding c gives [c, a, b], and adding
        // another a afterwards gives [c, a', b].
        if (0 == flagReplace) {
            menuItems.addFirst(pageTab);
        }
    }

    @Override
    public PageTab findItem(String tabId) {
        // Linear search by id; returns null when no tab was ever added or none matches.
        if(menuItems == null) {
            return null;
        }
        for(int i = 0;i < menuItems.size();i++) {
            PageTab pageTab = menuItems.get(i);
            if(pageTab.id.equals(tabId)) {
                return pageTab;
            }
        }
        return null;
    }

    @Override
    public void removeTab(String id) {
        // Needs setupActionBar to have run, since actionBarContainer is used before any null
        // check.
        LinearLayout container = (LinearLayout) actionBarContainer.findViewById(HybridEnv.getResourceId("comp_actionbar_fade_content", "id"));
        if (null == menuItems || null == container) {
            return;
        }
        // Breaking right after remove keeps the for-each iterator from being used on the changed
        // list.
        for (PageTab item : menuItems) {
            if (id.equals(item.id)) {
                menuItems.remove(item);
                break;
            }
        }
        // Tab views are tagged with their id in removeAllTabs, which is how the view is found
        // here.
        View view = container.findViewWithTag(id);
        if (view != null) {
            container.removeView(view);
        }
        if (fadeListeners != null) {
            fadeListeners.remove(id);
        }
    }

    @Override
    public void showTitleBar() {
        // Removes every tab view, drops the tab list and all progress listeners, and restores the
        // plain title in place of any view tagged centerContentView.
        LinearLayout container = (LinearLayout) actionBarContainer.findViewById(HybridEnv.getResourceId("comp_actionbar_fade_content", "id"));
        if (null == menuItems || null == container) {
            return;
        }
        for (PageTab item : menuItems) {
            View view = container.findViewWithTag(item.id);
            if (view != null) {
                container.removeView(view);
            }
        }
        menuItems.clear();
        menuItems = null;
        // The title is only made visible again if a custom center view was actually found and
        // removed.
        View view = actionBarContainer.findViewWithTag("centerContentView");
        if (view != null) {
            actionBarContainer.removeView(view);
            titleView.setVisibility(VISIBLE);
        }
        if (fadeListeners != null) {
            fadeListeners.clear();
            fadeListeners = null;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void removeAllTabs() {
        // Rebuilds the tab views rather than only removing them: each tab's old view is removed
        // and, when it has a custom view or an icon name, a fresh one is added. An empty or
        // missing list returns early.
        LinearLayout container = (LinearLayout) actionBarContainer.findViewById(HybridEnv.getResourceId("comp_actionbar_fade_content", "id"));
        if (null == menuItems || menuItems.size() == 0 || null == container) {
            return;
        }
        for (final PageTab item : menuItems) {
            View view = container.findViewWithTag(item.id);
            if (view != null) {
                container.removeView(view);
            }
            // A tab with neither a custom view nor an icon name is removed and not added back.
            if (item.view != null || !TextUtils.isEmpty(item.url)) {
                View rightIcon = item.view;
                if (rightIcon == null) {
                    // Without a custom view, the default icon layout is inflated and its icon
                    // stored on the tab so setProgress can cross-fade it.
                    rightIcon = View.inflate(context, HybridEnv.getResourceId("component_actionbar_fade_menu_text_and_icon", "layout"), null);
                    final CrossFadeIcon iconView = (CrossFadeIcon) rightIcon.findViewById(HybridEnv.getResourceId("comp_actionbar_fade_icon", "id"));
                    item.icon = iconView;
                    if (!TextUtils.isEmpty(item.url)) {
                        iconView.setVisibility(VISIBLE);
                        setLayerIcons(iconView, item.url);
                    }
                }
                // The tag ties the view to the tab id for later lookups by removeTab and
                // showTitleBar; the 20 px right padding spaces the icons.
                rightIcon.setPadding(0, 0, 20, 0);
                rightIcon.setTag(item.id);
                rightIcon.setOnClickListener(new View.OnClickListener() {
                    private static JoinPoint.StaticPart clickJoinPoint = null;

                    static {
                        initJoinPoints();
                    }

                    private static void initJoinPoints() {
                        Factory ajcFactory = new Factory("DefaultFadeTitleView.java", MethodHandles.lookup().lookupClass());
                        clickJoinPoint = ajcFactory.makeSJP("method-execution",
                                ajcFactory.makeMethodSig("1", "onClick",
                                        "com.ximalaya.kidknowledge.pages.common.provider.ui.fadetitle.DefaultFadeTitleView$4",
                                        "android.view.View", "v", "", "void"), 303);
                    }

                    @Override
                    public void onClick(View v) {
                        JoinPoint clickPoint = Factory.makeJP(clickJoinPoint, this, this, v);
                        PluginAgent.aspectOf().onClick(clickPoint);
                        item.runCallback();
                    }
                });
                container.addView(rightIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
        }
        // Brings the newly created icons to the current fade state instead of their initial one.
        setProgress(fadeProgress);
    }

    private void setLayerIcons(CrossFadeIcon iconView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        if (!TextUtils.isEmpty(url)) {
            // The url is a drawable resource name; the high layer uses it as is, for example
            // share.
            int highLayerResId = HybridEnv.getResourceId(url, "drawable");
            if (highLayerResId > 0) {
                iconView.setHighLayerIconResId(highLayerResId);
            }
        }
        // The low layer uses the name plus the suffix, for example share_low; either layer is set
        // only when a resource with that name exists.
        url = url + lowLayerSuffix;
        if (!TextUtils.isEmpty(url)) {
            int lowLayerResId = HybridEnv.getResourceId(url, "drawable");
            if (lowLayerResId > 0) {
                iconView.setLowLayerIconResId(lowLayerResId);
            }
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            // As in setProgress, the title is visible only when the fade is exactly complete.
            if(fadeProgress == 1f) {
                titleView.setVisibility(VISIBLE);
            } else {
                titleView.setVisibility(INVISIBLE);
            }
            titleView.setText(title);
            if (actionBarContainer != null) {
                // A plain text title replaces any custom center view.
                View view = actionBarContainer.findViewWithTag("centerContentView");
                if (view != null) {
                    actionBarContainer.removeView(view);
                }
            }
        }
    }

    @Override
    public View getTitleView() {
        return titleView;
    }

    @Override
    public View getContentView() {
        return actionBarContainer;
    }

    @Override
    public void setContentView(View view) {

    }

    @Override
    public void setTitleView(View contentView) {

    }

    @Override
    public void setTitleViewVisible(boolean isVisible) {
        // Hides or shows this whole view, not just the title text.
        if (isVisible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    @Override
    public void hideProgressBar() {
        // Hiding the progress shows the close icon, and showProgressBar hides it; no progress bar
        // is managed here.
        if (closeIcon != null)
            closeIcon.setVisibility(VISIBLE);
    }

    @Override
    public void showProgressBar() {
        if (closeIcon != null)
            closeIcon.setVisibility(GONE);
    }

    @Override
    public View getBackButton() {
        return closeIcon;
    }

    @Override
    public boolean isLoading() {
        // Returns the displayHomeAsUp flag stored by setupActionBar; nothing else in this class
        // changes it.
        return displayHomeAsUp;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void setProgress(float progress) {
        //更新其他位置的progress
        this.fadeProgress = progress;
        // Progress is used as given, with no clamping; for example 0.5 gives alpha (int)(0.5 *
        // 255) = 127 and a cross-fade percentage of 50.
        if (backgroundDrawable != null) {
            backgroundDrawable.setAlpha((int) (progress * 255));
        }
        // Dereferences backIcon unconditionally, so it relies on setupActionBar having built the
        // fade layout.
        backIcon.setCrossFadePercentage((int) (100 * progress));
        // The close icon is only faded while it is visible; a hidden one keeps its old percentage
        // until the next call.
        if (closeIcon != null && closeIcon.getVisibility() == View.VISIBLE) {
            closeIcon.setCrossFadePercentage((int) (100 * progress));
        }
        if (menuItems != null) {
            for (PageTab menuItem : menuItems) {
                if (null != menuItem.icon) {
                    menuItem.icon.setCrossFadePercentage((int) (100 * progress));
                }
            }
        }
        // Each registered listener gets the same raw progress value.
        if (fadeListeners != null) {
            for (String key : fadeListeners.keySet()) {
                fadeListeners.get(key).onProgress(progress);
            }
        }
        // Any value below 1f, even 0.99, keeps the title invisible.
        if(progress == 1f) {
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void setProgressListener(String id, ProgressListener progressListener) {
        // Created on first use; a later call with the same id replaces the earlier listener.
        if(fadeListeners == null) {
            fadeListeners = new HashMap<>();
        }
        fadeListeners.put(id, progressListener);
    }

    @Override
    public ProgressBar getProgressBar() {
        return null;
    }

}
