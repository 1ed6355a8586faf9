// Stand-in for the player SDK's business hooks (outside code, not served): asked by XmPlayerManager for a downloaded track's path.
package com.ximalaya.ting.android.opensdk.player.service;

import com.ximalaya.ting.android.opensdk.model.track.Track;

public interface IXmCommonBusinessHandle {
    void isOldTrackDownload(Track track);

    String getDownloadPlayPath(Track track);

    void closeApp();
}
