/*
 * Plays one short video: the video bean comes from the launch intent, a VideoPlayerImpl is created
 * and added to the layout, and the video's media id is resolved to a URL through MediaApi before
 * it is loaded and played. Configuration changes switch between the Standard and LandscapeFull
 * show states, resizing the player view and re-initialising the player and its surface, while back
 * press and player event 17 first turn a landscape screen to portrait. The a(boolean) callback
 * pauses or resumes DownloadManager, page show and hide are tracked, and the app's cache
 * directories are emptied during view setup. Many player callbacks have empty bodies.
 */
package com.ximalaya.kidknowledge.pages.circle.play;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ximalaya.kidknowledge.R;
import com.ximalaya.kidknowledge.app.MainApplication;
import com.ximalaya.kidknowledge.app.base.BaseBindingActivity;
import com.ximalaya.kidknowledge.databinding.ActivitySingleVideoPlayBinding;
import com.ximalaya.kidknowledge.pages.circle.bean.ShortVideoBean;
import com.ximalaya.kidknowledge.pages.common.ResultCallback;
import com.ximalaya.kidknowledge.pages.videocourse.VideoControllerDecor;
import com.ximalaya.kidknowledge.pages.videocourse.VideoPlayer;
import com.ximalaya.kidknowledge.pages.videocourse.VideoPlayerImpl;
import com.ximalaya.kidknowledge.pages.videocourse.VideoPlayerListener;
import com.ximalaya.kidknowledge.pages.videocourse.VideoShowState;
import com.ximalaya.kidknowledge.pages.videocourse.VideoShowStateHost;
import com.ximalaya.kidknowledge.pages.videocourse.VideoSource;
import com.ximalaya.kidknowledge.service.download.DownloadManager;
import com.ximalaya.kidknowledge.utils.DeviceUtils;
import com.ximalaya.kidknowledge.utils.MediaApi;
import com.ximalaya.kidknowledge.utils.ubt.UbtTracker;
import com.ximalaya.ting.android.kidknowledge.basiccore.utils.ScreenUtils;
import com.ximalaya.ting.android.xmplaysdk.video.j;
import com.ximalaya.ting.android.xmplaysdk.video.l;
import com.ximalaya.ting.android.xmplaysdk.video.player.controller.VideoController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SingleVideoPlayActivity
        extends BaseBindingActivity<ActivitySingleVideoPlayBinding>
        implements VideoShowStateHost,
                   VideoPlayerListener,
                   j.b,
                   com.ximalaya.ting.android.xmplaysdk.video.player.a {
    /** 当前展示状态 */
    VideoShowState showState = VideoShowState.Standard;
    /**
     * Read once in beforeView and may be null; then no URL is loaded and tracking omits the page
     * id.
     */
    ShortVideoBean shortVideo;
    /**
     * Created once by setupPlayer; it stays null if the VideoPlayerImpl constructor throws.
     */
    private VideoPlayer player;
    /**
     * The same object as player when the implementation is a View; applyShowState edits its layout
     * params.
     */
    View playerView;
    public static void start(Context context, ShortVideoBean bean) {
        Intent intent = new Intent(context, SingleVideoPlayActivity.class);
        intent.putExtra("shortVideo", bean);
        context.startActivity(intent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The same flag value is reapplied on every focus gain, not just once at creation.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    @Override
    public void beforeView(Bundle savedInstanceState) {
        shortVideo = (ShortVideoBean) (getIntent().getParcelableExtra("shortVideo"));
    }

    @Override
    public void initViews() {
        // setupPlayer has to run first, because every later call here goes to the player it
        // creates; it also starts the URL fetch before init, initSurface and setupControls run.
        setupPlayer();
        player.setPlayStateListener(this);
        player.init();
        player.initSurface();
        player.setupControls();
        // The cache is emptied every time this screen sets up its views.
        clearCache();
        l.a(MainApplication.getInstance(), DeviceUtils.getDeviceId(MainApplication.getInstance()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        Map<String, String> data = new HashMap<>();
        data.put("currPage", "feedInfoVideo");
        // Without a video bean, the show event is still sent, just without litePageId.
        if (shortVideo != null) {
            data.put("litePageId", shortVideo.getPageId());
        }
        UbtTracker.trackPageShow(52203, "feedInfoVideo", data);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Map<String, String> data = new HashMap<>();
        data.put("currPage", "feedInfoVideo");
        if (shortVideo != null) {
            data.put("litePageId", shortVideo.getPageId());
        }
        UbtTracker.trackPageHide(52204, data);
    }

    private void setupPlayer() {
        // Guarded so that a second call keeps the existing player.
        if (player != null) {
            return;
        }

        try {
            player = new VideoPlayerImpl(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (player != null) {
            // The auto-play setting from DownloadManager is passed to j.a().a, and this activity
            // is passed to j.a() as well; the player itself is told not to auto-play, and playback
            // starts from loadMediaUrl.
            if (DownloadManager.isAutoPlayEnabled()) {
                j.a().a(true);
            } else {
                j.a().a(false);
            }
            j.a().a(this);

            player.setAutoPlay(false);
            player.setVideoEventListener(this);
        }

        if(player != null && player instanceof View) {
            playerView = (View) player;
            // Width -1 is MATCH_PARENT; gravity is set on the same params object afterwards, so it
            // still applies when the view is added just below.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, ScreenUtils.getPlayerHeight(this));
            playerView.setLayoutParams(layoutParams);
            layoutParams.gravity = Gravity.CENTER;
            mBinding.playerContainer.addView(playerView);
        }

        VideoController controller = player.getVideoController();
        if(controller instanceof VideoControllerDecor) {
            ((VideoControllerDecor)controller).updateLayout();
        }

        // URL loading starts here, before initViews makes its init calls.
        if(shortVideo != null) {
            loadMediaUrl(shortVideo.getMediaId());
        }
    }

    @Override
    public void a(boolean available) {
        // Downloads are resumed when the flag is true and paused when it is false.
        if (available) {
            DownloadManager.resume();
        } else {
            DownloadManager.pause();
        }
    }

    @Override
    public void onPlayerEvent(int event) {
        // Event 4 resumes playback with play(true), and event 17 goes through onBackPressed, so a
        // landscape screen is first turned to portrait; other events are ignored.
        switch(event) {
            case 4:
                if (player != null) {
                    player.play(true);
                }
                break;
            case 17:
                onBackPressed();
                break;
        }
    }

    /**
     * 应用当前显示状态
     */
    private void applyShowState(VideoShowState show) {
        // The state is stored before the null check, so getShowState reports the requested state
        // even when no player exists.
        this.showState = show;
        if(player == null) {
            return;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) playerView.getLayoutParams();

        // Standard uses full width and the player height from ScreenUtils; LandscapeFull uses full
        // height and the screen width, so a screen 1920 pixels wide in landscape gives width 1920.
        switch (showState) {
            case Standard:
                params.height = ScreenUtils.getPlayerHeight(this);
                params.width = -1;
                break;
            case LandscapeFull:
                params.height = -1;
                params.width = ScreenUtils.getScreenWidth(this);
                break;
        }

        playerView.setLayoutParams(params);
        VideoController controller = player.getVideoController();
        if (controller instanceof VideoControllerDecor) {
            ((VideoControllerDecor) controller).updateLayout();
        }
        // The player and its surface are re-initialised after every size change.
        player.init();
        player.initSurface();
    }

    /**
     * Requests a URL for the media id with the fixed params isBackend=false and device=android and
     * the constant 5. On success the returned object is cast to String and played; on error an
     * empty URL is loaded and played anyway.
     */
    public void loadMediaUrl(long mediaId) {
        Map<String, String> params = new HashMap<>();
        params.put("isBackend", String.valueOf(false));
        params.put("device", "android");
        MediaApi.fetchMediaUrl(5, mediaId, params, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                String url = (String) data;
                playUrl(url);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                playUrl("");
            }

            public void playUrl(String url) {
                // Wraps the id as a string, an empty second field and the url into a VideoSource,
                // loads it with false and two 0.0 arguments, then calls play.
                VideoSource source = new VideoSource(String.valueOf(mediaId),"", url);
                player.load(source, false, 0.0d, 0.0d);
                player.play();
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.activity_single_video_play;
    }

    @Override
    public VideoShowState getShowState() {
        return showState;
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onBackPressed() {
        // While the d.a check returns true, back only requests portrait orientation and stays on
        // screen; once it returns false, back goes through the default handling.
        boolean isLandscape = com.ximalaya.ting.android.xmplaysdk.video.e.d.a(this);
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The player sees the new configuration first; any orientation other than portrait,
        // including undefined, then maps to LandscapeFull.
        if(player != null) {
            player.onConfigurationChanged(newConfig);
        }
        if (newConfig.orientation != Configuration.ORIENTATION_PORTRAIT) { //横屏了。
            applyShowState(VideoShowState.LandscapeFull);
        } else { // 竖屏。
            applyShowState(VideoShowState.Standard);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player view is detached from the container before the player is released.
        mBinding.playerContainer.removeAllViews();
        if(player != null) {
            player.release();
        }
    }

    @Override
    public void onEvent(int type, Object[] args) {

    }

    /**
     * Deletes the internal and external cache directories with all their contents; an exception is
     * swallowed and stops the remaining work, so a failure in the first directory skips the
     * second.
     */
    private void clearCache() {
        try {
            deleteRecursively(MainApplication.getInstance().getCacheDir());
            deleteRecursively(MainApplication.getInstance().getExternalCacheDir());
        } catch (Exception e) {

        }
    }

    /**
     * Depth first: children go before their directory, and the first child that fails makes the
     * call return false without trying its siblings or the parent. For a plain file it just
     * returns file.delete(). Example: dir holding x and sub/y deletes y, sub and x in listing
     * order, then dir.
     */
    private static boolean deleteRecursively(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            for (File f : children) {
                if (!deleteRecursively(f)) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    @Override
    public void onProgress(long curPosition, long duration) {

    }

    @Override
    public void a(com.ximalaya.ting.android.xmplaysdk.video.player.e state) {

    }

    @Override
    public void a(com.ximalaya.ting.android.xmplaysdk.video.player.e state, long bufferLength) {

    }

    @Override
    public void a(com.ximalaya.ting.android.xmplaysdk.video.player.e state, long curPosition, long duration) {

    }

    @Override
    public void a(com.ximalaya.ting.android.xmplaysdk.video.player.e state, long curPosition, long duration, String errorMessage) {

    }

    @Override
    public void b(com.ximalaya.ting.android.xmplaysdk.video.player.e state, long curPosition, long duration) {

    }
}
