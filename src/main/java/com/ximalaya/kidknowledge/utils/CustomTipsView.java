/*
 * Shows a queue of tooltip tips one at a time in a PopupWindow, each pointing at an anchor view,
 * and for type 2 tips first dims the window with a ShadowView that leaves the anchor highlighted.
 * Callers queue tips with addTips or insertTip and start the run with showTips. showNextTip prunes
 * the queue and takes its head, and showAnchored measures, positions and shows the popup, flipping
 * above or below once when space runs out. After the next layout pass a one-shot listener centres
 * the content on the anchor. dismiss removes the head tip and its shadow, and the wrapped dismiss
 * listener saves the tip's preference flag and posts showNextTip 500 ms later, so the chain runs
 * until the queue is empty.
 */
package com.ximalaya.kidknowledge.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmutil.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomTipsView extends PopupWindow {
    private static final String TAG = CustomTipsView.class.getSimpleName();

    /**
     * Inflated from layoutRes in initView and set as the popup's content; touch handling and the
     * layout listener hang off it.
     */
    private View contentView;

    private TextView messageText;
    private ImageView arrowUp;
    private ImageView arrowDown;

    /**
     * Owns the window whose decor view receives shadows and whose finishing state gates
     * auto-dismiss.
     */
    private Activity activity;
    /**
     * The tip chosen by the last showNextTip; onPopupDismissed reads its prefKey to record the
     * dismissal, and dismiss compares it with the queue head.
     */
    private Tip currentTip;
    /**
     * Screen x the arrows point at and the content is centred on, set by showAnchored or
     * setAnchorX.
     */
    private int anchorCenterX;
    private Handler handler;
    /**
     * True from the first showNextTip until the queue runs empty, including the 500 ms gaps
     * between tips, so showTips cannot start a second chain.
     */
    private boolean showing = false;
    private boolean dismissable = true;
    /**
     * Cleared for each new tip and set on the first above/below flip so showAnchored and layoutTip
     * cannot flip back and forth forever.
     */
    private boolean positionFlipped = false;
    /**
     * Head at index 0 is the tip being shown. The copy-on-write list lets removeInvalidTips remove
     * entries while iterating its snapshot.
     */
    private List<Tip> tips = new CopyOnWriteArrayList<>();
    /**
     * Created once and reused so registerLayoutListener can remove it before adding it again,
     * keeping at most one registration.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private View contentContainer;
    private FrameLayout contentFrame;
    private View customView;
    /**
     * In dp. A non-zero value moves the up arrow's bottom margin in initView; zero leaves the
     * layout as inflated.
     */
    private int arrowMargin;
    /**
     * Shared by every instance so dismissAll can reach them; weak references do not keep popups or
     * their activities alive.
     */
    private static List<WeakReference<CustomTipsView>> instances = new ArrayList<>();

    /**
     * Only 0 and 1 are checked when picking arrow drawables in showNextTip; -1 matches neither
     * branch.
     */
    private int mode = -1;
    public static final int ARROW_NONE = 0;
    public static final int ARROW_UP = 1;
    public static final int ARROW_DOWN = 1;
    public static final int ARROW_BOTH = 2;
    private int layoutRes = R.layout.host_layout_tips;

    /**
     * Every constructor records itself in instances so dismissAll can clear it.
     */
    public CustomTipsView(@NonNull Activity activity) {
        this.activity = activity;
        initView(activity);
        instances.add(new WeakReference<>(this));
    }

    /**
     * layoutRes must be assigned before initView, which inflates it.
     */
    public CustomTipsView(@NonNull Activity activity, int layoutRes) {
        this.activity = activity;
        this.layoutRes = layoutRes;
        initView(activity);
        instances.add(new WeakReference<>(this));
    }

    /**
     * mode, customView, dismissable and arrowMargin are stored before initView because initView
     * reads customView and arrowMargin while building the views.
     */
    public CustomTipsView(@NonNull Activity activity, int mode, View customView, boolean dismissable, int arrowMargin) {
        this.customView = customView;
        this.mode = mode;
        this.activity = activity;
        this.dismissable = dismissable;
        this.arrowMargin = arrowMargin;
        initView(activity);
        instances.add(new WeakReference<>(this));
    }

    /**
     * Same as the full constructor with arrowMargin 0, which skips the arrow margin adjustment.
     */
    public CustomTipsView(@NonNull Activity activity, int mode, View customView, boolean dismissable) {
        this(activity, mode, customView, dismissable, 0);
    }

    /**
     * Builds the content view once per instance. The popup spans the full width with wrap-content
     * height, so horizontal placement comes from container margins rather than from the popup's x
     * position.
     */
    private void initView(Activity activity) {
        // Bound to the activity's main looper so onPopupDismissed can post showNextTip back onto
        // the UI thread.
        handler = new Handler(activity.getMainLooper());
        contentView = LayoutInflater.from(activity).inflate(layoutRes, null);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setOutsideTouchable(true);
        this.update();

        messageText = contentView.findViewById(R.id.host_tv_content);
        contentContainer = contentView.findViewById(R.id.host_layout_container);
        contentFrame = contentView.findViewById(R.id.host_fl_content);
        // A custom view goes into the content frame; without one the built-in text view is made
        // visible instead.
        if (customView != null){
            contentFrame.addView(customView);
        }else{
            messageText.setVisibility(View.VISIBLE);
        }
        arrowUp = contentView.findViewById(R.id.host_iv_up);
        arrowDown = contentView.findViewById(R.id.host_iv_down);

        if (arrowMargin != 0){
            // Converts arrowMargin minus 5 dp to pixels, for example arrowMargin 13 gives
            // dp2px(8). The cast requires the up arrow's parent to be a RelativeLayout.
            int margin = DensityUtils.dp2px(MainApplication.getInstance(), (float) (arrowMargin - 5));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) arrowUp.getLayoutParams();
            layoutParams.bottomMargin = margin;
            arrowUp.setLayoutParams(layoutParams);
        }

        setContentView(contentView);

        // Tapping the message closes the current tip through dismiss, which also advances the
        // queue.
        messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Returning true consumes every touch that reaches the content view itself, so it does not
        // fall through.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (contentContainer != null && event.getRawX() < contentContainer.getX() + contentContainer.getWidth() && event.getRawX() > contentContainer.getX()) {
                    // 在contentContainer内
                    if (tips != null && !tips.isEmpty()){
                        Tip tip = tips.get(0);
                    }
                }
                return true;
            }
        });
        // Installs the wrapping dismiss listener even when no caller supplies one, so
        // onPopupDismissed always runs when the popup closes.
        resetDismissListener();
    }

    /**
     * Appends in the given order without applying priority, unlike insertTip.
     */
    public void addTips(List<Tip> list) {
        tips.addAll(list);
    }

    /**
     * Inserts by priority but never in front of index 0, which holds the tip that may be on
     * screen. With zero or one tip it simply appends.
     */
    public void insertTip(Tip tip) {
        // 根据优先级插入tip
        if (tips.size() <= 1) {
            LogUtil.log(TAG, "追加: " + tip.text);
            tips.add(tip);
            return;
        }

        LogUtil.log(TAG, tip.text + ", " + tip.priority);
        for (int i = 1; i < tips.size(); i++) {
            Tip localTip = tips.get(i);
            LogUtil.log(TAG, localTip.text + ", " + localTip.priority);
            // Goes before the first tip whose priority is not higher, so a new tip precedes
            // equals. With [A, B(5), C(3)] and D(3), i=1 fails (5 > 3), i=2 matches, giving [A, B,
            // D, C].
            if (localTip.priority <= tip.priority) {
                tips.add(i, tip);
                LogUtil.log(TAG, "在位置" + i + "插入: " + tip.text);
                return;
            }
        }
        LogUtil.log(TAG, "追加: " + tip.text);
        tips.add(tip);
    }

    /**
     * 当前是否正在显示tip
     */
    public boolean isTipShowing() {
        return showing;
    }

    /**
     * Starts the chain only when no chain is running; later tips follow automatically through the
     * dismiss listener.
     */
    public void showTips() {
        if (showing) {
            LogUtil.log(TAG, "正在展示tip......");
            return;
        }
        showNextTip();
    }

    /**
     * Shows the head of the queue. It is called by showTips and again 500 ms after each popup
     * dismissal until removeInvalidTips leaves nothing, which resets currentTip and showing.
     */
    private void showNextTip() {
        showing = true;
        removeInvalidTips();
        if (tips == null || tips.size() <= 0) {
            currentTip = null;
            showing = false;
            return;
        }

        try {
            final Tip tip = tips.get(0);
            currentTip = tip;
            // Each tip starts unflipped so showAnchored may flip it once.
            positionFlipped = false;
            if (tip == null) {
                return;
            }
            LogUtil.log(TAG, "展示tip: " + tip.text);
            // Type 1 is shown directly at its anchor, while type 2 first goes through addShadow,
            // which places and shows it when autoPosition is true.
            if (tip.type == 1) {
                boolean outsideTouchable;
                // Outside touches pass through for type 1 unless outsideTouchMode is set to
                // something other than -1 or 1.
                if (tip.outsideTouchMode == -1 || tip.outsideTouchMode == 1) {
                    outsideTouchable = true;
                } else {
                    outsideTouchable = false;
                }
                LogUtil.log(TAG, "外部响应: " + outsideTouchable);
                setOutsideTouchable(outsideTouchable);
                arrowUp.setImageResource(R.drawable.drawable_radius2_0084ff);
                arrowDown.setImageResource(R.drawable.drawable_radius2_0084ff);
                showAnchored(tip, tip.anchor, tip.position, tip.anchorOffset);
            } else if (tip.type == 2) {
                boolean outsideTouchable;
                // Type 2 passes outside touches only when outsideTouchMode is exactly 1, so the
                // default -1 keeps them inside.
                if (tip.outsideTouchMode == -1) {
                    outsideTouchable = false;
                } else if (tip.outsideTouchMode == 1) {
                    outsideTouchable = true;
                } else {
                    outsideTouchable = false;
                }
                LogUtil.log(TAG, "外部响应: " + outsideTouchable);
                setOutsideTouchable(outsideTouchable);
                arrowUp.setImageResource(R.drawable.drawable_radius2_0084ff);
                arrowDown.setImageResource(R.drawable.drawable_radius2_0084ff);
                addShadow(tip);

            }
            if (mode == 0){
                arrowUp.setImageResource(R.drawable.drawable_radius2_0084ff);
                arrowDown.setImageResource(R.drawable.drawable_radius2_0084ff);
            }else if (mode == 1){
                if (tip.type == 1){
                    arrowUp.setImageResource(R.drawable.drawable_radius2_0084ff);
                    arrowDown.setImageResource(R.drawable.drawable_radius2_0084ff);
                }else if (tip.type == 2){
                    arrowUp.setImageResource(R.drawable.drawable_radius2_0084ff);
                    arrowDown.setImageResource(R.drawable.drawable_radius2_0084ff);
                }
            }
            // A tip's own arrowRes, when not -1, replaces whatever drawable the branches above
            // chose.
            if (tip.arrowRes != -1){
                arrowUp.setImageResource(tip.arrowRes);
                arrowDown.setImageResource(tip.arrowRes);
            }

            // Defaults to true with displayDuration 3000 ms, after which the popup is closed if
            // the same tip is still at the head.
            if (tip.autoDismiss) {
                contentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tips == null || tips.isEmpty()) {
                            return;
                        }
                        Tip first = tips.get(0);
                        // The check goes by prefKey, so if either key is null the popup is not
                        // auto-dismissed. A finishing activity is skipped as well.
                        if (first != null && first.prefKey != null && tip.prefKey != null && first.prefKey.equals(tip.prefKey)) {
                            if (activity != null && !activity.isFinishing()) {
                                try {
                                    dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }, tip.displayDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Closes the current tip, removes it from the head of the queue and cleans up its shadow and
     * margins. Every path that closes the popup, including clearTips, auto-dismiss and message
     * taps, goes through here.
     */
    @Override
    public void dismiss() {
        // While dismissable is false this returns before doing anything, so the popup stays up and
        // the queue does not advance.
        if (!dismissable) {
            // 不能由用户手动消除
            return;
        }

        // Captured before super.dismiss: the head tip was picked but the popup is not on screen.
        // PopupWindow only fires its dismiss listener when showing, so onPopupDismissed is called
        // by hand here to keep the chain going.
        boolean neverShown = !isShowing() && !tips.isEmpty() && tips.get(0) == currentTip;
        // When the popup is showing, this fires the wrapped listener synchronously, which runs
        // onPopupDismissed. The next tip is only posted for 500 ms later, so the removal below
        // happens first.
        super.dismiss();
        if (neverShown) {
            onPopupDismissed();
        }
        // An empty queue ends the run and clears showing so showTips can start again.
        if (tips.isEmpty()) {
            LogUtil.log(TAG, "显示所有tip完成");
            showing = false;
            return;
        }
        Tip tip = tips.get(0);
        if (tip == null) {
            return;
        }
        // Only type 2 tips have a shadowView, added to the decor view by addShadow.
        if (tip.shadowView != null) {
            if (activity != null && activity.getWindow() != null) {
                final View decor = activity.getWindow().getDecorView();
                if (decor != null && decor instanceof ViewGroup) {
                    ((ViewGroup) decor).removeView(tip.shadowView);
                }
            }
        }
        LogUtil.log(TAG, "移除tip: " + tip.text);
        if (tip.dismissListener != null) {
            tip.dismissListener.onDismissed();
        }
        // Margins are reset so the next tip's adjustContentPosition starts from zero.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
        params.leftMargin = 0;
        params.rightMargin = 0;
        contentContainer.setLayoutParams(params);
        // Removes the closed tip last, after its listener has run with it still at the head.
        tips.remove(0);
    }

    /**
     * Dismisses the head tip, firing its listener and removing its shadow, then drops the rest
     * without calling their listeners. The showNextTip posted by the dismissal then finds an empty
     * queue and stops.
     */
    public void clearTips() {
        try {
            dismiss();
            tips.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkText(String text) {
        if (TextUtils.isEmpty(text)) {

        }
    }


    /**
     * PopupWindow's showAsDropDown overloads reach this override. A null anchor shows nothing.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (anchor == null) {
            return;
        }
        // An anchor not yet attached to a window has no token, so showing is deferred to the
        // anchor's message queue until it is attached.
        if (anchor.getWindowToken() == null) {
            if (currentTip != null) {
                LogUtil.log(TAG, "showAsDropDown anchor window token is null " + currentTip.text);
            }
            anchor.post(new Runnable() {
                @Override
                public void run() {
                    // The gravity overload of showAsDropDown exists only from KitKat, so older
                    // releases fall back to showAtLocation with the same offsets.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        CustomTipsView.super.showAsDropDown(anchor, xoff, yoff, gravity);
                    } else {
                        CustomTipsView.super.showAtLocation(anchor, Gravity.NO_GRAVITY, xoff, yoff);
                    }
                }
            });
        } else {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        }
    }

    /**
     * Lays a ShadowView over the whole decor view with one highlighted item around the anchor,
     * remembers it on the tip for dismiss to remove, and then places the tip.
     */
    private void addShadow(Tip reference) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        if (decor == null) {
            return;
        }
        if (decor instanceof ViewGroup) {
            ShadowView shadowView = new ShadowView(activity);
            int[] pos = new int[2];
            reference.anchor.getLocationInWindow(pos);
            shadowView.setMode(1);
            shadowView.setBackgroundColor(Color.parseColor("#cc000000"));
            // Each -1 field falls back to the anchor. For an anchor at window position (100, 400)
            // sized 80 by 40 with no overrides, the item is 80 by 40 centred at (140, 420).
            int viewWidth = reference.highlightWidth == -1 ? reference.anchor.getWidth() : reference.highlightWidth;
            int viewHeight = reference.highlightHeight == -1 ? reference.anchor.getHeight() : reference.highlightHeight;
            int centerX = reference.highlightCenterX == -1 ? pos[0] + viewWidth / 2 : reference.highlightCenterX;
            int centerY = reference.highlightCenterY == -1 ? pos[1] + viewHeight / 2 : reference.highlightCenterY;
            // ShadowItem is an inner class, so it is created through the shadow view instance.
            ShadowView.ShadowItem item = shadowView.new ShadowItem(reference.shape, centerX, centerY, viewWidth, viewHeight);
            item.offsetX = reference.shadowOffset;
            item.offsetY = reference.yOffset;
            // Only shape 3 receives a corner radius; other shapes ignore shadowRadius.
            if (reference.shape == 3) {
                item.cornerRadius = reference.shadowRadius;
            }
            // shadowCancelable is passed to the item as clickConsumed.
            item.clickConsumed = reference.shadowCancelable;
            item.listener = new ShadowView.TouchListener() {
                @Override
                public void onTap() {

                }

                @Override
                public void onMiss() {

                }
            };
            shadowView.addItem(item);
            ((ViewGroup) decor).addView(shadowView);
            reference.shadowView = shadowView;
        }
        // Only when autoPosition is true does this go on to place and show the popup; otherwise
        // only the shadow is added.
        if (reference.autoPosition) {
            // 根据阴影的位置来动态确定tip的位置
            layoutTip(reference);
        }
    }

    /**
     * For type 2 tips, recomputes anchorOffset from the anchor size, shape and yOffset, replacing
     * the builder's offset, then shows the tip. Type 1 tips keep their offset. It is also the
     * re-entry point after a flip.
     */
    private void layoutTip(Tip reference) {
        if (reference.type == 2) {
            reference.anchorOffset = 0;
            if (reference.position == Tip.POSITION_ABOVE) {
                // 在上方显示
                reference.anchorOffset += reference.yOffset;
                // Shape 1 adds half the anchor's larger side plus half its height. For a 120 by 40
                // anchor with yOffset 10 that is 10 + 60 + 20 = 90; any other shape adds the full
                // height.
                if (reference.shape == 1) {
                    reference.anchorOffset += Math.max(reference.anchor.getWidth() / 2, reference.anchor.getHeight() / 2);
                    reference.anchorOffset += reference.anchor.getHeight() / 2;
                } else {
                    reference.anchorOffset += reference.anchor.getHeight();
                }
            } else if (reference.position == Tip.POSITION_BELOW) {
                // Below the anchor, shape 1 adds the amount by which half the larger side exceeds
                // half the height. For 120 by 40 with yOffset 10 that is 60 - 20 + 10 = 50; other
                // shapes use yOffset alone.
                if (reference.shape == 1) {
                    reference.anchorOffset += Math.max(reference.anchor.getWidth() / 2, reference.anchor.getHeight() / 2) - reference.anchor.getHeight() / 2;
                }
                reference.anchorOffset += reference.yOffset;
            }
        }
        showAnchored(reference, reference.anchor, reference.position, reference.anchorOffset);
    }

    /**
     * Computes the vertical offset for the chosen side, flips once when the tip would leave the
     * screen, shows the popup, points the arrows at anchorCenterX and schedules horizontal
     * centring.
     */
    private void showAnchored(Tip tip, final View anchor, int position, int offset) {
        if (anchor == null) {
            return;
        }
        if (tip.type == 2 && tip.showPointer) {
            if (tip.position == Tip.POSITION_BELOW) {
                checkText(tip.text + "\ud83d\udc46");
            } else if (tip.position == Tip.POSITION_ABOVE) {
                checkText(tip.text + "\ud83d\udc47");
            }
        } else {
            if (tip.spannedText == null) {
                checkText(tip.text);
            }
        }

        int[] anchorWindowLocation = new int[2];

        // Measuring with zero specs, which are unspecified, gives the content's natural height for
        // the above-anchor offset.
        contentView.measure(0, 0);
        anchor.getLocationOnScreen(anchorWindowLocation);

        // A set highlightCenterY replaces the anchor's screen y in the flip checks below.
        if (tip.highlightCenterY != -1) {
            anchorWindowLocation[1] = tip.highlightCenterY;
        }
        // x轴坐标始终以anchor的x轴为指向
        if (tip.anchorX == 0) {
            // anchorX 0 means no explicit target, so the arrows point at the anchor's horizontal
            // centre.
            this.anchorCenterX = anchorWindowLocation[0] + anchor.getWidth() / 2;
        } else {
            this.anchorCenterX = tip.anchorX;
        }

        // Nothing is shown if the popup is already up or the message text is empty; the arrow
        // margins and layout listener below are still applied.
        if (!this.isShowing() && !TextUtils.isEmpty(messageText.getText())) {
            if (position == Tip.POSITION_ABOVE) {
                arrowUp.setVisibility(View.INVISIBLE);
                arrowDown.setVisibility(View.VISIBLE);
                int yoff = 0;
                if (tip.type == 1) {
                    // showAsDropDown puts the popup's top at the anchor's bottom plus yoff, so
                    // subtracting content height, anchor height and offset leaves the popup's
                    // bottom offset pixels above the anchor's top. For content 60, anchor 40 and
                    // offset 20, yoff is -120.
                    int contentHeight = -contentView.getMeasuredHeight();
                    yoff = contentHeight;
                    yoff -= anchor.getHeight();
                    yoff -= offset;
                } else if (tip.type == 2) {
                    // Type 2 leaves out the anchor height because layoutTip already folded it into
                    // offset.
                    int contentHeight = -contentView.getMeasuredHeight();
                    yoff = contentHeight;
                    yoff -= offset;
                }

                // Flips when the popup's top would be above the screen top. For anchor y 50,
                // height 40 and yoff -120 the top is at -30, so it flips.
                if (!positionFlipped && anchorWindowLocation[1] + anchor.getHeight() + yoff < 0) {
                    positionFlipped = true;
                    LogUtil.log(TAG, "上方空间不足，改为下方显示");
                    // The new position is stored on the tip itself, and layoutTip rebuilds the
                    // offset for that side before showing again.
                    tip.position = Tip.POSITION_BELOW;
                    layoutTip(tip);
                    return;
                }

                showAsDropDown(anchor, 0, yoff);
            } else if (position == Tip.POSITION_BELOW) {
                arrowUp.setVisibility(View.VISIBLE);
                arrowDown.setVisibility(View.INVISIBLE);
                // Below the anchor the offset is used as is, since the drop-down already starts at
                // the anchor's bottom.
                int yoff = offset;

                // Flips when the anchor's bottom plus offset passes the screen height; the content
                // height is not part of this check.
                if (!positionFlipped && anchorWindowLocation[1] + anchor.getHeight() + offset > DensityUtils.getScreenHeight(activity)) {
                    positionFlipped = true;
                    LogUtil.log(TAG, "下方空间不足，改为上方显示");
                    tip.position = Tip.POSITION_ABOVE;
                    layoutTip(tip);
                    return;
                }

                showAsDropDown(anchor, 0, yoff);
            } else {
                arrowUp.setVisibility(View.INVISIBLE);
                arrowDown.setVisibility(View.INVISIBLE);
            }
        }

        // Puts each arrow's left edge 16 dp left of anchorCenterX. For example, with anchorCenterX
        // 300 px at density 3 the margin is 252 px.
        int marginLeft = anchorCenterX - DensityUtils.dp2px(activity, 16.0F);
        ((ViewGroup.MarginLayoutParams) arrowUp.getLayoutParams()).

                leftMargin =

                marginLeft;
        ((ViewGroup.MarginLayoutParams) arrowDown.getLayoutParams()).

                leftMargin =

                marginLeft;

        // The container's width is only known after layout, so centring is deferred to the next
        // global layout.
        registerLayoutListener();

    }

    /**
     * 监听contentView的宽度事件,动态调整contentView位置
     */
    private void registerLayoutListener() {
        // The listener removes itself on its first callback, so adjustContentPosition runs once
        // per registration.
        if (layoutListener == null) {
            layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (getContentView() == null || getContentView().getViewTreeObserver() == null) {
                        return;
                    }
                    getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    adjustContentPosition();
                }
            };
        }
        // Removing before adding keeps a single registration when showAnchored runs again, as
        // after a flip.
        getContentView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        getContentView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Centres the content container on anchorCenterX and clamps it to stay 8 px inside both screen
     * edges, using its current measured width.
     */
    private void adjustContentPosition() {
        ViewGroup.MarginLayoutParams containerParams = (ViewGroup.MarginLayoutParams) contentContainer.getLayoutParams();
        int containerLeftMargin = this.anchorCenterX - contentContainer.getMeasuredWidth() / 2;
        // For screen width 1080, container 400 and anchorCenterX 1000, the centred margin 800
        // would overflow (1208 > 1080), so it becomes 1080 - 400 - 8 = 672.
        if (contentContainer.getMeasuredWidth() + containerLeftMargin + 8 > DensityUtils.getScreenWidth(activity)) {
            containerLeftMargin = DensityUtils.getScreenWidth(activity) - contentContainer.getMeasuredWidth() - 8;
        }
        // A centred margin below 8, for example -100 when anchorCenterX is 100, is raised to 8.
        containerParams.leftMargin = (containerLeftMargin < 8 ? 8 : containerLeftMargin);
        containerParams.rightMargin = 8;
        contentContainer.setLayoutParams(containerParams);
    }

    /**
     * 删除无效tip,比如anchor不可见或已经展示过
     */
    private void removeInvalidTips() {
        // Run before each tip is shown so anchors that became hidden or tips already dismissed are
        // skipped.
        if (tips == null || tips.size() <= 0) {
            return;
        }

        for (Tip tip : tips) {
            boolean isDismissed = false;
            // The stored flag is only read when rememberDismissal is set; otherwise isDismissed
            // stays false.
            if (tip.rememberDismissal) {
                SharedPreferencesUtil util = SharedPreferencesUtil.getInstance(activity);
                isDismissed = util.getBoolean(tip.prefKey);
            }
            // Drops a tip whose anchor is null or not VISIBLE, or which was dismissed before while
            // keepOnRevisit is true.
            if (tip.anchor == null || tip.anchor.getVisibility() != View.VISIBLE || (isDismissed &&
                    tip.keepOnRevisit)) {
                tips.remove(tip);
            }
        }
    }

    /**
     * dismiss the tips of all instances
     */

    public static void dismissAll() {
        // Clears every live instance and removes every reference, live or collected, so instances
        // created before this call are no longer reached by later calls.
        Iterator<WeakReference<CustomTipsView>> iterator = instances.iterator();
        while (iterator.hasNext()) {
            WeakReference<CustomTipsView> tipWeakReference = iterator.next();
            if (tipWeakReference.get() != null) {
                tipWeakReference.get().clearTips();
            }
            iterator.remove();
        }
    }

    /**
     * Returns this for chaining; mode is read the next time showNextTip chooses arrow drawables.
     */
    public CustomTipsView setMode(int mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Points both arrows at the given screen x and re-centres the container straight away with its
     * current measured width, without waiting for a layout pass.
     */
    public void setAnchorX(int anchorX) {
        this.anchorCenterX = anchorX;
        int marginLeft = anchorCenterX - DensityUtils.dp2px(activity, 16.0F);
        ((ViewGroup.MarginLayoutParams) arrowUp.getLayoutParams()).leftMargin = marginLeft;
        ((ViewGroup.MarginLayoutParams) arrowDown.getLayoutParams()).leftMargin = marginLeft;
        adjustContentPosition();
    }

    /**
     * Controls whether dismiss does anything at all, including auto-dismiss and clearTips.
     */
    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    /**
     * Called from dismiss just before the tip is removed from the queue.
     */
    public interface TipDismissListener {
        void onDismissed();
    }

    /**
     * Per-tip settings, usually produced by TipBuilder. Fields left at -1 mean "derive from the
     * anchor" or "keep the default" wherever the view reads them.
     */
    public static class Tip {
        /**
         * POSITION_ABOVE and POSITION_BELOW are the only values showAnchored places; the others
         * leave the popup hidden.
         */
        public static final int POSITION_AUTO = -1;
        public static final int POSITION_NONE = 0;
        public static final int POSITION_ABOVE = 1;
        public static final int POSITION_BELOW = 2;
        public View anchor;
        public String text = "";
        public Spanned spannedText;
        public int position;
        /**
         * For type 2 tips with autoPosition, layoutTip overwrites this.
         */
        public int anchorOffset = 20;
        public boolean keepOnRevisit = true;
        /**
         * Key for the stored dismissal flag and for matching the head in auto-dismiss.
         */
        public String prefKey;
        public boolean rememberDismissal = true;
        public int anchorX; //指向x坐标 没有设置则指向anchor
        @DrawableRes
        public int backgroundRes = -1;
        @DrawableRes
        public int arrowRes = -1;
        @ColorInt
        public int tintColor = -1;
        /**
         * Set by addShadow and removed from the decor view in dismiss.
         */
        ShadowView shadowView;
        int priority = 0; //优先级 值越大优先级越高
        public static final int DEFAULT_TYPE = 1;
        /**
         * Type 1 is a plain anchored tip and type 2 adds the highlight shadow; other values show
         * no popup in showNextTip.
         */
        int type = DEFAULT_TYPE;
        boolean showPointer = true;
        int shadowOffset;
        int yOffset; //阴影y方向偏移
        int shadowRadius; //圆角矩形阴影的圆角角度
        TipDismissListener dismissListener;
        long displayDuration = 3000L; //tip显示时长
        boolean autoDismiss = true; //是否自动消失
        /**
         * -1 makes addShadow use the anchor's width, height or centre instead.
         */
        int highlightWidth = -1;
        int highlightHeight = -1;
        int highlightCenterX = -1; //指定阴影x坐标
        int highlightCenterY = -1; //指定阴影y坐标
        boolean shadowCancelable;
        int shape; //阴影形状
        /**
         * -1 is the default and is read differently by type 1 and type 2 tips in showNextTip.
         */
        private int outsideTouchMode = -1;
        private boolean autoPosition = true; //根据阴影view调整tip位置

        /**
         * Leaves spannedText null.
         */
        public Tip(String text, View anchor, int position, String prefKey) {
            this.text = text;
            this.anchor = anchor;
            this.position = position;
            this.prefKey = prefKey;
        }

        /**
         * Leaves text as its empty default.
         */
        public Tip(Spanned text, View anchor, int position, String prefKey) {
            this.spannedText = text;
            this.anchor = anchor;
            this.position = position;
            this.prefKey = prefKey;
        }

        /**
         * Collects settings with defaults and copies them onto a new Tip in build. Unlike Tip,
         * position defaults to POSITION_BELOW.
         */
        public static class TipBuilder {
            private int position = Tip.POSITION_BELOW;
            private int offset = 20;
            private View anchor;
            private String text;
            private Spanned spannedText;
            private String prefKey;
            private boolean keepOnRevisit = true;
            private boolean autoDismiss = true;
            private boolean rememberDismissal = true;
            private int anchorX;
            private long displayDuration = 3000L;
            private int type = Tip.DEFAULT_TYPE; //默认类型
            private boolean showPointer = true;
            private int shape;
            private int shadowOffset;
            private int yOffset; //阴影y方向偏移
            private int shadowRadius; //圆角矩形阴影的圆角角度
            private int highlightWidth = -1;
            private int highlightHeight = -1;
            private int highlightCenterX = -1; //指定阴影x坐标
            private int highlightCenterY = -1;
            private TipDismissListener dismissListener;
            private int priority;
            boolean shadowCancelable;
            private int outsideTouchMode = -1;
            private boolean autoPosition = true; //根据阴影view调整tip位置
            @DrawableRes
            private int backgroundResId = -1;
            @DrawableRes
            private int arrowResId = -1;
            @ColorInt
            int tintColor = -1;

            public TipBuilder(String text, View anchor, String prefKey) {
                this.text = text;
                this.anchor = anchor;
                this.prefKey = prefKey;
            }

            public TipBuilder(Spanned spannedText, View anchor, String prefKey) {
                this.spannedText = spannedText;
                this.anchor = anchor;
                this.prefKey = prefKey;
            }

            /**
             * set the position of the {@link CustomTipsView.Tip} relative to its anchor
             */
            public TipBuilder setPosition(final int position) {
                this.position = position;
                return this;
            }

            /**
             * set the offset between the tip and the anchor view
             */
            public TipBuilder setOffset(final int offset) {
                this.offset = offset;
                return this;
            }

            /**
             * set the background drawable resource
             */
            public TipBuilder setBackgroundRes(@DrawableRes int drawableRes) {
                this.backgroundResId = drawableRes;
                return this;
            }

            public TipBuilder setArrowRes(@DrawableRes int drawableRes) {
                this.arrowResId = drawableRes;
                return this;
            }

            /**
             * set color to background drawable
             */
            public TipBuilder setTintColor(@ColorInt final int color) {
                tintColor = color;
                return this;
            }

            /**
             * when true (the default), a tip that was dismissed before is not shown again
             */
            public TipBuilder setKeepOnRevisit(boolean keep) {
                this.keepOnRevisit = keep;
                return this;
            }

            /**
             * Sets whether to automatically dismiss the Tooltip after a delay. Default is true.
             */
            public TipBuilder setAutoDismiss(boolean autoDismiss) {
                this.autoDismiss = autoDismiss;
                return this;
            }

            public TipBuilder setSaveDismissal(boolean valid) {
                this.rememberDismissal = valid;
                return this;
            }

            public TipBuilder setAnchorX(int anchorX) {
                this.anchorX = anchorX;
                return this;
            }

            /**
             * Sets {@link CustomTipsView.TipDismissListener} to be called when the Tooltip is dismissed.
             */
            public TipBuilder setDismissListener(TipDismissListener listener) {
                this.dismissListener = listener;
                return this;
            }

            /**
             * 设置tip显示时长
             */
            public TipBuilder setDuration(long duration) {
                this.displayDuration = duration;
                return this;
            }

            /**
             * 设置tip的类型(默认,新手引导...)
             */
            public TipBuilder setType(int type) {
                this.type = type;
                return this;
            }

            /**
             * 设置显示箭头指向
             */
            public TipBuilder setShowPointer(boolean showPointer) {
                this.showPointer = showPointer;
                return this;
            }

            /**
             * 设置阴影形状
             */
            public TipBuilder setShape(int shape) {
                this.shape = shape;
                return this;
            }

            /**
             * 设置阴影x方向偏移
             */
            public TipBuilder setShadowOffset(int shadowOffset) {
                this.shadowOffset = shadowOffset;
                return this;
            }

            /**
             * 设置阴影y方向偏移
             */
            public TipBuilder setYOffset(int yOffset) {
                this.yOffset = yOffset;
                return this;
            }

            /**
             * 设置阴影宽度 默认为anchor宽度
             */
            public TipBuilder setHighlightWidth(int highlightWidth) {
                this.highlightWidth = highlightWidth;
                return this;
            }

            /**
             * 设置阴影高度 默认为anchor高度
             */
            public TipBuilder setHighlightHeight(int highlightHeight) {
                this.highlightHeight = highlightHeight;
                return this;
            }

            /**
             * 设置圆角阴影角度
             */
            public TipBuilder setShadowRadius(int shadowRadius) {
                this.shadowRadius = shadowRadius;
                return this;
            }

            /**
             * 高亮区域（阴影区域）中点X坐标
             */
            public TipBuilder setHighlightCenterX(int highlightCenterX) {
                this.highlightCenterX = highlightCenterX;
                return this;
            }

            /**
             * 高亮区域（阴影区域）中点Y坐标
             */
            public TipBuilder setHighlightCenterY(int highlightCenterY) {
                this.highlightCenterY = highlightCenterY;
                return this;
            }

            /**
             * 设置Tip优先级
             */
            public TipBuilder setPriority(int priority) {
                this.priority = priority;
                return this;
            }

            /**
             * 设置Tip外部是否响应
             */
            public TipBuilder setOutsideTouchMode(int mode) {
                this.outsideTouchMode = mode;
                return this;
            }

            /**
             * 设置显示Tip时自动调整Tip位置
             */
            public TipBuilder setAutoPosition(boolean autoPosition) {
                this.autoPosition = autoPosition;
                return this;
            }

            public TipBuilder setCancelable(boolean shadowCancelable) {
                this.shadowCancelable = shadowCancelable;
                return this;
            }

            /**
             * Uses the Spanned constructor whenever spannedText is set, otherwise the String one,
             * then copies every field, including the offset into anchorOffset.
             */
            public Tip build() {
                Tip tip;
                if (this.spannedText != null) {
                    tip = new Tip(spannedText, anchor, position, prefKey);
                } else {
                    tip = new Tip(text, anchor, position, prefKey);
                }
                tip.shadowRadius = shadowRadius;
                tip.autoDismiss = autoDismiss;
                tip.rememberDismissal = rememberDismissal;
                tip.type = type;
                tip.showPointer = showPointer;
                tip.shadowOffset = shadowOffset;
                tip.yOffset = yOffset;
                tip.highlightCenterX = highlightCenterX;
                tip.highlightCenterY = highlightCenterY;
                tip.displayDuration = displayDuration;
                tip.keepOnRevisit = keepOnRevisit;
                tip.anchorOffset = this.offset;
                tip.anchorX = anchorX;
                tip.shape = shape;
                tip.highlightWidth = highlightWidth;
                tip.highlightHeight = highlightHeight;
                tip.dismissListener = dismissListener;
                tip.priority = priority;
                tip.outsideTouchMode = outsideTouchMode;
                tip.autoPosition = autoPosition;
                tip.backgroundRes = this.backgroundResId;
                tip.arrowRes = this.arrowResId;
                tip.tintColor = tintColor;
                tip.shadowCancelable = shadowCancelable;
                return tip;
            }

        }
    }

    /**
     * Passing null still installs the wrapper, which then runs only onPopupDismissed.
     */
    private void resetDismissListener() {
        setOnDismissListener(null);
    }

    /**
     * The caller's listener, run after onPopupDismissed by the wrapper.
     */
    private OnDismissListener dismissListener;

    /**
     * Wraps the caller's listener so the queue still advances and the dismissal is recorded no
     * matter what listener a caller sets.
     */
    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        this.dismissListener = onDismissListener;
        super.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onPopupDismissed();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    /**
     * 在popup关闭时触发
     */
    private void onPopupDismissed() {
        // Saves the current tip's prefKey as true so removeInvalidTips can skip it later, then
        // posts showNextTip 500 ms ahead on the main-looper handler. This delayed step is what
        // continues the queue after each dismissal.
        if (currentTip != null && currentTip.rememberDismissal) {
            SharedPreferencesUtil.getInstance(activity).saveBoolean(currentTip.prefKey, true);
        }
        // 让下个tip执行
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNextTip();
            }
        }, 500L);
    }
}
