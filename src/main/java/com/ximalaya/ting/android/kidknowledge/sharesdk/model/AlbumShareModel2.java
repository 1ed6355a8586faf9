/*
 * Share-data model that carries one album id and hands it to the share service as a one-entry map
 * under the key albumId, with SHARE_TING as its content type.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

public class AlbumShareModel2 implements IshareDataModel {

    private String albumId;

    public AlbumShareModel2 setAlbumId(String albumId) {
        this.albumId = albumId;
        return this;
    }

    @Override
    public Map<String, Object> getData() {
        // Each call builds a new map, and an id that was never set is still stored, as a null
        // value.
        HashMap<String, Object> result = new HashMap<>();
        result.put("albumId", albumId);
        return result;
    }

    @Override
    public void load(IshareDataListener sharePanel, ShareService.ShareChannel channel) {

    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.SHARE_TING;
    }
}
