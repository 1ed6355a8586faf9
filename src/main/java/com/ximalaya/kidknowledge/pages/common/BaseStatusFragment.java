/*
 * Builds a status screen from a layout id passed through arguments, then fills in whichever
 * optional views that layout contains. Every lookup is null-checked, so one class serves layouts
 * that have only some of the title, retry, back, loading spinner, top bar and toolbar title views.
 * Text and the back flag travel in the arguments Bundle, while listeners, titles and top-bar
 * visibility live in fields set through setters. Titles and top-bar visibility are read once,
 * while the view is built, so they must be set before onCreateView; listeners are read on each
 * click.
 */
package com.ximalaya.kidknowledge.pages.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.ting.android.xmplaysdk.video.R;

public class BaseStatusFragment extends Fragment {

    @Nullable
    private View.OnClickListener clickListener;
    @Nullable
    private View.OnClickListener backListener;
    private String toolbarTitle;
    private String titleText;

    /**
     * False by default, so the top view stays hidden unless setTopViewVisible(true) runs before
     * the view is created.
     */
    boolean topViewVisible = false;

    /**
     * The text given here replaces any value passed to setTitleText, because onCreateView applies
     * it second.
     */
    public static BaseStatusFragment newInstanceWithText(@LayoutRes int layerId,String text) {
        Bundle args = new Bundle();
        args.putInt("fragment_layout_id", layerId);
        args.putString("fragment_layout_text",text);
        BaseStatusFragment fragment = new BaseStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static BaseStatusFragment newInstance(@LayoutRes int layerId) {
        Bundle args = new Bundle();
        args.putInt("fragment_layout_id", layerId);
        BaseStatusFragment fragment = new BaseStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only this factory stores the back flag. The other two leave it out, and Bundle.getBoolean
     * then yields false, which hides both back views.
     */
    public static BaseStatusFragment newInstanceWithBack(@LayoutRes int layerId, boolean clickBack) {
        Bundle args = new Bundle();
        args.putInt("fragment_layout_id", layerId);
        args.putBoolean("fragment_layout_back",clickBack);
        BaseStatusFragment fragment = new BaseStatusFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }
    public void setBackListener(View.OnClickListener listener) {
        this.backListener = listener;
    }
    public void setTopViewVisible(boolean topViewVisible) {
        this.topViewVisible = topViewVisible;
    }
    public void setToolbarTitle(String toolbarTitle) {
        this.toolbarTitle = toolbarTitle;
    }
    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return null;
        }
        int layoutId = arguments.getInt("fragment_layout_id");
        View view = inflater.inflate(layoutId, container, false);
        if (view == null)
            return null;

        // Null when the fragment came from a factory other than newInstanceWithText.
        final String text = arguments.getString("fragment_layout_text");
        // tv_title resolves through the R class imported from the video SDK package, while every
        // other id here is written with the app's full R path.
        final TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if(tvTitle != null&&this.titleText != null){
            tvTitle.setText(titleText);
        }
        // Runs after the titleText assignment, so when both are present the argument text wins:
        // titleText "A" with text "B" leaves "B" shown.
        if(tvTitle != null && text !=null){
            tvTitle.setText(text);
        }
        final View viewClickable  = view.findViewById(com.ximalaya.kidknowledge.R.id.error_try_again_button);
        if(viewClickable != null){
            viewClickable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener != null){
                        clickListener.onClick(view);
                    }
                }
            });
        }
        // tv_ic_back follows the back flag for its visibility, yet a tap on it runs clickListener,
        // the same listener the retry button uses, not backListener.
        final View viewBack  = view.findViewById(com.ximalaya.kidknowledge.R.id.tv_ic_back);
        if(viewBack != null){
            viewBack.setVisibility(arguments.getBoolean("fragment_layout_back")?View.VISIBLE:View.GONE);
            viewBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener != null){
                        clickListener.onClick(view);
                    }
                }
            });
        }

        backButton = view.findViewById(com.ximalaya.kidknowledge.R.id.back);
        if(backButton != null) {
            backButton.setVisibility(arguments.getBoolean("fragment_layout_back")?View.VISIBLE:View.GONE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(backListener != null){
                        backListener.onClick(view);
                    }else{
                        Activity activity = getActivity();
                        if(activity != null){
                            activity.onBackPressed();
                        }
                    }
                }
            });
        }
        View uiLoading = view.findViewById(com.ximalaya.kidknowledge.R.id.part_loading);
        if(uiLoading!=null){
            // The animation is loaded with the application-wide context. A linear interpolator
            // keeps the rotation at a constant speed instead of easing at the ends of each cycle.
            Animation animationObj = AnimationUtils.loadAnimation( MainApplication.getInstance().getApplicationContext(), com.ximalaya.kidknowledge.R.anim.animation_rotate);
            animationObj.setInterpolator( new LinearInterpolator() );
            // Any animation still attached to the view is dropped first, then the new one is
            // attached and started at once.
            uiLoading.clearAnimation();
            uiLoading.setAnimation(animationObj);
            uiLoading.startAnimation(animationObj);
        }

        View topView = view.findViewById(com.ximalaya.kidknowledge.R.id.topView);
        if(topView!=null){
            if(topViewVisible){
                topView.setVisibility(View.VISIBLE);
            }else {
                topView.setVisibility(View.GONE);
            }
        }

        final TextView toolbarTitleView = (TextView) view.findViewById(com.ximalaya.kidknowledge.R.id.tv_toolbar_title);
        // When no toolbar title was set, the view keeps the text its layout gives it.
        if (toolbarTitleView != null && toolbarTitle != null) {
            toolbarTitleView.setText(toolbarTitle);
        }
        return view;
    }
    @Nullable
    private View backButton;
}
