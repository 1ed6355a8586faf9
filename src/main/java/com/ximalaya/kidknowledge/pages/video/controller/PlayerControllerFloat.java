/*
 * Overlay for a small floating player window that turns drags on itself into new window positions
 * and turns taps into a request to leave floating mode. On touch down it records where the finger
 * sits inside the view and where it sits on screen. Each move then recomputes the window's
 * top-left, writes it into the shared DisplayConfig bounds and passes it to the callback's
 * moveFloatWindow. A release with no change in position calls switchDisplayMode(1), and the close
 * icon calls exitDisplayMode(3); the other controller methods do nothing here.
 */
package com.ximalaya.kidknowledge.pages.video.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.pages.video.DisplayConfig;

import java.lang.reflect.Field;

public class PlayerControllerFloat extends RelativeLayout implements View.OnClickListener, VideoControllerView {

    private float downX;
    private float downY;
    private float downRawX;
    private float downRawY;
    private float lastRawX;
    private float lastRawY;
    /**
     * Receives window moves and mode requests; every use checks it for null, so events before
     * setCallback are dropped.
     */
    private PlaybackCallback callback;
    private int cachedStatusBarHeight;

    public PlayerControllerFloat(Context context) {
        this(context, null);
    }

    public PlayerControllerFloat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerControllerFloat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    private void setupView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout's children to this view, which lets
        // findViewById below find the close icon.
        View recordView = inflater.inflate(R.layout.live_layout_player_controller_float,this);
        ImageView close = findViewById(R.id.iv_close);
        close.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                downRawX = event.getRawX();
                // Raw Y is made relative to the area below the status bar, so positions match a
                // window placed under it.
                downRawY = event.getRawY() - getStatusBarHeight();
                lastRawX = event.getRawX();
                lastRawY = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY() - getStatusBarHeight();
                notifyPositionChanged();
                break;
            case MotionEvent.ACTION_UP:
                // a release without any movement counts as a tap
                if (downRawX == lastRawX && downRawY == lastRawY) {
                    if (callback != null) {
                        callback.switchDisplayMode(1);
                    }
                }
                break;
        }
        // Returning true claims the whole gesture, so the later MOVE and UP events are delivered
        // here.
        return true;
    }

    private int getStatusBarHeight() {
        // Zero means not yet loaded; if the lookup fails the value stays 0, it is retried on each
        // call and raw Y is used unshifted.
        if (cachedStatusBarHeight == 0) {
            try {
                // Reads the resource id of the platform's status bar height dimension by
                // reflection, then resolves it to pixels through this view's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (int) field.get(obj);
                cachedStatusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedStatusBarHeight;
    }

    private void notifyPositionChanged() {
        // Subtracting the finger's offset inside the view gives the view's new top-left: a finger
        // 20,30 into the view at raw 120,330 with a 50 px status bar gives 100,250.
        int movedX = (int) (lastRawX - downX);
        int movedY = (int) (lastRawY - downY);
        // When the shared bounds are null only the callback is told.
        DisplayConfig.Rect2 bounds = DisplayConfig.getInstance().bounds;
        if (bounds != null) {
            bounds.left = movedX;
            bounds.top = movedY;
        }
        if (callback != null) {
            callback.moveFloatWindow(movedX, movedY);
        }
    }

    @Override
    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    @Override
    public void show() {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void setBackground(Bitmap bmp) {

    }

    @Override
    public void setPlayState(int state) {

    }

    @Override
    public void updateProgress(long currentTimeInSeconds, long totalTimeInSeconds) {

    }

    @Override
    public void showMessage(String message) {

    }

    @Override
    public void reset() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            if (callback != null) {
                callback.exitDisplayMode(3);
            }
        }
    }

    @Override
    public void release() {

    }

    /**
     * Returns inflater.inflate(resource, root), which attaches the inflated layout to root when
     * root is not null.
     */
    static final android.view.View inflateView(PlayerControllerFloat controller, android.view.LayoutInflater inflater, int resource,
            android.view.ViewGroup root, org.aspectj.lang.JoinPoint joinPoint) {
        return inflater.inflate(resource, root);
    }
}
