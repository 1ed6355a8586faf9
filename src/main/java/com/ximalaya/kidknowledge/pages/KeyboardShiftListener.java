/*
 * Detects the soft keyboard opening or closing by comparing the window's visible height on each
 * global layout. While the keyboard is shown, it translates the root view upward so the focused
 * EditText sits above the keyboard, and it resets the translation when the keyboard closes.
 * Nothing happens until registerLayoutListener adds the listener. The optional callback is told of
 * each change before the view moves.
 */
package com.ximalaya.kidknowledge.pages;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

public class KeyboardShiftListener implements ViewTreeObserver.OnGlobalLayoutListener{
    /**
     * Zero means no baseline yet; the first handled layout only records the height.
     */
    private int             lastVisibleHeight;
    private View            targetView;
    private EditText        focusedEditText;
    private int             bottomOffset;
    private KeyboardStateCallback stateCallback;
    
    public KeyboardShiftListener(View rootView) {
        lastVisibleHeight = 0;
        targetView = rootView;
        setBottomOffset(0);
    }
    
    
    @Override
    public void onGlobalLayout() {
        // Layouts are ignored entirely when the view's context is not an Activity.
        if (!updateFocusedEditText()) {
            return;
        }
        
        Rect r = new Rect();
        targetView.getWindowVisibleDisplayFrame(r);
        int visibleHeight = r.height();
        
        if (lastVisibleHeight == 0) {
            lastVisibleHeight = visibleHeight;
            return;
        }
        
        if (lastVisibleHeight == visibleHeight) {
            return;
        }
        
        // A change must exceed 200 pixels. For example, going from 1920 to 1100 is a drop of 820,
        // so the keyboard is treated as shown. Smaller changes leave the baseline untouched, so
        // gradual drifts are measured against the old height.
        if (lastVisibleHeight - visibleHeight > 200) {
            lastVisibleHeight = visibleHeight;
            
            if(stateCallback != null)
                stateCallback.onKeyboardShown();
            
            // 软键盘弹出
            shiftTargetView(true, r.bottom);
            return;
        }
        
        if (visibleHeight - lastVisibleHeight > 200) {
            lastVisibleHeight = visibleHeight;
            
            if(stateCallback != null)
                stateCallback.onKeyboardHidden();
            
            // 软键盘收起
            shiftTargetView(false, 0);
            return;
        }
        
        
    }
    
    /**
     * 键盘弹出或收起后，移动屏幕
     *
     * @param isKeyboardShown 键盘是否弹出
     * @param keyboardTopY    键盘顶部的y坐标值
     */
    private void shiftTargetView (boolean isKeyboardShown, int keyboardTopY) {
        int shiftDistance = 0;
        Rect editTextRect = new Rect();

        if (focusedEditText != null) {
            focusedEditText.getGlobalVisibleRect(editTextRect);

            // For example, an EditText bottom of 1500, an offset of 40 and a keyboard top of 1100
            // give a shift of 440 pixels upward. With no focused EditText the shift stays 0.
            shiftDistance = editTextRect.bottom + bottomOffset - keyboardTopY;
        }
        
        // A negative distance means the field already clears the keyboard, so the view is not
        // moved. On hide, a keyboard top of 0 keeps the distance non-negative, so the reset still
        // runs.
        if (shiftDistance < 0)
            return;
        
        if (isKeyboardShown) {
            targetView.setTranslationY(-shiftDistance); // 负数, 坐标系向左,上移动
        } else {
            targetView.setTranslationY(0);
        }
    }
    
    private boolean updateFocusedEditText () {
        Activity activity = targetView.getContext() instanceof Activity ? (Activity) targetView.getContext() : null;
        
        if (activity != null) {
            View focusedView = activity.getCurrentFocus();
            
            // Focus on a view that is not an EditText keeps the previously remembered field, and
            // the method still returns true.
            if (focusedView instanceof EditText) {
                focusedEditText = (EditText) focusedView;
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * 注册键盘弹出监听
     */
    public void registerLayoutListener () {
        targetView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
    
    /**
     * 注销键盘弹出监听
     */
    public void unregisterLayoutListener () {
        targetView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
    
    /**
     * 设置底部偏移量, 使EditText滚动到距离键盘顶部 + 偏移量的位置
     *
     * @param offset 偏移量
     * @see KeyboardShiftListener#bottomOffset
     */
    public void setBottomOffset (int offset) {
        // This is the extra gap, in pixels, left between the EditText's bottom and the keyboard's
        // top.
        bottomOffset = offset;
    }
    
    /**
     * 设置回调
     */
    public void setStateCallback(KeyboardStateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }
    
    
    /**
     * 键盘状态回调接口
     */
    public interface KeyboardStateCallback {
        void onKeyboardShown();
        
        void onKeyboardHidden();
    }
}
