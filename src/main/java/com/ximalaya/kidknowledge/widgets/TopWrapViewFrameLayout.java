/*
 * Lays a loading view or an error view (icon, title, button) over content, chosen by one of the
 * STATE_ constants. onFinishInflate finds the child views and starts the rotation. showState shows
 * the layout and sets the error text, icon, icon size and which child is visible. hideStateViews
 * hides everything again. An optional LayoutConfig changes gravity and top margin of the child
 * being shown. showState and hideStateViews use the child fields without null checks, so they
 * depend on onFinishInflate having found them. The dynamic setters check for null.
 */
package com.ximalaya.kidknowledge.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.DensityUtils;

/**
 * Description:  处理WrapView ,Visible GONE
 */
public class TopWrapViewFrameLayout extends FrameLayout {
    public static final int STATE_LOADING = 10;  //  加载状态
    public static final int STATE_NETWORK_ERROR = 11; // 网络错误状态
    public static final int STATE_SERVER_ERROR = 12;  // 显示网络错误
    public static final int STATE_TIMEOUT_ERROR = 13;  // 超时错误
    public static final int STATE_NO_RIGHT = 14;  // 没有权限的错误提示
    public static final int STATE_EMPTY = 15;  // 空数据的错误提示
    public static final int STATE_DELETED = 16;  // 课件被删除的错误提示
    public static final int STATE_NO_LESSON = 17;  // 课程目前还没有课时
    public static final int STATE_NO_COURSE_CONTENT = 18; //目前还没有课程内容

    /**
     * Records the last value given to showState, including unrecognised ones; stays 0 until the
     * first call.
     */
    private int state = 0;

    private View loadingView = null;
    private View errorView = null;
    private ImageView errorIcon = null;
    private TextView errorTitle = null;
    private Button errorButton = null;
    private OnClickListener btnClickListener;
    /**
     * When null, the children keep the gravity and margins from XML.
     */
    private LayoutConfig layoutConfig;

    public TopWrapViewFrameLayout(@androidx.annotation.NonNull Context context) {
        super(context);
    }

    public TopWrapViewFrameLayout(@androidx.annotation.NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TopWrapViewFrameLayout(@androidx.annotation.NonNull Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开启加载中动画
     */
    private void startLoadingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_rotate);
        // 设置线性动画
        animation.setInterpolator(new LinearInterpolator());
        // The rotation targets the part_loading view found anywhere in the subtree, not
        // loadingView itself.
        View loadingPart = findViewById(R.id.part_loading);
        loadingPart.clearAnimation();
        loadingPart.setAnimation(animation);
        loadingPart.startAnimation(animation);
    }


