/*
 * Base activity that adds a white status bar, a toolbar with back navigation, a swipe-driven play
 * bar and a loading dialog. dispatchTouchEvent watches vertical drags and calls playBarLayout to
 * slide the play bar in or out. playBarLayout finds the bar lazily in the window and animates it
 * only when the requested visibility differs from the one it has recorded. The toolbar back click,
 * the loading layout inflation and the dialog show are routed through AspectJ join points built
 * once in the static initializer, so the tracing and inflater aspects see them.
 */
package com.ximalaya.kidknowledge.app.base;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.ximalaya.commonaspectj.LayoutInflaterAgent;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.PlayBarListener;
import com.ximalaya.kidknowledge.app.TouchBaseActivity;
import com.ximalaya.kidknowledge.utils.StatusBarUtils;
import com.ximalaya.kidknowledge.widgets.playbar.PlayHorizontalLayout;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseApplication;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;
import com.ximalaya.ting.android.kidknowledge.router.RouterFacade;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * 包含toolbar的baseActivity
 */

public class BaseToolbarActivity extends TouchBaseActivity implements PlayBarListener {

    /**
     * Static join point parts for the intercepted sites, filled by ajc$preClinit during class
     * initialization.
     */
    private static JoinPoint.StaticPart ajc$tjp_0 = null;
    private static JoinPoint.StaticPart ajc$tjp_1 = null;
    private static JoinPoint.StaticPart ajc$tjp_2 = null;

    static {
        // Must run during class initialization so the three static parts are non-null before
        // showLoadingDialog or the toolbar click uses them.
        ajc$preClinit();
    }

    /**
     * 上下滑动显示/隐藏播放条的距离阈值
     */
    public final static int DEFAULT_LIMIT_SIZE = DensityUtils.dp2px(BaseApplication.getInstance(), 20.0F);
    private Toolbar mToolbar;
    /**
     * Raw screen Y of the first move event of the current gesture; mMoved records whether it has
     * been taken, and both are reset on up or cancel.
     */
    private float mLastY;
    private boolean mMoved;

    private View playBarLayout;
    /**
     * Last visibility this activity set or read for the play bar; an animation runs only when a
     * request differs from it.
     */
    boolean isPlayBarVisiable = false;
    /**
     * Becomes true once the bar is found visible, or found absent; while false, each playBarLayout
     * call reads the view's visibility again.
     */
    boolean playBarInit = false;

    /**
     * Created on the first showLoadingDialog and dropped by hideLoadingDialog, so the next show
     * builds a new dialog.
     */
    private Dialog loadingDialog;

