/*
 * Wraps a caller-supplied view in a wrap-content popup that closes when the user touches outside
 * it. initContentView must run before setClick or bindLongClickListener, because both attach
 * listeners to the action view it looks up.
 */
package com.ximalaya.kidknowledge.pages.chat.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ximalaya.kidknowledge.R;

public class ChatPopupWindow extends PopupWindow {

    Context context;
    View contentView;
    TextView chatActionView;

    public ChatPopupWindow(Context context) {
        super(context);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);// 点击空白处时，隐藏掉pop窗口
        // A non-null background is what lets outside touches dismiss a PopupWindow on older
        // platform versions.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        this.context = context;
    }

    /**
     * 初始化contentView
     */
    public void initContentView(View contentView) {
        this.contentView = contentView;
        // If the supplied layout lacks this id, the lookup returns null and the later listener
        // calls throw.
        chatActionView = contentView.findViewById(R.id.action_chat);
        setContentView(contentView);
    }

    public void setClick(int chatId) {
        chatActionView.setOnClickListener(v -> {

        });
    }

    public void bindLongClickListener(int chatId) {
        chatActionView.setOnLongClickListener(view -> {
            // Returning false leaves the long press unconsumed.
            return false;
        });
    }
}
