/*
 * Reaches the IjkMediaPlayer behind a generic IMediaPlayer and forwards track calls to it.
 * findIjkPlayer accepts either the player itself or a MediaPlayerProxy whose direct inner player
 * is one. The three track helpers use findIjkPlayer and do nothing, or return -1, when it finds no
 * such player. describePlayer builds a short label from class names.
 */
package com.ximalaya.ting.android.xmplaysdk;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;
import tv.danmaku.ijk.media.player.TextureMediaPlayer;

public class IjkPlayerUtils {
    public static String describePlayer(IMediaPlayer mp) {
        if (mp == null)
            return "null";
        // A TextureMediaPlayer is labelled with its inner player, e.g. "TextureMediaPlayer
        // <IjkMediaPlayer>", or "TextureMediaPlayer <null>" when it wraps nothing; any other
        // player gives just its simple class name.
        if (mp instanceof TextureMediaPlayer) {
            StringBuilder sb = new StringBuilder();
            sb.append("TextureMediaPlayer <");
            IMediaPlayer internalPlayer = ((TextureMediaPlayer) mp).getInternalMediaPlayer();
            if (internalPlayer == null) {
                sb.append("null>");
            } else {
                sb.append(internalPlayer.getClass().getSimpleName());
                sb.append(">");
            }
            return sb.toString();
        } else {
            return mp.getClass().getSimpleName();
        }
    }

    public static IjkMediaPlayer findIjkPlayer(IMediaPlayer mp) {
        if (mp == null)
            return null;
        if (mp instanceof IjkMediaPlayer) {
            return (IjkMediaPlayer) mp;
        } else if (mp instanceof MediaPlayerProxy) {
            MediaPlayerProxy proxy = (MediaPlayerProxy) mp;
            if (proxy.getInternalMediaPlayer() instanceof IjkMediaPlayer) {
                return (IjkMediaPlayer) proxy.getInternalMediaPlayer();
            }
        }
        return null;
    }

    public static void selectTrack(IMediaPlayer mp, int stream) {
        IjkMediaPlayer ijkMediaPlayer = findIjkPlayer(mp);
        // Players that are not ijk-based silently ignore track selection and deselection.
        if (ijkMediaPlayer == null)
            return;
        ijkMediaPlayer.selectTrack(stream);
    }

    public static void deselectTrack(IMediaPlayer mp, int stream) {
        IjkMediaPlayer ijkMediaPlayer = findIjkPlayer(mp);
        if (ijkMediaPlayer == null)
            return;
        ijkMediaPlayer.deselectTrack(stream);
    }

    public static int getSelectedTrack(IMediaPlayer mp, int trackType) {
        IjkMediaPlayer ijkMediaPlayer = findIjkPlayer(mp);
        // -1 is returned instead of a track index when no IjkMediaPlayer can be found.
        if (ijkMediaPlayer == null)
            return -1;
        return ijkMediaPlayer.getSelectedTrack(trackType);
    }
}
