/*
 * Share-data model for the SUBJECT content type: the chained setter stores a subject id, and
 * getData returns it in a fresh one-entry map under the key subjectId.
 */
package com.ximalaya.ting.android.kidknowledge.sharesdk.model;

import com.ximalaya.ting.android.kidknowledge.sharesdk.IshareDataModel;
import com.ximalaya.ting.android.kidknowledge.sharesdk.ShareService;

import java.util.HashMap;
import java.util.Map;

public class SubjectShareModel implements IshareDataModel {

    private String subjectId;

    public SubjectShareModel setSubjectId(String subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    @Override
    public Map<String, Object> getData() {
        // A subject id that was never set is still put into the map, as a null value.
        HashMap<String, Object> result = new HashMap<>();
        result.put("subjectId", subjectId);
        return result;
    }

    @Override
    public void load(IshareDataListener sharePanel, ShareService.ShareChannel channel) {
    }

    @Override
    public ShareService.ShareContentType getShareType() {
        return ShareService.ShareContentType.SUBJECT;
    }
}