    /**
     * 配置状态信息
     *
     * @param state 当前状态
     */
    void showState(int state) {
        // Visibility and state are set before the switch, so an unrecognised value such as 0 shows
        // the layout and leaves both children as they were.
        setVisibility(View.VISIBLE);
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                if (layoutConfig != null) {
                    // 需要设置布局位置
                    setCustomLayoutParams(loadingView);
                }
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                break;
            // All three error states share the network-error text, icon and small icon size.
            case STATE_TIMEOUT_ERROR:
            case STATE_NETWORK_ERROR:
            case STATE_SERVER_ERROR:
                errorTitle.setText(R.string.text_error_network);
                errorIcon.setImageResource(R.drawable.ic_network_error);
                setIconSizeSmall();
                if (layoutConfig != null) {
                    setCustomLayoutParams(errorView);
                }
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            // Only this case sets the button text. Other states keep whatever text was last set
            // here or by setBtnText.
            case STATE_NO_RIGHT:
                errorTitle.setText(R.string.text_error_no_right);
                errorIcon.setImageResource(R.drawable.ic_network_error);
                setIconSizeSmall();
                if (layoutConfig != null) {
                    setCustomLayoutParams(errorView);
                }
                errorButton.setText(R.string.text_btn_back_home);
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            case STATE_EMPTY:
                errorTitle.setText(R.string.text_stage_error_empty);
                errorIcon.setImageResource(R.drawable.ic_nothing);
                setIconSizeLarge();
                if (layoutConfig != null) {
                    setCustomLayoutParams(errorView);
                }
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            case STATE_DELETED:
                errorTitle.setText(R.string.text_stage_error_delete);
                errorIcon.setImageResource(R.drawable.ic_stage_error_delete);
                setIconSizeLarge();
                if (layoutConfig != null) {
                    setCustomLayoutParams(errorView);
                }
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            case STATE_NO_LESSON:
                errorTitle.setText(R.string.text_course_no_lesson);
                errorIcon.setImageResource(R.drawable.ic_nothing);
                setIconSizeLarge();
                if (layoutConfig != null) {
                    setCustomLayoutParams(errorView);
                }
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;
            case STATE_NO_COURSE_CONTENT:
                // Uses the same title resource as STATE_NO_LESSON.
                errorTitle.setText(R.string.text_course_no_lesson);
                errorIcon.setImageResource(R.drawable.ic_nothing);
                setIconSizeLarge();
                if (layoutConfig != null) {
                    setCustomLayoutParams(errorView);
                }
                loadingView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    private void setIconSizeSmall() {
        ViewGroup.LayoutParams iconLayoutParams = errorIcon.getLayoutParams();
        // One dp value is written to both dimensions, so the icon is a 64dp square; the large
        // variant uses 140dp.
        iconLayoutParams.width = iconLayoutParams.height = DensityUtils.dp2px(MainApplication.getInstance(), 64.0F);
        errorIcon.setLayoutParams(iconLayoutParams);
    }
    private void setIconSizeLarge() {
        ViewGroup.LayoutParams iconLayoutParams = errorIcon.getLayoutParams();
        iconLayoutParams.width = iconLayoutParams.height = DensityUtils.dp2px(MainApplication.getInstance(), 140.0F);
        errorIcon.setLayoutParams(iconLayoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findViewById returns null for an id missing from the inflated children. The field then
        // stays null, and showState would throw on it.
        loadingView = findViewById(R.id.loading_animation);
        errorView = findViewById(R.id.common_error);
        errorIcon = (ImageView) findViewById(R.id.icon_error);
        errorTitle = (TextView) findViewById(R.id.title_error);
        errorButton = (Button) findViewById(R.id.btn_error);

        // 开启加载中动画
        startLoadingAnimation();
    }

    /**
     * 隐藏界面
     */
    void hideStateViews() {
        // Hides both children as well, so the next showState starts from a known state.
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }


    /***************************************** 动态配置 ************************************************/
    void setIconText(int text) {
        // The argument is a drawable resource id; zero or negative values are ignored.
        if (errorIcon != null && text > 0)
            errorIcon.setImageResource(text);
    }

    void setTitle(String title) {
        if (errorTitle != null)
            errorTitle.setText(title);
    }

    void setBtnText(String btnText) {
        if (errorButton != null)
            errorButton.setText(btnText);
    }

    void setBtnCallback(final OnClickListener listener) {
        // Stored here, but the click handler uses the captured parameter instead.
        this.btnClickListener = listener;
        if (listener != null && errorButton != null) {
            errorButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 隐藏状态界面
                    hideStateViews();
                    listener.onClick(view);
                }
            });
        } else if (errorButton != null) {
            // INVISIBLE keeps the button's space, so the error view's layout does not shift.
            errorButton.setVisibility(View.INVISIBLE);
        }
    }

    public void setCustomLayoutParams(View view) {
        // Callers must check that layoutConfig is non-null first. CENTER and 0 count as unset:
        // setGravity(Gravity.TOP).setTopMargin(0) changes the gravity to TOP and keeps the XML top
        // margin.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        if (layoutConfig.gravity != Gravity.CENTER) {
            params.gravity = layoutConfig.gravity;
        }
        if (layoutConfig.topMargin != 0) {
            params.topMargin = layoutConfig.topMargin;
        }
        view.setLayoutParams(params);
    }

    public void setLayoutConfig(LayoutConfig layoutConfig) {
        // Applied only on the next showState; a child already shown keeps its current placement.
        this.layoutConfig = layoutConfig;
    }

    /**
     * The defaults CENTER and 0 are the values setCustomLayoutParams skips, so a fresh config
     * changes nothing.
     */
    public static class LayoutConfig {
        int gravity = Gravity.CENTER;
        int topMargin = 0;

        public LayoutConfig setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public LayoutConfig setTopMargin(int topMargin) {
            this.topMargin = topMargin;
            return this;
        }
    }
}
