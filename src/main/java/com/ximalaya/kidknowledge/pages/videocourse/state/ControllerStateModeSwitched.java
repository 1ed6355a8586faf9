/*
 * Hint layer that announces a finished mode switch and colors the mode name inside a fixed
 * sentence. The constructor formats the message once and records how many characters the mode name
 * takes. attach then shows the back view, hides the total text and writes the styled message into
 * elapsedText. Action 5 returns to the normal state, and other actions go to HintControllerState.
 */
package com.ximalaya.kidknowledge.pages.videocourse.state;

import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.ControllerViews;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.IControllerStateContext;

import java.util.Locale;

public class ControllerStateModeSwitched extends HintControllerState {
    private String message;
    private int highlightLength;

    public ControllerStateModeSwitched(IControllerStateContext controller, String targetMode) {
        super(controller);
        // The fixed prefix 已为您切换至 is six characters long, which is why attach starts the highlight
        // at index 6. A null mode is formatted as the text null, yet highlightLength stays 0, so
        // nothing is highlighted.
        message = String.format(Locale.US, "已为您切换至%s模式", targetMode);
        highlightLength = TextUtils.isEmpty(targetMode) ? 0 : targetMode.length();
    }

    @Override
    public void attach(ControllerViews customView, FrameLayout parent) {
        Resources resources = parent.getResources();
        super.attach(customView, parent);
        // totalText is hidden only when backView exists.
        if (customView.backView != null) {
            customView.backView.setVisibility(View.VISIBLE);
            if (customView.totalText != null) {
                customView.totalText.setVisibility(View.GONE);
            }
        }
        if (customView.elapsedText != null) {
            // This plain text is replaced a few lines later by the styled copy in setText(ssb).
            customView.elapsedText.setText(message);
            SpannableStringBuilder ssb = new SpannableStringBuilder(message);
            // Worked example: the mode 流畅 gives the message 已为您切换至流畅模式, 10 characters long.
            // Indices 0–6 are white, 6–8 blue and 8–10 white again. The spans depend on that
            // layout, so a different prefix length would color the wrong characters.
            ssb.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_FFFFFFFF)), 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_38ADFF)), 6, 6 + highlightLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new ForegroundColorSpan(resources.getColor(R.color.color_FFFFFFFF)), 6 + highlightLength, message.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            customView.elapsedText.setText(ssb);
        }
    }

    @Override
    public boolean addAction(int action, @NonNull IControllerStateContext context) {
        if (action == 5) {
            context.switchToNormalState(false);
            return true;
        }
        return super.addAction(action, context);
    }
}
