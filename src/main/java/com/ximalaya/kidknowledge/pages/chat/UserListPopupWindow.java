/*
 * Full-screen popup listing banned users, with a global-ban switch. The constructor inflates the
 * ban-list layout through LayoutInflaterAgent using a UserListPopupInflateClosure. It wires the
 * RecyclerView to a MultiTypeAdapter whose BeanUser rows come from BanListItemViewBinder, and
 * sends clicks on the close button, the batch view and the root to this class's onClick. Callers
 * push rows with updateItems and can set an item listener on the binder, or an external listener
 * for clicks onClick does not handle. showAtLocation refreshes the adapter and slides the content
 * panel up once its height is known, and switch flips go to the listener given at construction.
 */
package com.ximalaya.kidknowledge.pages.chat;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.bean.chat.BanInfo;
import com.ximalaya.kidknowledge.widgets.ListDividerDecoration;
import com.ximalaya.kidknowledge.widgets.SlideSwitch;
import com.ximalaya.kidknowledge.widgets.SwitchButton;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class UserListPopupWindow extends PopupWindow implements View.OnClickListener, View.OnKeyListener, SlideSwitch.SlideSwitchListener {
    /**
     * Shared description of the inflate call made in the constructor, whose root argument is null.
     */
    private static JoinPoint.StaticPart inflateStaticPart = null;
    /**
     * Shared description of onClick, paired with each clicked view.
     */
    private static JoinPoint.StaticPart clickStaticPart = null;
    /**
     * Five-eighths of the screen height in pixels, fixed when the class loads.
     */
    private static final int MAX_HEIGHT;

    public RecyclerView recyclerView;
    /**
     * Receives clicks on registered views whose id is neither layout_root nor tv_close; may be
     * null.
     */
    private View.OnClickListener externalClickListener;
    public MultiTypeAdapter adapter;
    /**
     * Registered with the adapter for BanInfo.BeanUser; its mode and item listener are set through
     * this popup.
     */
    public BanListItemViewBinder itemBinder;

    /**
     * Holds the last list passed to updateItems.
     */
    private List items;

    public View batchDownloadView;

    /**
     * Panel inside rootView that slides in; its measured height sets the animation start.
     */
    private View contentView;

    /**
     * Receives the forwarded onSwitchOn and onSwitchOff calls, so it must be non-null before the
     * switch is toggled.
     */
    SlideSwitch.SlideSwitchListener switchListener;

    SwitchButton slideSwitch;

    public View rootView;

    static {
        // MainApplication.getInstance() must already be available when this class is first
        // loaded.
        initStaticParts();
        // For a 1920-pixel-tall screen, 1920 * 0.625 = 1200.0, cast to 1200; the cast truncates,
        // so a height of 1001 gives 625.625 and then 625.
        MAX_HEIGHT = (int) (DensityUtils.getScreenHeight(MainApplication.getInstance()) * 0.625F);
    }

    // Join point descriptions for the woven inflate call and the click handler
    private static void initStaticParts() {
        Factory factory = new Factory("UserListPopupWindow.java", UserListPopupWindow.class);
        inflateStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup", "resource:root", "",
                        "android.view.View"), 55);
        clickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ximalaya.kidknowledge.pages.chat.UserListPopupWindow", "android.view.View",
                        "v", "", "void"), 109);
    }

    public UserListPopupWindow(Activity context, SlideSwitch.SlideSwitchListener switchListener, BanInfo info) {
        super();
        try {
            // Stored first because the switch callback attached later calls through it.
            this.switchListener = switchListener;

            adapter = new MultiTypeAdapter();
            itemBinder = new BanListItemViewBinder(context);
            items = new ArrayList();
            // Items of class BanInfo.BeanUser are bound by itemBinder; no other item class is
            // registered here.
            adapter.register(BanInfo.BeanUser.class, itemBinder);
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Root is null, so the inflated layout is returned unattached and later becomes the
            // popup's content view.
            JoinPoint joinPoint = Factory.makeJP(inflateStaticPart, this, inflater, Conversions.intObject(R.layout.layout_banlist), null);
            LayoutInflaterAgent agent = LayoutInflaterAgent.getInstance();
            // Order must match what UserListPopupInflateClosure.run reads: popup, inflater, boxed
            // layout id, root, join point.
            Object[] args = {this, inflater, Conversions.intObject(R.layout.layout_banlist), null, joinPoint};
            // Whatever the agent returns becomes rootView; run on the closure is what calls
            // inflateLayout.
            rootView = (View) agent.aroundInflate(new UserListPopupInflateClosure(args).linkClosureAndJoinPoint(4112));
            contentView = rootView.findViewById(R.id.layout_content);
            batchDownloadView = rootView.findViewById(R.id.layout_batch_download);
            // The batch view, the close button and the root all report to onClick below, which
            // decides by view id.
            batchDownloadView.setOnClickListener(this);
            rootView.findViewById(R.id.tv_close).setOnClickListener(this);
            slideSwitch = rootView.findViewById(R.id.slideSwitch);
            recyclerView = rootView.findViewById(R.id.list);
            recyclerView.setAdapter(adapter);
            LinearLayoutManager linearLayout = new LinearLayoutManager(context);
            linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
            linearLayout.setSmoothScrollbarEnabled(true);
            recyclerView.setLayoutManager(linearLayout);
            // Divider between rows built from the colour and dimension resources, inset 15 dp on
            // the left.
            final ListDividerDecoration dividerDecoration = new ListDividerDecoration(context.getResources(), R.color.color_d8d8d8, R.dimen.d_0_5, LinearLayoutManager.VERTICAL);
            dividerDecoration.setLeftOffset(DensityUtils.dp2px(MainApplication.getInstance(), 15f));
            recyclerView.addItemDecoration(dividerDecoration);

            // Matches the parent in both directions, so the background drawable fills the window
            // area behind the panel.
            setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            setContentView(rootView);
            setOutsideTouchable(false);
            // Focusable with outside touches off, so the popup takes key events and touches
            // outside it do not dismiss it.
            setFocusable(true);
            ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.color_28_191f25));
            setBackgroundDrawable(dw);
            // 0 turns off the window animation; the slide-in in showAtLocation is run by hand
            // instead.
            setAnimationStyle(0);

            // The root must be focusable in touch mode to receive key events, which onKey needs
            // for the back key.
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.setOnKeyListener(this);
            rootView.setOnClickListener(this);

            // info must be non-null; a missing data object, or any globalBanned other than 1,
            // leaves the switch off.
            if (info.data != null && info.data.globalBanned == 1) {
                slideSwitch.setChecked(true);
            }

            // Attached after the initial setChecked, so restoring the saved state does not reach
            // switchListener through this listener.
            slideSwitch.setOnCheckedChangeListener(new SwitchButton.SwitchCheckedListener() {
                @Override
                public void onCheckedChanged(SwitchButton sb, boolean b) {
                    if (b) {
                        onSwitchOn();
                    } else {
                        onSwitchOff();
                    }
                }
            });
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Target of UserListPopupInflateClosure.run; uses the two-argument inflate, and the popup and
     * join point are accepted only to match the closure state.
     */
    static final View inflateLayout(UserListPopupWindow window, LayoutInflater inflater, int resource, ViewGroup root, JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }

    /**
     * Replaces the backdrop set in the constructor with a plain colour.
     */
    public void setBackgroundColor(int color) {
        ColorDrawable dw = new ColorDrawable(color);
        setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v) {
        // Reports the click to PluginAgent before acting on it.
        JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
        PluginAgent.aspectOf().onClick(joinPoint);
        int id = v.getId();
        switch (id) {
            case R.id.layout_root:
                dismiss();
                break;
            //按钮关闭
            case R.id.tv_close:
                dismiss();
                break;
            // Any other id, such as the batch view's, goes to the external listener if one is set;
            // with none set, the click does nothing more.
            default:
                if (externalClickListener != null) {
                    externalClickListener.onClick(v);
                }
        }
    }

    /**
     * Mode is applied to the binder before notifyDataSetChanged so the rebind uses it; with mode
     * 1, for example, every label is rebound in the grey colour.
     */
    public void updateItems(@NonNull List<?> items, int mode) {
        this.items = items;
        adapter.setItems(this.items);
        itemBinder.setMode(mode);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes the back key after dismissing.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {//监听返回键

            dismiss();
            return true;
        }
        // Other keys return false, so normal key handling continues.
        return false;
    }

    public void setExternalClickListener(@Nullable View.OnClickListener externalClickListener) {
        this.externalClickListener = externalClickListener;
    }

    /**
     * Applies to rows bound afterwards; rows bound while the binder had no listener keep no click
     * handler until they are rebound.
     */
    public void setItemClickListener(BanListItemViewBinder.OnItemClickListener listener) {
        itemBinder.setItemClickListener(listener);
    }

    public void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Refreshes the rows before the window shows.
        adapter.notifyDataSetChanged();
        super.showAtLocation(parent, gravity, x, y);
        // Before the first layout pass the panel height is 0, which would start the slide at 0, so
        // the animation waits for the first layout change.
        if (contentView.getMeasuredHeight() <= 0) {
            contentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // Removed first, so the slide-in runs once per show and not on every later
                    // layout change.
                    v.removeOnLayoutChangeListener(this);
                    animateSlideIn();
                }
            });
        } else {
            animateSlideIn();
        }
    }

    private void animateSlideIn() {
        // Starts one panel height below its resting place and moves to 0; for a 900 px panel,
        // translationY goes from 900 to 0 over 500 ms.
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(contentView, "translationY", contentView.getMeasuredHeight(), 0);
        slideIn.setDuration(500);
        slideIn.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onSwitchOn() {
        // Also reached from the switch callback, so turning the switch on and off both end at
        // switchListener.
        this.switchListener.onSwitchOn();
    }

    @Override
    public void onSwitchOff() {
        this.switchListener.onSwitchOff();
    }

    // Rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Throws the original object through the unchecked cast; the constructor uses this to pass
        // any Throwable on unchanged.
        throw (T) thrown;
    }
}
