/*
 * Shows video frames on a TextureView and tells registered RenderCallbacks when its SurfaceTexture
 * appears, changes size or goes away. The texture listener methods create and drop a Holder, which
 * wraps the texture in a Surface on first use and hands it to an IMediaPlayer through bindPlayer.
 * Video size, sample aspect ratio, rotation and aspect mode go into a VideoSizeMeasurer, and each
 * change requests a layout so that onMeasure applies the measurer's result. A callback added after
 * the texture already exists is told about it at once.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * RenderView on a TextureView, sized by a VideoSizeMeasurer.
 */
class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {
    private final VideoSizeMeasurer measurer = new VideoSizeMeasurer(this);
    /**
     * Copy-on-write, so a callback can add or remove callbacks while a texture event is being
     * delivered without breaking the loop; a callback added twice is notified twice.
     */
    private final CopyOnWriteArrayList<RenderCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Non-null only between texture available and texture destroyed, which is exactly what isReady
     * reports.
     */
    @Nullable
    private Holder holder;

    TextureRenderView(Context context) {
        super(context);
        // Registers this view as its own listener, so the texture lifecycle reaches the methods
        // below.
        setSurfaceTextureListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.doMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
    }

    @Override public void addRenderCallback(@NonNull RenderCallback callback) {
        callbacks.add(callback);
        // A late subscriber gets the current surface right away; otherwise it would wait for a
        // texture event that has already passed.
        if (holder != null) {
            callback.onSurfaceCreated(holder);
        }
    }

    @Override public void removeRenderCallback(@NonNull RenderCallback callback) { callbacks.remove(callback); }

    @Override public boolean isReady() { return holder != null; }

    @Override public void setAspectRatio(int aspectRatio) {
        measurer.setAspectRatioMode(aspectRatio);
        requestLayout();
    }

    @Override public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        measurer.setSampleAspectRatio(videoSarNum, videoSarDen);
        requestLayout();
    }

    @Override public void setVideoSize(int videoWidth, int videoHeight) {
        measurer.setVideoSize(videoWidth, videoHeight);
        requestLayout();
    }

    @Override public View getView() { return this; }

    @Override public void setVideoRotation(int degree) {
        measurer.setVideoRotation(degree);
        // The view itself is rotated, and the measurer gets the same degree for its size
        // computation.
        setRotation(degree);
    }

    @Override public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        holder = new Holder(this, texture);
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceCreated(holder);
        }
    }

    @Override public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        // Size changes that arrive before any holder exists are dropped, because no callback has
        // been given a surface yet.
        if (holder == null) {
            return;
        }
        for (RenderCallback callback : callbacks) {
            callback.onSurfaceChanged(holder, width, height);
        }
    }

    @Override public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        // Clearing the field first makes isReady false, so a callback added during teardown does
        // not receive the dying holder.
        Holder old = holder;
        holder = null;
        if (old != null) {
            for (RenderCallback callback : callbacks) {
                callback.onSurfaceDestroyed(old);
            }
            // The Surface is released only after every callback has been told, so callbacks can
            // still act on it inside onSurfaceDestroyed.
            old.releaseSurface();
        }
        // Returning true tells the framework it may release the SurfaceTexture now.
        return true;
    }

    @Override public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }

    private static final class Holder implements RenderHolder {
        private final TextureRenderView view;
        private final SurfaceTexture texture;
        @Nullable
        private Surface surface;

        Holder(TextureRenderView view, SurfaceTexture texture) {
            this.view = view;
            this.texture = texture;
        }

        /**
         * This holder is backed by a texture and has no SurfaceHolder; users go through getSurface
         * or getSurfaceTexture instead.
         */
        @Nullable @Override public SurfaceHolder getSurfaceHolder() { return null; }

        @Nullable @Override public Surface getSurface() {
            // The Surface is created on the first request and then reused, so repeated bindPlayer
            // calls share one Surface until releaseSurface runs.
            if (surface == null) {
                surface = new Surface(texture);
            }
            return surface;
        }

        private void releaseSurface() {
            if (surface != null) {
                surface.release();
                surface = null;
            }
        }

        @Nullable @Override public SurfaceTexture getSurfaceTexture() { return texture; }

        @NonNull @Override public RenderView getRenderView() { return view; }

        /**
         * A null player is ignored; otherwise the Surface, created if needed, becomes the player's
         * output.
         */
        @Override public void bindPlayer(IMediaPlayer mp) {
            if (mp != null) {
                mp.setSurface(getSurface());
            }
        }
    }
}
