/*
 * Share data model for album share profit. It holds one album id, reports the ALBUM_SHARE_PROFIT
 * content type and exposes the id through getData under "albumId".
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

public class AlbumShareProfitModel implements IshareDataModel {

    private String albumId;

    public AlbumShareProfitModel setAlbumId(String albumId) {
        this.albumId = albumId;
        return this;
    }

    @Override
    public Map<String, Object> getData() {
        // The key is always present, with a null value until setAlbumId is called.
        Map<String, Object> map = new HashMap<>();
        map.put("albumId", albumId);
        return map;
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.ALBUM_SHARE_PROFIT;
    }

    /**
     * The body is empty, so the listener is not called.
     */
    @Override
    public void load(IshareDataListener listener, ShareService.ShareChannel channel) {

    }
}
