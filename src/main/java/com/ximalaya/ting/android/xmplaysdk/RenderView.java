package com.ximalaya.ting.android.xmplaysdk;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 抽象了渲染窗口IRenderView
 */
public interface RenderView {

    // 视频纵横比常量
    int AR_ASPECT_FIT_PARENT = 0; //  fit to parent 内容自适应布局（显示核心视窗区域）
    /**
     * These are compile-time constants, inlined into the code that uses them. Renumbering them
     * means rebuilding every caller of setAspectRatio.
     */
    int AR_ASPECT_FILL_PARENT = 1; //  fill to parent 内容填满父容器布局
    int AR_ASPECT_WRAP_CONTENT = 2; // 内容以原始尺寸显示
    int AR_MATCH_PARENT = 3; // 内容匹配容器
    /**
     * For example, a 16:9 box 1920 pixels wide is 1080 pixels high.
     */
    int AR_16_9_FIT_PARENT = 4; // 内容放入16:9的容器显示
    int AR_4_3_FIT_PARENT = 5; // 内容放入4:3的容器显示

    /**
     * 添加渲染管理
     *
     * @param callback
     */
    void addRenderCallback(@NonNull RenderCallback callback);

    /**
     * 移除渲染管理
     *
     * @param callback
     */
    void removeRenderCallback(@NonNull RenderCallback callback);

    /**
     * 判断视图是否已经定义了surface
     *
     * @return
     */
    boolean isReady();

    /**
     * 设置纵横比
     *
     * @param aspectRatio
     */
    void setAspectRatio(int aspectRatio);

    /**
     * 设置视频采样纵横比
     *
     * @param videoSarNum
     * @param videoSarDen
     */
    void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen);

    /**
     * 设置视频大小
     *
     * @param videoWidth
     * @param videoHeight
     */
    void setVideoSize(int videoWidth, int videoHeight);

    /**
     * 获取当前视图
     *
     * @return
     */
    View getView();

    /**
     * 设置视频旋转角度
     *
     * @param degree
     */
    void setVideoRotation(int degree);

    /**
     * 代理surface的管理
     * 针对安卓提供的
     * SurfaceHolder的抽象
     * Surface的抽象
     * surfaceTexture的抽象
     */
    interface RenderHolder {

        /**
         * 获取surfaceHolder
         *
         * @return
         */
        @Nullable
        SurfaceHolder getSurfaceHolder();

        /**
         * 获取surface
         *
         * @return
         */
        @Nullable
        Surface getSurface();

        /**
         * 获取surfaceTexture
         * @return
         */
        @Nullable
        SurfaceTexture getSurfaceTexture();

        /**
         * 返回具体的视图
         *
         * @return
         */
        @NonNull
        RenderView getRenderView();

        /**
         * Any of the three surface getters may return null, so binding must handle whichever one
         * this holder provides.
         */
        void bindPlayer(IMediaPlayer mp);
    }

    /**
     * 渲染管理
     */
    interface RenderCallback {

        /**
         * From here, the holder's surface can be handed to a player.
         */
        void onSurfaceCreated(@NonNull RenderHolder holder);

        /**
         * Gives only the new surface width and height.
         */
        void onSurfaceChanged(@NonNull RenderHolder holder, int width, int height);

        /**
         * Also passes the pixel format, as SurfaceHolder.Callback.surfaceChanged supplies it.
         */
        void onSurfaceChangedWithFormat(@NonNull RenderHolder holder, int format, int width, int height);

        /**
         * After this, the holder's surface is released and must no longer be given to a player.
         */
        void onSurfaceDestroyed(@NonNull RenderHolder holder);

    }

}
