/*
 * Play/pause button that stacks a full-size CircleProgressView under an 18dp centred icon and
 * keeps a state from PlayStatusListener in playStatus. start and pause set the icon and report a
 * state to the listener. setLoading swaps in a spinning loading icon and blocks clicks while
 * loading. setProgress forwards progress to the ring and picks the icon from
 * PlaybackHelper.isPlaying2() rather than from playStatus; it switches to completed once progress
 * reaches the maximum, so setMaxProgress must be called first. Icon changes go through Glide and
 * only take effect when the context is an Activity that BaseActivity reports active.
 */
package com.ximalaya.kidknowledge.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.utils.DpConverter;
import com.ximalaya.kidknowledge.utils.PlaybackHelper;
import com.ximalaya.ting.android.kidknowledge.basiccore.BaseActivity;

/**
 * 播放按钮
 */

public class PlayBtnView extends FrameLayout {

    private CircleProgressView progressView;
    private ImageView playIcon;
    private PlayStatusListener listener;
    private int playStatus = PlayStatusListener.STATE_IDLE;
    /**
     * Nullable box, but it starts false and is only ever assigned a boolean here; setLoading
     * compares against it to skip repeated calls.
     */
    @Nullable private Boolean loading = false;//是否是加载中的状态
    @Nullable
    private volatile RotateAnimation loadingAnimation;//加载态的旋转进度按钮
    @DrawableRes
    private final int loadingIconRes = R.drawable.play_bar_loading;//加载的图片
    @DrawableRes
    private final int startIconRes = R.drawable.icon_playbar_start;//播放的图片
    @DrawableRes
    private final int pauseIconRes = R.drawable.icon_playbar_pause;//暂停的图片
    public PlayBtnView(@NonNull Context context) {
        this(context, (AttributeSet) null);
    }

    public PlayBtnView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayBtnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        progressView = new CircleProgressView(context);
        LayoutParams progressParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(progressView, progressParams);

        // 播放按钮
        playIcon = new AppCompatImageView(context);
        playIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // playIcon is assigned just above, so the null check in setButtonImageWithRes passes and
        // the start icon is requested at construction.
        setButtonImageWithRes(R.drawable.icon_playbar_start);
        int contentSize = DpConverter.INSTANCE.dpToPxRounded(context, 18);
        LayoutParams iconParams = new LayoutParams(contentSize, contentSize);
        iconParams.gravity = Gravity.CENTER;
        addView(playIcon, iconParams);
    }

    @Nullable
    public Boolean getLoading() {
        return loading;
    }

    @NonNull
    public RotateAnimation getLoadingRotateAnimation() {
        if (loadingAnimation == null) {
            // Turns around its own centre (pivot at 0.5 of its size on both axes), once per 1000
            // ms with a linear interpolator for constant speed, repeating until clearAnimation
            // runs in setLoading(false).
            RotateAnimation rotateAnimation = new RotateAnimation(0f,359f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(1000);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            loadingAnimation = rotateAnimation;
            return loadingAnimation;
        } else {
            return loadingAnimation;
        }
    }
    public void setLoading(boolean loading) {
        // Returns early when the flag is unchanged, so repeated calls neither reload the image nor
        // restart the spin; because loading starts false, a first setLoading(false) does nothing.
        if (this.loading != null && this.loading == loading) {
           return;
        }

        this.loading = loading;
        if (loading) {
            this.playStatus = PlayStatusListener.STATE_LOADING;
            // Clicks are blocked while loading and restored when loading ends.
            setClickable(false);
            setButtonImageWithRes(loadingIconRes);
            playIcon.startAnimation(getLoadingRotateAnimation());

        } else {
            this.playStatus = PlayStatusListener.STATE_PLAYING;
            setClickable(true);
            setButtonImageWithRes(startIconRes);
            playIcon.clearAnimation();
        }
    }

    public void start() {
        // Stops any loading spin first; the start icon that call sets is then replaced by the
        // pause icon below, so the icon line must stay after this call.
        setLoading(false);
        if (listener != null)
            listener.onStatusChanged(PlayStatusListener.STATE_PLAYING);
        this.playStatus = PlayStatusListener.STATE_PLAYING;
        setButtonImageWithRes(pauseIconRes);
        Log.d("start","----"+1);
    }

    public void pause() {
        setLoading(false);
        if (listener != null)
            listener.onStatusChanged(PlayStatusListener.STATE_STOPPED);
        this.playStatus = PlayStatusListener.STATE_PAUSED;
        setButtonImageWithRes(startIconRes);
        Log.d("pause", "----" + playStatus);
    }

    private void setButtonImageWithRes(@DrawableRes int res) {
        // Glide is bound to the Activity here; with any other context, such as a wrapper, the
        // method returns and the icon stays as it was.
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (activity == null) {
            return;
        }
        if (playIcon != null && BaseActivity.isActive(activity)) {
            Glide.with(activity)
                    .load(res)
                    .into(playIcon);
        }
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setProgress(int progress) {
        // The icon follows PlaybackHelper's global playing state on every progress tick,
        // independent of playStatus.
        if (PlaybackHelper.isPlaying2()) {
            setButtonImageWithRes(pauseIconRes);
        } else {
            setButtonImageWithRes(startIconRes);
        }
        // Example: max 100 and progress 100 marks the state completed and notifies the listener,
        // and does so again on each later call with progress at or above max; the ring is not
        // moved to that value.
        if (progressView.getMaxProgress() <= progress) {
            if (listener != null)
                listener.onStatusChanged(PlayStatusListener.STATE_COMPLETED);
            this.playStatus = PlayStatusListener.STATE_COMPLETED;
        }

        // Once completed, later progress values are not passed to the ring until start, pause or
        // setLoading set another state.
        if (playStatus != PlayStatusListener.STATE_COMPLETED) {
            progressView.setProgress(progress);
        }
    }

    public void setMaxProgress(int maxProgress) {
        progressView.setMaxProgress(maxProgress);
    }

    public void setOnPlayListener(PlayStatusListener listener) {
        this.listener = listener;
    }

    /**
     * From this class the listener hears STATE_PLAYING from start, STATE_STOPPED from pause and
     * STATE_COMPLETED from setProgress; setLoading changes playStatus without notifying.
     */
    public interface PlayStatusListener {
        int STATE_IDLE = 0;
        int STATE_PLAYING = 1;
        int STATE_PAUSED = 2;
        int STATE_STOPPED = 3;
        int STATE_COMPLETED = 4;
        int STATE_ERROR = 5;
        int STATE_LOADING = 6;

        void onStatusChanged(int playState);
    }
}