    private static void ajc$preClinit() {
        // The three parts describe a LayoutInflater.inflate call, a Dialog.show call, and the
        // execution of the toolbar navigation click lambda.
        Factory factory = new Factory("BaseToolbarActivity.java", BaseToolbarActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 207);
        ajc$tjp_1 = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "show", "android.app.Dialog", "", "", "", "void"), 216);
        ajc$tjp_2 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1002", "lambda$setupToolbar$0",
                "com.ximalaya.kidknowledge.app.base.BaseToolbarActivity", "android.view.View", "v", "", "void"), 64);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every subclass gets a white status bar after the parent setup; white counts as light, so
        // the light status bar style is chosen.
        setStatusBarColor(ContextCompat.getColor(this, R.color.white));
    }


    public void setupToolbar(String title) {
        // Screens whose layout has no common_toolbar view skip all toolbar setup.
        if(getToolbar() == null){
            return;
        }
        // The title id comes from the video play library's resources; if that view is missing the
        // title is left unset, but the icon, color and click listener still apply.
        TextView tvTitle = (TextView) mToolbar.findViewById(com.ximalaya.ting.android.xmplaysdk.video.R.id.tv_title);
        if(tvTitle != null)
        tvTitle.setText(title);
        mToolbar.setNavigationIcon(com.ximalaya.kidknowledge.R.drawable.back);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        mToolbar.setNavigationOnClickListener(v -> {
            // The click join point goes to the tracing aspect before onBackPressed, so the click
            // is recorded even when going back finishes the activity.
            JoinPoint clickJoinPoint = Factory.makeJP(ajc$tjp_2, this, this, v);
            PluginAgent.aspectOf().onClick(clickJoinPoint);
            onBackPressed();
        });
    }

    @Nullable
    protected Toolbar getToolbar() {
        // A found toolbar is cached; a null result is not, so later calls search again.
        if (mToolbar == null) {
            mToolbar = findViewById(R.id.common_toolbar);
        }
        return mToolbar;
    }

    protected void setStatusBarColor(@ColorInt int color) {
        setStatusBarColor(color, true);
    }


    protected void setStatusBarColor(@ColorInt int color, boolean shouldRefreshOptionsMenu) {
        // With false nothing is changed at all; the one-argument overload always passes true.
        if (!shouldRefreshOptionsMenu) return;
        if (isLightColor(color)) {
            StatusBarUtils.setLightStatusBar(getWindow(), color);
        } else {
            StatusBarUtils.setDarkStatusBar(getWindow(), color);
        }
    }

    private boolean isLightColor(@ColorInt int color) {
        // The masks drop the alpha byte and keep each 0 to 255 channel, which is then weighted.
        // For white 0xFFFFFFFF every channel is 255 and gray is 255 × 0.991, about 252.7, so it is
        // light; for black gray is 0, so it is dark. The cut-off is 192.
        float red = (color & 0xff0000) >> 16;
        float green = (color & 0x00ff00) >> 8;
        float blue = (color & 0x0000ff);
        double gray = 0.299 * red + 0.578 * green + 0.114 * blue;
        return gray >= 192;
    }


    @Override
    public Intent convertRouter(Intent intent) {
        // Each intent is passed to the router facade, and the intent it returns is the one used.
        return RouterFacade.resolveIntent(this, intent);
    }

    @Override
    public void playBarLayout(int isVisible) {
        // The search starts at the window root, so the bar may sit anywhere in the window, not
        // only in this activity's content layout.
        View decorView = getWindow().getDecorView();
        View rootView = decorView.getRootView();
        // Probing stops once the bar is found visible or found missing; a hidden bar leaves
        // playBarInit false, so its real visibility is read again on the next call.
        if (!playBarInit) {
            if (rootView != null) {
                if (playBarLayout == null) {
                    playBarLayout = rootView.findViewById(R.id.v_play_bar_layout);
                }
                if (playBarLayout != null) {
                    isPlayBarVisiable = playBarLayout.getVisibility() == View.VISIBLE;
                    if (isPlayBarVisiable) {
                        playBarInit = true;
                    }
                } else {
                    playBarInit = true;
                }
            }
        }
        // Only an enabled PlayHorizontalLayout with its global-show flag set is animated;
        // otherwise the request is ignored.
        if (playBarLayout != null && playBarLayout.isEnabled()
                && playBarLayout instanceof PlayHorizontalLayout) {
            PlayHorizontalLayout playHorizontalLayout = (PlayHorizontalLayout) playBarLayout;
            if (playHorizontalLayout.getPlayBarGlobalShow()) {
                // Only a change counts: a show request while already visible, or a hide while
                // already hidden, does nothing, so repeated swipes do not restart the animation.
                if (isVisible == View.VISIBLE && !isPlayBarVisiable) {
                    isPlayBarVisiable = true;
                    // 动画更新
                    ObjectAnimator obY = ObjectAnimator.ofFloat(playHorizontalLayout, "translationY", new float[]{playHorizontalLayout.getHeight(), 0});
                    ObjectAnimator obA = ObjectAnimator.ofFloat(playHorizontalLayout, "alpha", new float[]{0, 1});
                    AnimatorSet objAset = new AnimatorSet();
                    objAset.play(obY).with(obA);
                    objAset.setDuration(500);
                    objAset.start();
                } else if ((isVisible == View.INVISIBLE || isVisible == View.GONE) && isPlayBarVisiable) {
                    isPlayBarVisiable = false;
                    ObjectAnimator obY = ObjectAnimator.ofFloat(playHorizontalLayout, "translationY", new float[]{0, playHorizontalLayout.getHeight()});
                    ObjectAnimator obA = ObjectAnimator.ofFloat(playHorizontalLayout, "alpha", new float[]{1, 0});
                    AnimatorSet objAset = new AnimatorSet();
                    objAset.play(obY).with(obA);
                    objAset.setDuration(500);
                    objAset.start();
                }
            }
        }
    }

    protected void closePlayBar() {
        // Acts only on a bar that playBarLayout has already looked up; before the first swipe the
        // field is null and nothing is stopped.
        if (playBarLayout != null && playBarLayout instanceof PlayHorizontalLayout) {
            PlayHorizontalLayout playHorizontalLayout = (PlayHorizontalLayout) playBarLayout;
            playHorizontalLayout.stopPlayback();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Only the first move of a gesture records the start, so the offset spans the
                // whole drag rather than the last step.
                if (!mMoved) {
                    mLastY = event.getRawY();
                    mMoved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mMoved) {
                    mMoved = false;
                    // A positive offset means the finger moved up. With a 60 px threshold, a drag
                    // from 800 to 700 gives 100 and hides the bar, 700 to 800 gives -100 and shows
                    // it, and a 40 px drag does nothing.
                    float offset = mLastY - event.getRawY();
                    if (offset > DEFAULT_LIMIT_SIZE) {
                        playBarLayout(View.INVISIBLE);
                    } else if (offset < -DEFAULT_LIMIT_SIZE) {
                        playBarLayout(View.VISIBLE);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mMoved = false;
                break;
        }
        // The event is always passed on, so swipe detection never consumes touches.
        return super.dispatchTouchEvent(event);
    }

    public void showLoadingDialog() {
        try {
            // Built once: the layout goes through the inflater aspect via a closure holding the
            // activity, inflater, boxed layout id, null root, false attach flag and join point,
            // and the spinner gets a linear interpolator so it turns at a steady speed.
            if (loadingDialog == null) {
                loadingDialog = new Dialog(this, R.style.dialog_loading);
                LayoutInflater inflater = LayoutInflater.from(this);
                JoinPoint inflateJoinPoint = Factory.makeJP(ajc$tjp_0, this, inflater,
                        new Object[]{Conversions.intObject(R.layout.toast_loading_layout), null, Conversions.booleanObject(false)});
                LayoutInflaterAgent inflaterAgent = LayoutInflaterAgent.aspectOf();
                Object[] args = {this, inflater, Conversions.intObject(R.layout.toast_loading_layout), null,
                        Conversions.booleanObject(false), inflateJoinPoint};
                View view = (View) inflaterAgent.aroundInflate(
                        new ToolbarActivityInflateClosure(args).linkClosureAndJoinPoint(4112));
                //加载动画
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.animation_rotate);
                animation.setInterpolator(new LinearInterpolator());
                view.findViewById(R.id.loading).startAnimation(animation);
                loadingDialog.setContentView(view);
                loadingDialog.setCancelable(true);
                // Back and a touch outside both dismiss the dialog.
                loadingDialog.setCanceledOnTouchOutside(true);
            }

            // Prevents showing a dialog that is already visible.
            if (!isLoadingDialogShowing()) {
                Dialog dialog = loadingDialog;
                JoinPoint showJoinPoint = Factory.makeJP(ajc$tjp_1, this, dialog);
                try {
                    dialog.show();
                } finally {
                    // The aspect's after-show hook runs even if show throws.
                    PluginAgent.aspectOf().afterDialogShow(showJoinPoint);
                }
            }
        } catch (Throwable undeclared$) {
            // Any throwable, checked ones included, is rethrown unchanged, so the method needs no
            // throws clause.
            throw rethrow$(undeclared$);
        }
    }

    static final View inflate_aroundBody0(BaseToolbarActivity activity, LayoutInflater inflater, int resource,
            ViewGroup root, boolean attachToRoot, JoinPoint joinPoint) {
        // Inflate body that the closure runs when the aspect proceeds; the activity and join point
        // arguments are not used here.
        return inflater.inflate(resource, root, attachToRoot);
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the field makes the next showLoadingDialog inflate a new dialog.
            loadingDialog = null;
        }
    }

    public boolean isLoadingDialogShowing() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
