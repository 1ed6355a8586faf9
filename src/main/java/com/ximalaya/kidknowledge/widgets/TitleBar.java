/*
 * Builds and manages an activity's title bar. attachTo inflates the bar layout into a container.
 * addAction then queues TitleBarAction descriptions for the left, center or right slot, and
 * buildActions turns each queued action into a TextView, an ImageView or an inflated custom layout
 * inside the matching LinearLayout. Built views are indexed by tag, and built actions are
 * remembered, so repeated builds only add new actions. Both inflate calls pass through
 * InflateAspect's around advice, using closures and join point parts prepared at class load. A
 * one-shot global layout listener then re-measures the three slots and reassigns their widths;
 * attachTo must run before any build, since the slots come from its inflated view.
 */
package com.ximalaya.kidknowledge.widgets;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.commonaspectj.InflateAspect;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.utils.StatusBarUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DrawableUtils;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 标题栏辅助类，用于管理标题栏各种操作项
 */
public class TitleBar {
    /**
     * These are compared against TitleBarAction.position to choose a slot; any other value leaves
     * the action unqueued.
     */
    public static final int POSITION_LEFT = -1;
    public static final int POSITION_CENTER = 0;
    public static final int POSITION_RIGHT = 1;
    // 织入的LayoutInflater.inflate调用点
    private static JoinPoint.StaticPart titleBarInflatePart = null;
    /**
     * The static part for the inflate call made in addActionView; it is set once by the static
     * initializer, before any instance exists.
     */
    private static JoinPoint.StaticPart actionInflatePart = null;
    private Activity activity;
    private View rootView;
    /**
     * Read only by the layout listener, so a change takes effect the next time that listener runs.
     */
    private boolean centered;//标题是否居中显示
    /**
     * Created once and reused. It removes itself after each run, so every build that needs widths
     * recomputed must register it again.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private List<TitleBarAction> leftActions = new ArrayList<TitleBarAction>();
    private List<TitleBarAction> rightActions = new ArrayList<TitleBarAction>();
    private List<TitleBarAction> centerActions = new ArrayList<TitleBarAction>();
    /**
     * Maps each tag to its built view. It backs getActionView, getBackButton and getTitleView, and
     * it is the source of addAction's duplicate check.
     */
    private HashMap<String, View> actionViews = new HashMap<String, View>();
    /**
     * Holds the actions already turned into views. layoutActionsInto skips these, so rebuilding
     * never adds a second view for the same action object.
     */
    private List<TitleBarAction> addedActions = new ArrayList<TitleBarAction>();
    /**
     * Measured in dp; it is converted with dp2px when a spaced left or right action gets its inner
     * margin.
     */
    private float margin = 10;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    private LinearLayout centerLayout;
    /**
     * The parent passed to attachTo; hide and show toggle this container, not rootView.
     */
    private ViewGroup container;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // Both parts describe LayoutInflater.inflate(int, ViewGroup, boolean), so the aspect sees
        // each call as that method call; they differ only in their last argument.
        Factory factory = new Factory("TitleBar.java", TitleBar.class);
        titleBarInflatePart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 120);
        actionInflatePart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 271);
    }

    public TitleBar(Activity activity) {
        // The activity supplies the inflater, resources and density for every view built here.
        this.activity = activity;
    }

    public View getRootView() {
        return rootView;
    }

    public View getActionView(String tag) {
        return actionViews.get(tag);
    }

    public View getBackButton() {
        return getActionView(TitleBarAction.TAG_BACK);
    }

    public View getTitleView() {
        return getActionView(TitleBarAction.TAG_TITLE);
    }

    public LinearLayout getLeftLayout() {
        return leftLayout;
    }

    public LinearLayout getRightLayout() {
        return rightLayout;
    }

    public LinearLayout getCenterLayout() {
        return centerLayout;
    }

    /**
     * 设置左右间距
     */
    public TitleBar setMargin(float margin) {
        this.margin = margin;
        return this;
    }

    /**
     * 添加一个默认状态的标题栏到Title Bar Container布局
     *
     * @param parent Title Bar Container布局
     */
    public TitleBar attachTo(ViewGroup parent) {
        try {
            if (parent == null) {
                // Thrown inside the try, so it reaches the catch and leaves unchanged through
                // rethrow.
                throw new IllegalStateException("Title Bar Container Layout must not be null");
            }
            this.container = parent;

            //标题栏布局
            LayoutInflater inflater = LayoutInflater.from(activity);
            // The join point carries this bar as the caller, the inflater as the target and the
            // three inflate arguments, matching titleBarInflatePart's signature.
            JoinPoint joinPoint = Factory.makeJP(titleBarInflatePart, this, inflater,
                    new Object[]{Conversions.intObject(R.layout.host_title_bar), parent, Conversions.booleanObject(true)});
            InflateAspect aspect = InflateAspect.aspectOf();
            // The slot order here must match the casts in TitleBarInflateCall.run, with the join
            // point last.
            Object[] state = {this, inflater, Conversions.intObject(R.layout.host_title_bar), parent, Conversions.booleanObject(true), joinPoint};
            // 通过切面执行inflate调用
            rootView = (View) aspect.aroundInflate(new TitleBarInflateCall(state).linkClosureAndJoinPoint(4112));
            // Keeps any background the layout already set, and falls back to the gray underline
            // only when there is none.
            if(rootView.getBackground() == null){
                rootView.setBackgroundResource(R.drawable.host_gray_underline);
            }
            // A clickable root handles touches itself, so taps on empty areas of the bar do not
            // pass to views underneath.
            rootView.setClickable(true);
            // Registered before any action is built; the listener runs on the next layout pass and
            // then removes itself.
            registerLayoutListener();

            // Reads rootView's layout params, so it has to run after inflation.
            adjustForStatusBar();
            leftLayout = (LinearLayout) rootView.findViewById(R.id.layout_left);//标题栏左边布局
            rightLayout = (LinearLayout) rootView.findViewById(R.id.layout_right);//标题栏右边布局
            centerLayout = (LinearLayout) rootView.findViewById(R.id.layout_center);//标题栏中间布局

            return this;
        } catch (Throwable throwable) {
            // rethrow lets checked and unchecked throwables through without wrapping them.
            throw rethrow(throwable);
        }
    }

    static final View inflateTitleBar(TitleBar titleBar, LayoutInflater inflater, int resource, ViewGroup root,
                                      boolean attachToRoot, JoinPoint joinPoint) {
        // The body the around advice runs when it proceeds; titleBar and joinPoint are carried for
        // the aspect only and are not used here.
        return inflater.inflate(resource, root, attachToRoot);
    }

    /**
     * 隐藏title bar
     */
    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * 显示title bar
     */
    public void show() {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public TitleBar addAction(TitleBarAction action, View.OnClickListener onClickListener) {
        // Ignores a null action and a tag that already has a built view; tags that are only queued
        // by earlier calls are not checked.
        if (action == null || actionViews.containsKey(action.tag)) {
            return this;
        }

        // The listener is stored on the action and attached to its view later, in addActionView.
        action.setOnClickListener(onClickListener);
        // An unknown position matches no case, so the action is dropped with no error.
        switch (action.position) {
            case POSITION_LEFT:
                leftActions.add(action);
                break;
            case POSITION_CENTER:
                centerActions.add(action);
                break;
            case POSITION_RIGHT:
                rightActions.add(action);
                break;
        }

        return this;
    }

    /**
     * 把各位置的Action添加到对应的操作布局
     */
    public TitleBar buildActions() {
        // Requires attachTo first. With null slot layouts, the NullPointerException is printed by
        // layoutActionsInto and the action stays unbuilt.
        layoutActionsInto(leftLayout, leftActions);
        layoutActionsInto(centerLayout, centerActions);
        layoutActionsInto(rightLayout, rightActions);

        return this;
    }

    public void rebuildActions() {
        layoutActionsInto(leftLayout, leftActions);
        layoutActionsInto(centerLayout, centerActions);
        layoutActionsInto(rightLayout, rightActions);
        // This differs from buildActions only by re-arming the layout listener, which removed
        // itself after its last run, so slot widths are recomputed for the new views.
        registerLayoutListener();
    }

    public void removeAction(String tag) {
        View view = getActionView(tag);
        if (view != null) {
            // The view sits in only one slot, and removeView on a layout that does not contain it
            // has no effect.
            leftLayout.removeView(view);
            centerLayout.removeView(view);
            rightLayout.removeView(view);
            // The action stays in its slot list and in addedActions, so a later rebuild does not
            // recreate its view.
            actionViews.remove(tag);
        }
    }

    /**
     * 真正把对应的View添加到对应的Layout
     */
    private void layoutActionsInto(LinearLayout layout, List<TitleBarAction> actions) {
        for (TitleBarAction action : actions) {
            // Only unbuilt actions are added. A NullPointerException, such as one from a missing
            // slot layout, is printed, and the action is retried on the next build.
            if (!addedActions.contains(action)) {
                try {
                    addActionView(action, layout);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 根据透明沉浸状态条修改rootView的高度
     */
    private void adjustForStatusBar() {
        // Boolean.TRUE.equals treats a null flag as unsupported.
        if (!Boolean.TRUE.equals(StatusBarUtils.darkModeSupported)) {
            return;
        }
        if (rootView != null) {
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            if (lp != null) {
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    // The bar grows by the status bar height and its top padding grows by the same
                    // amount, so the content keeps its height below the status bar; only
                    // MarginLayoutParams are adjusted.
                    lp.height = lp.height + StatusBarUtils.getStatusBarHeight(activity);
                    rootView.setLayoutParams(lp);
                    rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop() + StatusBarUtils.getStatusBarHeight(activity), rootView.getPaddingRight(), rootView.getPaddingBottom());
                }
            }
        }
    }

    /**
     * 根据TitleBarAction的描述信息把指定的TextView或ImageView添加到指定的布局
     */
    private void addActionView(TitleBarAction action, LinearLayout actionLayout) {
        try {
            // A width of 0 defaults to WRAP_CONTENT (-2) and a height of 0 to MATCH_PARENT (-1);
            // the TextView branch below changes the default height to WRAP_CONTENT.
            int width = action.width != 0 ? action.width : -2;
            int height = action.height != 0 ? action.height : -1;
            View actionView = null;
            // Branches are tried in order: a TextView, then an ImageView only when iconRes is set,
            // otherwise an inflated layoutRes. If none applies, no view is added and the action is
            // not recorded as built.
            if (action.viewClass == TextView.class) {
                width = action.width != 0 ? action.width : -2;//默认宽度
                height = action.height != 0 ? action.height : -2;//默认高度
                TextView tv = new TextView(activity);//标题栏文本控件
                // A colorRes of 0 falls back to the default color, and a non-empty colorString
                // then overrides either one.
                tv.setTextColor(activity.getResources().getColor(action.colorRes > 0 ? action.colorRes : R.color.color_030303));//标题栏文本控件颜色
                if (!TextUtils.isEmpty(action.colorString)) {
                    tv.setTextColor(Color.parseColor(action.colorString));
                }
                String text = action.textRes > 0 ? activity.getResources().getString(action.textRes) : "";//标题文本
                tv.setText(text);//标题栏文本控件文本内容
                // A non-empty description replaces the textRes text on screen, and it is also set
                // as the content description below.
                if (!TextUtils.isEmpty(action.contentDescription)) {
                    tv.setText(action.contentDescription);
                }
                tv.setTextSize(action.textSize > 0 ? action.textSize : 16);//标题栏文本控件文本尺寸
                tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);//设置文本对齐方式

                tv.setLines(1);//单行显示
                tv.getPaint().setFakeBoldText(true);//文本加粗
                tv.setEllipsize(TextUtils.TruncateAt.END);//省略显示后面的文本

                tv.setContentDescription(action.contentDescription);

                if (action.iconRes > 0) {
                    // The icon goes on the left of the text, with 5dp of padding between them.
                    tv.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 5));
                    Drawable d = DrawableUtils.getResourceDrawable(activity, action.iconRes);
                    tv.setCompoundDrawables(d, null, null, null);
                }
                actionView = tv;
            } else if (action.viewClass == ImageView.class && action.iconRes > 0) {
                ImageView image = new ImageView(activity);//图片标题
                actionView = image;
                // Later checks replace the plain drawable: colorRes gives a colored version, and a
                // non-empty colorString takes precedence over both.
                Drawable d = DrawableUtils.getResourceDrawable(activity, action.iconRes);
                if (action.colorRes > 0) {
                    d = DrawableUtils.getColorResDrawable(activity, action.iconRes, action.colorRes);
                }
                if (!TextUtils.isEmpty(action.colorString)) {
                    d = DrawableUtils.getHexColorDrawable(activity, action.iconRes, action.colorString);
                }
                image.setImageDrawable(d);
                image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else if (action.layoutRes > 0) {//标题栏实例化自定义布局：layoutRes为布局
                LayoutInflater inflater = LayoutInflater.from(activity);
                int layoutRes = action.layoutRes;
                // The root is the slot layout, but attachToRoot is false, so the view is not
                // attached here; it is added below with explicit params and the action's index.
                JoinPoint joinPoint = Factory.makeJP(actionInflatePart, this, inflater,
                        new Object[]{Conversions.intObject(layoutRes), actionLayout, Conversions.booleanObject(false)});
                InflateAspect aspect = InflateAspect.aspectOf();
                // The slot order must match the casts in ActionInflateCall.run.
                Object[] state = {this, inflater, Conversions.intObject(layoutRes), actionLayout, Conversions.booleanObject(false), joinPoint};
                actionView = (View) aspect.aroundInflate(new ActionInflateCall(state).linkClosureAndJoinPoint(4112));
                //LayoutInflater是实例化XML的，若把某个布局XML文件的内容作为另一个XML文件的某一个节点的内容，需要用到的就是LayoutInflater()
                // 它的作用类似于 findViewById（），但是 findViewById（） 是找xml布局文件下具体的widget控件，它是通过xml文件创建出对应的View
            }

            if (actionView != null) {
                actionView.setOnClickListener(action.onClickListener);//事件监听器关联到对应的操作布局
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);//宽度，高度
                // The margin goes on the inner side only: to the right of left-slot actions and to
                // the left of right-slot actions, while center actions get none. For example,
                // margin 10 becomes dp2px(10) pixels.
                if (action.spaced) {
                    if (action.position == POSITION_LEFT) {
                        params.rightMargin = DensityUtils.dp2px(activity, margin);
                    } else if (action.position == POSITION_RIGHT) {
                        params.leftMargin = DensityUtils.dp2px(activity, margin);
                    }
                }

                // 按index添加到对应布局，-1表示添加到末尾
                actionLayout.addView(actionView, action.index, params);

                // Recorded only after addView succeeds, so a failed add leaves the action eligible
                // for the next build.
                actionViews.put(action.tag, actionView);//记录Action对应的View
                addedActions.add(action);//为已经添加的布局
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    static final View inflateActionLayout(TitleBar titleBar, LayoutInflater inflater, int resource, ViewGroup root,
                                          boolean attachToRoot, JoinPoint joinPoint) {
        // The body the around advice runs when it proceeds; titleBar and joinPoint are not used
        // here.
        return inflater.inflate(resource, root, attachToRoot);
    }

    /**
     * 注册全局布局监听，计算左中右布局的宽度
     */
    private void registerLayoutListener() {
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);//从一个视图树中删除全局监听器。

                    if (rootView == null) {
                        return;
                    }

                    View leftLayout = rootView.findViewById(R.id.layout_left);//标题栏左边
                    if (leftLayout == null) {
                        return;
                    }

                    View rightLayout = rootView.findViewById(R.id.layout_right);//标题栏右边
                    if (rightLayout == null) {
                        return;
                    }

                    View centerLayout = rootView.findViewById(R.id.layout_center);//标题栏中间
                    if (centerLayout == null) {
                        return;
                    }

                    ViewGroup.LayoutParams leftParams = leftLayout.getLayoutParams();
                    ViewGroup.LayoutParams centerParams = centerLayout.getLayoutParams();
                    ViewGroup.LayoutParams rightParams = rightLayout.getLayoutParams();

                    //初始化布局
                    leftParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    centerParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    rightParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                    //重新测量布局
                    leftLayout.measure(0, 0);
                    centerLayout.measure(0, 0);
                    rightLayout.measure(0, 0);
                    // measure(0, 0) passes UNSPECIFIED specs, so after the reset to WRAP_CONTENT
                    // each slot reports the width its children want.
                    int left = leftLayout.getMeasuredWidth();
                    int right = rightLayout.getMeasuredWidth();
                    // The total computed next is the screen width in portrait and the screen
                    // height otherwise, minus 10dp on each side; for example, 1080 px with 10dp
                    // equal to 30 px gives 1020.
                    int center = centerLayout.getMeasuredWidth();
                    //总宽度
                    int total = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? DensityUtils.getScreenWidth(activity) : DensityUtils.getScreenHeight(activity)) - DensityUtils.dp2px(activity, 10) * 2;

                    // Balances an empty side against the other one: when exactly one side measures
                    // 0, both end up with the non-zero width. For example, left 0 and right 96
                    // gives left 96 and right 96.
                    if (left != 0 || right != 0) {
                        if (left == 0) {
                            left = Math.max(left, right);
                            right = Math.max(left, right);
                        } else if (right == 0) {
                            right = Math.max(left, right);
                            left = Math.max(left, right);
                        }
                    }

                    //如果中间宽度没有
                    if (center == 0) {
                        // With no center content, the left slot takes everything the right one
                        // does not; for example, total 1020 and right 150 gives left 870.
                        left = total - right;
                    } else {
                        // The wider side is reserved twice so the center stays centered; for
                        // example, total 1020, left 150 and right 90 gives center 720.
                        center = total - Math.max(left, right) * 2;//计算中间宽度
                        if (center < 0) {//如果中间宽度小于0
                            // Reached when the sides are too wide. For example, total 1020, left
                            // 600 and right 90 gives 1020 - 1200 < 0, so center becomes 1020 - 180
                            // = 840 and the narrower right becomes 1020 - 600 = 420.
                            center = total - Math.min(left, right) * 2;//中间为总和 - 左右最小的两倍
                            //较窄一侧占用剩余宽度
                            if (left > right) {
                                right = total - left;
                            } else {
                                left = total - right;
                            }
                        }
                    }

                    //title居中处理
                    if (centered) {
                        // Sizes the center from the narrower side and pads it by the difference
                        // between the sides. For example, total 1020, left 150 and right 90 gives
                        // center 840 and a left padding of 60.
                        center = total - Math.min(left, right) * 2;
                        if (left > right) {
                            centerLayout.setPadding(left - right, 0, 0, 0);
                        } else if (left < right) {
                            centerLayout.setPadding(0, 0, right - left, 0);
                        } else {
                            centerLayout.setPadding(0, 0, 0, 0);
                        }
                    }

                    // The final widths replace the WRAP_CONTENT set for measuring; the positioning
                    // rules below cover only RelativeLayout and FrameLayout roots.
                    leftParams.width = left;
                    centerParams.width = center;
                    rightParams.width = right;

                    if (rootView instanceof RelativeLayout) {
                        ((RelativeLayout.LayoutParams) centerParams).addRule(RelativeLayout.CENTER_HORIZONTAL);

                        ((RelativeLayout.LayoutParams) rightParams).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else if (rootView instanceof FrameLayout) {
                        ((FrameLayout.LayoutParams) centerParams).gravity = Gravity.CENTER;
                        ((FrameLayout.LayoutParams) rightParams).gravity = Gravity.RIGHT;
                    }

                    leftLayout.setLayoutParams(leftParams);
                    rightLayout.setLayoutParams(rightParams);
                    centerLayout.setLayoutParams(centerParams);
                }
            };
        }

        // Dereferences rootView, so this may only run after attachTo has inflated it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private int measureChildrenWidth(ViewGroup parent) {
        int width = 0;
        if (parent == null) {
            return width;
        }

        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i).getVisibility() != View.GONE) {
                int childWidth = parent.getChildAt(i).getMeasuredWidth();
                if (childWidth == 0) {
                    childWidth = parent.getChildAt(i).getLayoutParams().width;
                }

                width += childWidth;
            }
        }

        return width;
    }

    /**
     * Read when the layout listener next runs, for example after attachTo or rebuildActions.
     */
    public void setCentered(boolean centered) {
        this.centered = centered;
    }

    public void setTitle(String title) {
        // Changes the title only if it was built as a TextView; otherwise the call does nothing.
        View view = getTitleView();
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setText(title);
            }
        }
    }

    public void setTitleRes(int res) {
        // Resolves the string through the application's resources rather than the activity's.
        String string = MainApplication.getInstance().getResources().getString(res);
        setTitle(string);
    }

    /**
     * 解绑全局布局监听器
     */
    public void unregisterLayoutListener() {
        if (rootView != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * T is inferred as RuntimeException at each call, so any Throwable, checked or not, leaves
     * without being wrapped or declared; callers write throw rethrow(...) so that the branch
     * visibly ends.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * 标题栏实体类
     */
    public static class TitleBarAction {
        public static final String TAG_TITLE = "title";
        public static final String TAG_BACK = "back";
        public String tag;// Tag,用来唯一标识这个Action
        public int position;//描述当前控件的布局位置，居左，居中，居右，在布局时会根据此值把控件放到对应的布局
        /**
         * Passed straight to addView: -1 appends, and any other value inserts at that child index
         * of the slot.
         */
        private int index = -1;//布局的位置，-1时，为最末位置
        /**
         * Compared by identity with TextView.class and ImageView.class; any other class, or null,
         * falls back to layoutRes.
         */
        public Class viewClass;//描述此Action绑定的控件类型
        public int textRes;//文本内容引用
        public int width;//宽度
        public int height;//高度
        public boolean spaced = true;//是否与相邻布局保留间距
        public int iconRes;//图标或背景资源
        public int colorRes;//图标颜色资源
        public int layoutRes;//布局资源
        public View.OnClickListener onClickListener;//Action选项的事件监听器,用户控制此控件的触事件
        /**
         * When it is non-empty, it also replaces a TextView action's displayed text.
         */
        private String contentDescription;//文本内容
        public int textSize;//文本尺寸大小
        public String colorString;//Hex格式的颜色

        /**
         * The constructor for custom-layout actions; viewClass stays null, so addActionView takes
         * the layoutRes branch.
         */
        public TitleBarAction(String tag, int position, int layoutRes) {
            // A null or empty tag throws, since tags are the keys of actionViews.
            if (TextUtils.isEmpty(tag)) {
                throw new IllegalStateException("ActionType TAG must not be empty");
            }

            this.tag = tag;
            this.position = position;
            this.layoutRes = layoutRes;
        }

        public TitleBarAction(String tag, int position, int textRes, int iconRes, int colorRes, Class viewClass) {
            if (TextUtils.isEmpty(tag)) {
                throw new IllegalStateException("ActionType TAG must not be empty");
            }
            // tag 单纯表示 Action的标识符
            this.tag = tag;
            // position 指的是，当前View的位置！在ActionBar显示的位置
            this.position = position;
            // textRes 不是指布局ID，而是文本资源ID
            this.textRes = textRes;
            // iconRes 图标或背景资源
            this.iconRes = iconRes;
            // colorRes 图标颜色资源
            this.colorRes = colorRes;
            // viewClass 描述此Action绑定的控件类型
            this.viewClass = viewClass;
        }

        public static TitleBarAction createTitleAction() {
            // A center TextView showing the app name; setTextRes before building, or setTitle
            // after it, changes the text.
            return new TitleBarAction(TitleBarAction.TAG_TITLE, POSITION_CENTER, R.string.app_name, 0, R.color.color_191F25, TextView.class);
        }

        public static TitleBarAction createBackAction() {
            // A left ImageView with the back selector and no colorRes set.
            return new TitleBarAction(TAG_BACK, POSITION_LEFT, 0, R.drawable.host_btn_orange_back_selector, 0, ImageView.class);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }

        public TitleBarAction setTextRes(int textRes) {
            this.textRes = textRes;
            return this;
        }

        public int getTextRes() {
            return textRes;
        }

        public TitleBarAction setDescription(String description) {
            this.contentDescription = description;
            return this;
        }

        public TitleBarAction setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public TitleBarAction setColorString(String colorString) {
            this.colorString = colorString;
            return this;
        }

        /**
         * The values are pixels handed to LinearLayout.LayoutParams; 0 keeps the defaults chosen
         * in addActionView.
         */
        public TitleBarAction setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public TitleBarAction setSpaced(boolean spaced) {
            this.spaced = spaced;
            return this;
        }

        public TitleBarAction setColorRes(int colorRes) {
            this.colorRes = colorRes;
            return this;
        }

        public TitleBarAction setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * Read only when the action is built, so changing it afterwards does not move the view.
         */
        public TitleBarAction setIndex(int index) {
            this.index = index;
            return this;
        }
    }
}
