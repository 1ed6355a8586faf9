/*
 * A title bar for a hybrid web page that implements TitleBarApi, so page code can set the title, a
 * custom centre view, menu tabs and back and close behaviour. setupActionBar must run first: it
 * inflates the layout into this view, binds the child views it later works on, wires back and
 * close clicks to the Activity or the given fragment, and registers this view as a global layout
 * listener. Tabs are kept in the menuItems list keyed by id and only put on screen by
 * removeAllTabs, which rebuilds the menu container from that list. Each layout pass recomputes the
 * title's maximum width from the visible back and close buttons, and detaching unregisters that
 * listener.
 */
package com.ximalaya.kidknowledge.pages.hybridview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.widgets.fragment.HybridViewFragment;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.util.FileUtils;
import com.ximalaya.ting.android.hybridview.view.PageTab;
import com.ximalaya.ting.android.hybridview.view.TitleBarApi;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.LinkedList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class DefaultTitleView extends LinearLayout implements ViewTreeObserver.OnGlobalLayoutListener, TitleBarApi {
    /**
     * Bound only by setupActionBar when the default action bar layout is used; until then it and
     * the other view fields are null, which is why most methods check them.
     */
    private ViewGroup actionBar;
    private ImageView iconView;
    private TextView titleView;
    private View closeButton;
    private View backButton;
    private ProgressBar progressBar;
    private View upButton;
    private View childActionBar;
    /**
     * Lazily created by addTab and set back to null by showTitleBar, so null and empty both mean
     * no tabs.
     */
    private LinkedList<PageTab> menuItems;
    /**
     * Kept to inflate layouts, read the app label and icon, and reach the hosting Activity from
     * the back click.
     */
    private Context context;

    public DefaultTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DefaultTitleView(Context context) {
        super(context);
        this.context = context;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public DefaultTitleView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public int computeOffset(int statusBar, int layoutId) {
        // With statusBar 1 the bar is hidden and -1 is returned, meaning no layout; otherwise a
        // layoutId of -1 is replaced by the default component_actionbar layout and any other id
        // passes through unchanged.
        int resultId = layoutId;
        if (statusBar == 1) {
            if (null != this.actionBar)
                this.actionBar.setVisibility(View.GONE);

            resultId = -1;
        } else {
            if (layoutId == -1) {
                resultId = HybridEnv.getResourceId("component_actionbar",
                        "layout");
            }
        }
        return resultId;
    }

    /**
     * These static parts describe the inflate call and the three click handlers; they are filled
     * in by the static block before any instance exists, and Factory.makeJP uses them on each
     * call.
     */
    private static JoinPoint.StaticPart inflateStaticPart = null;
    private static JoinPoint.StaticPart backClickStaticPart = null;
    private static JoinPoint.StaticPart closeClickStaticPart = null;
    private static JoinPoint.StaticPart tabClickStaticPart = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("DefaultTitleView.java",
                DefaultTitleView.class);
        inflateStaticPart = factory.makeSJP("method-call", factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "", "android.view.View"), 90);

        // Join points of the anonymous click listeners created below
        Factory backFactory = new Factory("DefaultTitleView.java",
                DefaultTitleView.class);
        backClickStaticPart = backFactory.makeSJP("method-execution", backFactory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.hybridview.DefaultTitleView$1", "android.view.View", "v", "", "void"), 119);
        Factory closeFactory = new Factory("DefaultTitleView.java",
                DefaultTitleView.class);
        closeClickStaticPart = closeFactory.makeSJP("method-execution", closeFactory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.hybridview.DefaultTitleView$2", "android.view.View", "v", "", "void"), 131);
        Factory tabFactory = new Factory("DefaultTitleView.java",
                DefaultTitleView.class);
        tabClickStaticPart = tabFactory.makeSJP("method-execution", tabFactory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.hybridview.DefaultTitleView$3", "android.view.View", "v", "", "void"), 322);
    }

    @TargetApi(Build.VERSION_CODES.DONUT)
    public void setupActionBar(int layoutId, String title, final HybridViewFragment fragment) throws Throwable {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflation goes through LayoutInflaterAgent with the layout id, the inflater and this
        // view as root; inflateAroundBody holds the plain inflate call.
        View body = (View) LayoutInflaterAgent.getInstance().aroundInflate(new DefaultTitleViewInflateClosure(new Object[]{this, layoutInflater, Conversions.intObject(layoutId), this, Factory.makeJP(inflateStaticPart, this, layoutInflater, Conversions.intObject(layoutId), this)}).linkClosureAndJoinPoint(4112));
        // Views are bound and listeners set only for the default action bar layout; for any other
        // id every view field stays null and no global layout listener is added.
        if (layoutId == HybridEnv.getResourceId("component_actionbar",
                "layout")) {
            childActionBar = body
                    .findViewById(HybridEnv.getResourceId("child_actionbar", "id"));
            upButton = (View) body
                    .findViewById(HybridEnv.getResourceId("comp_actionbar_up", "id"));
            backButton = body
                    .findViewById(HybridEnv.getResourceId("comp_actionbar_back", "id"));
            closeButton = body
                    .findViewById(HybridEnv.getResourceId("comp_actionbar_close", "id"));
            progressBar = (ProgressBar) body
                    .findViewById(HybridEnv.getResourceId("comp_progress_bar", "id"));
            // The progress bar is reset here, though getProgressBar below never hands it out.
            progressBar.setProgress(0);
            int iconId = HybridEnv.getResourceId("comp_actionbar_icon", "id");
            if (iconId > 0)
                iconView = (ImageView) body.findViewById(iconId);
            else
                iconView = null;
            titleView = (TextView) body
                    .findViewById(HybridEnv.getResourceId("comp_actionbar_title", "id"));
            actionBar = (ViewGroup) body
                    .findViewById(HybridEnv.getResourceId("comp_actionbar", "id"));

            ApplicationInfo applicationInfo = context.getApplicationInfo();
            PackageManager pm = context.getPackageManager();
            // 默认显示应用名称
            titleView.setText((null == title) ? applicationInfo.loadLabel(pm)
                    : title);
            // 默认显示应用图标
            if (null != iconView)
                iconView.setImageDrawable(applicationInfo.loadIcon(pm));

            backButton.setOnClickListener(new OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.ECLAIR)
                public void onClick(View v) {
                    JoinPoint joinPoint = Factory.makeJP(backClickStaticPart, this, this, v);
                    // Each click is first reported to PluginAgent, then handled.
                    PluginAgent.aspectOf().onClick(joinPoint);
                    // The back press goes to the Activity only when a fragment was given and the
                    // context is an Activity; otherwise the click does nothing more.
                    if (fragment != null) {
                        if (context instanceof Activity) {
                            ((Activity) context).onBackPressed();
                        }
                    }
                }
            });

            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JoinPoint joinPoint = Factory.makeJP(closeClickStaticPart, this, this, v);
                    PluginAgent.aspectOf().onClick(joinPoint);
                    Object tag = v.getTag();
                    // A TitleActionListener stored as the close button's tag takes precedence over
                    // closing the fragment.
                    if (tag != null && tag instanceof TitleActionListener) {
                        TitleActionListener action = (TitleActionListener) tag;
                        action.onTitleAction();
                    } else if (fragment != null) {
                        fragment.closeFragment();
                    }
                }
            });

            // Lets onGlobalLayout cap the title width after each layout; onDetachedFromWindow
            // removes this registration.
            getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    // Body of the woven LayoutInflater.inflate call
    static final View inflateAroundBody(DefaultTitleView titleBar, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }

    @Override
    public void getLocationInWindow(int[] outLocation) {
        if (null != actionBar)
            actionBar.getLocationInWindow(outLocation);
    }

    @Override
    public void setHomeButtonEnable(boolean enable) {
        if (null != actionBar && null != backButton) {
            // Only clickability changes; the back button stays visible.
            if (true == enable)
                backButton.setClickable(true);
            else
                backButton.setClickable(false);
        }
    }

    @Override
    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (null != actionBar && null != upButton) {
            if (showHomeAsUp) {
                upButton.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the up button's space, so the rest of the bar
                // does not shift.
                upButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 添加一个新的tab，通过这个tab的id来判重。
     */
    @Override
    public void addTab(PageTab tab) {
        if (menuItems == null) {
            menuItems = new LinkedList<>();
        }
        boolean found = false;
        for (int i = 0; i < menuItems.size(); ++i) {
            // Matching by id, an existing tab is replaced in place and keeps its position; a new
            // id goes to the front, so with tabs added as a, b, c the list reads c, b, a.
            if (menuItems.get(i).id.equals(tab.id)) {
                menuItems.set(i, tab);
                found = true;
                break;
            }
        }
        if (!found) {
            // Adding only changes the list; nothing is drawn until removeAllTabs rebuilds the menu
            // container.
            menuItems.addFirst(tab);
        }
    }

    @Override
    public PageTab findItem(String itemId) {
        if (menuItems == null) {
            return null;
        }
        for (int i = 0; i < menuItems.size(); ++i) {
            if (menuItems.get(i).id.equals(itemId)) {
                return menuItems.get(i);
            }
        }
        return null;
    }

    @Override
    public void removeTab(String id) {

        // Needs setupActionBar to have bound actionBar, since actionBar is dereferenced before any
        // null check.
        LinearLayout menuContainer = (LinearLayout) actionBar
                .findViewById(HybridEnv.getResourceId("comp_actionbar_content", "id"));
        if (menuItems == null || menuContainer == null) {
            return;
        }
        // The loop breaks right after removing, so the list is not iterated again once it has
        // changed.
        for (PageTab pageTab : menuItems) {
            if (id.equals(pageTab.id)) {
                menuItems.remove(pageTab);
                break;
            }
        }
        // Tab views carry their id as tag, set in removeAllTabs, which is how the view is found
        // here.
        View view = menuContainer.findViewWithTag(id);
        if (view != null) {
            menuContainer.removeView(view);
        }
    }

    @Override
    public void showTitleBar() {
        // Clears every tab view and the tab list, then drops any custom centre view and shows the
        // icon and title again.
        LinearLayout menuContainer = (LinearLayout) actionBar
                .findViewById(HybridEnv.getResourceId("comp_actionbar_content", "id"));
        if (menuItems == null || menuContainer == null) {
            return;
        }
        for (PageTab pageTab : menuItems) {
            View view = menuContainer.findViewWithTag(pageTab.id);
            if (view != null) {
                menuContainer.removeView(view);
            }
        }
        menuItems.clear();
        // Setting the list to null makes findItem return null and addTab start a new list.
        menuItems = null;
        View view = actionBar.findViewWithTag("centerContentView");
        if (view != null) {
            actionBar.removeView(view);
            if (iconView != null) {
                iconView.setVisibility(VISIBLE);
            }
            titleView.setVisibility(VISIBLE);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void removeAllTabs() {
        LinearLayout menuContainer = (LinearLayout) actionBar
                .findViewById(HybridEnv.getResourceId("comp_actionbar_content", "id"));
        // An empty or missing list returns early, leaving whatever views the container already
        // holds.
        if (menuItems == null || menuItems.size() == 0 || menuContainer == null) {
            return;
        }
        // For each listed tab its current view is taken out of the container and a set-up view is
        // appended, so the container ends up showing the tabs in list order.
        for (final PageTab pageTab : menuItems) {
            View view = menuContainer.findViewWithTag(pageTab.id);
            if (view != null) {
                menuContainer.removeView(view);
            }
            // A tab that brings its own view is used as is; otherwise a text-and-icon item is
            // inflated from the tab's fields.
            view = pageTab.view;
            if (view == null) {
                view = View
                        .inflate(
                                context,
                                HybridEnv
                                        .getResourceId(
                                                "component_actionbar_menu_text_and_icon",
                                                "layout"), null);
                TextView titleTextView = (TextView) view.findViewById(HybridEnv
                        .getResourceId("comp_actionbar_text", "id"));
                ImageView iconImageView = (ImageView) view.findViewById(HybridEnv
                        .getResourceId("comp_actionbar_icon", "id"));
                titleTextView.setText(pageTab.title);
                // Type 1 shows text and icon independently, each only if present; other types show
                // the icon only and fall back to the text when there is no url.
                if (pageTab.type == 1) {
                    if (!TextUtils.isEmpty(pageTab.title)) {
                        titleTextView.setVisibility(View.VISIBLE);
                    } else {
                        titleTextView.setVisibility(View.GONE);
                    }
                    // A position other than -1 is applied as the text colour.
                    if (pageTab.getPosition() != -1) {
                        titleTextView.setTextColor(pageTab.getPosition());
                    }
                    if (!TextUtils.isEmpty(pageTab.url)) {
                        iconImageView.setVisibility(View.VISIBLE);
                        loadIcon(iconImageView, pageTab.url);
                    } else {
                        iconImageView.setVisibility(View.GONE);
                    }
                } else {
                    titleTextView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(pageTab.url)) {
                        iconImageView.setVisibility(View.VISIBLE);
                        loadIcon(iconImageView, pageTab.url);
                    } else {
                        iconImageView.setVisibility(View.GONE);
                        titleTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Padding of 20 pixels on the right, not dp, so the gap varies with screen density.
            view.setPadding(0, 0, 20, 0);
            // The id tag is what removeTab and showTitleBar use to find this view again.
            view.setTag(pageTab.id);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JoinPoint joinPoint = Factory.makeJP(tabClickStaticPart, this, this, v);
                    PluginAgent.aspectOf().onClick(joinPoint);
                    // runCallback is called on the tab captured for this view, so each view
                    // triggers its own tab.
                    pageTab.runCallback();
                }
            });
            menuContainer.addView(view, new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void loadIcon(ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // A url naming an existing file is decoded as a bitmap; anything else is looked up as a
        // drawable resource name through HybridEnv.
        if (FileUtils.isFileExists(url)) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(url);
                imageView.setImageDrawable(new BitmapDrawable(getResources(),
                        bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            imageView.setImageResource(HybridEnv.getResourceId(url, "drawable"));
        }
    }

    @Override
    public void setTitleView(View customView) {
        if (null != customView && null != actionBar) {
            // Only one view tagged centerContentView is kept; a previous one is removed before the
            // new one is added.
            View view = actionBar.findViewWithTag("centerContentView");
            if (view != null) {
                actionBar.removeView(view);
            }

            // A custom centre view is shown only when the bar is a RelativeLayout; otherwise this
            // call changes nothing.
            if (actionBar instanceof RelativeLayout) {
                int w = ViewGroup.LayoutParams.WRAP_CONTENT, h = ViewGroup.LayoutParams.MATCH_PARENT;
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        w, h);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                customView.setTag("centerContentView");
                // The left margin moves the centred view past the back button, for example a 120
                // px wide button with no extra margin gives a 120 px margin.
                if (null != backButton) {
                    layoutParams.setMargins(backButton.getWidth()+getExtraBackMarginWidth(), 0,
                            0, 0);
                }
                actionBar.addView(customView, layoutParams);

                titleView.setVisibility(GONE);
            }
        }
    }

    /**
     * Subclasses can override this to add width to the left margin used by setTitleView.
     */
    protected int getExtraBackMarginWidth() {
        return 0;
    }

    @Override
    public void setTitle(String title) {
        if (null != titleView) {
            titleView.setText(title);
            // The custom centre view is dropped and titleView is shown again in its place.
            if (null != actionBar) {
                View view = actionBar.findViewWithTag("centerContentView");
                if (view != null) {
                    actionBar.removeView(view);
                    titleView.setVisibility(VISIBLE);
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
        return actionBar;
    }

    @Override
    public void setTitleViewVisible(boolean visible) {
        if (visible) {
            // Shows or hides this whole bar; GONE frees its space in the parent layout.
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
        }
    }

    /**
     * No null check: calling this before setupActionBar has bound backButton with the default
     * layout throws.
     */
    public void setBackVisible(boolean visible) {
        if (visible) {
            backButton.setVisibility(VISIBLE);
        } else {
            backButton.setVisibility(GONE);
        }
    }

    public void setChildVisible(boolean visible) {
        if (visible) {
            childActionBar.setVisibility(VISIBLE);
        } else {
            childActionBar.setVisibility(GONE);
        }
    }

    @Override
    public void hideProgressBar() {

        // The close button is shown when the progress bar is hidden and hidden when it is shown;
        // the progress bar's own visibility is not changed.
        if (null != closeButton)
            closeButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgressBar() {
        if (null != closeButton)
            closeButton.setVisibility(View.GONE);
    }

    @Override
    public ProgressBar getProgressBar() {
        return null;
    }

    @Override
    public View getBackButton() {
        return closeButton;
    }

    @Override
    public void setContentView(View enteringView) {
        // Puts the given view into comp_actionbar_home in place of the icon and title; if that
        // container is missing, nothing changes.
        LinearLayout subActionBarContainer = (LinearLayout) actionBar
                .findViewById(HybridEnv
                        .getResourceId("comp_actionbar_home", "id"));
        if (null != subActionBarContainer) {
            if (null != iconView)
                iconView.setVisibility(View.GONE);
            if (null != titleView)
                titleView.setVisibility(View.GONE);

            View view = subActionBarContainer
                    .findViewWithTag("contentView");
            if (view != null) {
                subActionBarContainer.removeView(view);
            }
            // Width 0 with weight 1 lets the entering view take the container's remaining width.
            LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            params.weight = 1;
            subActionBarContainer.addView(enteringView, params);
            // The tag lets a later call find and remove this view, so the container holds at most
            // one such view added here.
            enteringView.setTag("contentView");
        }
    }

    @Override
    public void onGlobalLayout() {
        // Example: a 1080 px screen with visible back and close buttons of 120 px each gives extra
        // 240 and 1080 - 480 = 600, and the title max width is 600 unless 160 dp is larger in
        // pixels.
        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int extra = 0;
        if (backButton != null && backButton.getVisibility() == VISIBLE) {
            extra += backButton.getWidth();
        }
        if (closeButton != null && closeButton.getVisibility() == VISIBLE) {
            extra += closeButton.getWidth();
        }
        // Doubling extra keeps equal room on both sides of a centred title; the 160 dp floor stops
        // narrow screens from squeezing the title further.
        int w = Math.max(DensityUtils.dp2px(getContext(), 160f), screenWidth - extra * 2);
        if (titleView != null) {
            // The width is set only when it changes, because setMaxWidth requests a new layout and
            // setting it on every pass would keep triggering this callback.
            if (w != titleView.getMaxWidth()) {
                titleView.setMaxWidth(w);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the registration in setupActionBar so the view tree no longer calls this view
        // after it leaves the window.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

}
