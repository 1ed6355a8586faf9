/*
 * Hint state that shows a mode-switching message with the mode name colored blue. errorView is
 * made visible before the inherited attach runs, so the bar gets the 95dp or 55dp bottom margin
 * depending on bottomBar. Action types 3 and 4 return the controller to the normal state; other
 * types go to the base, which returns false.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.PlayerController;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;

import java.util.Locale;

public class ModeSwitchingState extends HintControllerState {

    private String switchingMessage;
    private int modeNameLength;

    public ModeSwitchingState(PlayerController controller, String mode) {
        super(controller);
        switchingMessage = String.format(Locale.US, "正在为您切换%s模式，请稍后…", mode);
        // A null or empty mode counts as length 0, so the blue span covers no characters.
        modeNameLength = !TextUtils.isEmpty(mode) ? mode.length() : 0;
    }

    @Override
    public void attach(ControllerViews views, FrameLayout layout) {
        Resources resources = layout.getResources();
        if (views.errorView != null) {
            views.errorView.setVisibility(View.VISIBLE);
        }

        super.attach(views, layout);

        if (views.backView != null) {
            views.backView.setVisibility(View.VISIBLE);
        }
        if (views.totalText != null) {
            // Only the white text view carries the message, so the highlight view is removed from
            // the layout.
            views.totalText.setVisibility(View.GONE);//高亮文字部分
        }
        if (views.elapsedText != null) {
            views.elapsedText.setVisibility(View.VISIBLE);
            // 前6个字为固定前缀，其后为模式名称
            SpannableStringBuilder modeBuilder = new SpannableStringBuilder(switchingMessage);
            modeBuilder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_FFFFFFFF)), 0, 6, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Example: a mode name of length 2 gives white over 0 to 6, blue over 6 to 8 and white
            // from 8 to the end of the message.
            modeBuilder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_38ADFF)), 6, 6 + modeNameLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            modeBuilder.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_FFFFFFFF)), 6 + modeNameLength, switchingMessage.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            views.elapsedText.setText(modeBuilder);
        }
    }

    @Override
    public boolean addAction(int actionType, @NonNull IControllerStateContext controller) {
        if (actionType == 4 || actionType == 3) {
            controller.switchToNormalState(true);
            return true;
        }
        return super.addAction(actionType, controller);
    }

}
