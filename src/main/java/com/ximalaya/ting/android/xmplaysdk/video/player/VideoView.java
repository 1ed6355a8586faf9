/*
 * Default video view created by VideoPlayer, choosing the player data source by URI scheme. http
 * and https stream through StreamDataSource. An empty or file scheme opens a FileMediaDataSource
 * built from the URI string, and any other scheme is passed to the player as a plain string.
 */
package com.ximalaya.ting.android.xmplaysdk.video.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ximalaya.ting.android.xmplaysdk.FileMediaDataSource;
import com.ximalaya.ting.android.xmplaysdk.IjkVideoView;
import com.ximalaya.ting.android.xmplaysdk.video.StreamDataSource;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VideoView extends IjkVideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void setDataSource(IMediaPlayer player, Uri uri) throws IOException {
        String uriString = uri.toString();
        String scheme = uri.getScheme();
        // Only lower-case http and https match here. file is matched ignoring case, and a URI with
        // an empty scheme counts as a local file.
        if ("http".equals(scheme) || "https".equals(scheme)) {
            player.setDataSource(new StreamDataSource(uriString));
        } else {
            if (TextUtils.isEmpty(scheme) || scheme.equalsIgnoreCase("file")) {  //本地资源
                // Unlike LiveVideoView, no Context is passed here and no fetcher is kept, so this
                // class has no stream loader to abort when playback stops.
                player.setDataSource(new FileMediaDataSource(uriString));
            } else {
                player.setDataSource(uriString);
            }
        }
    }

}
