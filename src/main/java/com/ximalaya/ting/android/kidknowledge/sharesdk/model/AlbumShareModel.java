/*
 * Share data model for an album. It keeps one album string, reports the ALBUM content type and
 * returns that string from getData under "album".
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

public final class AlbumShareModel implements IshareDataModel {

    private String album;

    public AlbumShareModel setAlbum(String album) {
        this.album = album;
        return this;
    }

    @Override
    public Map<String, Object> getData() {
        // The key is always present, holding null until setAlbum is called.
        Map<String, Object> map = new HashMap<>();
        map.put("album", album);
        return map;
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.ALBUM;
    }

    /**
     * Empty body, so no listener callback happens.
     */
    @Override
    public void load(IshareDataListener listener, ShareService.ShareChannel channel) {

    }
}
