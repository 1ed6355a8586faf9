/*
 * Lets an implementer be given its media IMediaUploader.
 */
package com.ximalaya.ting.android.liveim.base;

import com.ximalaya.ting.android.liveim.base.uploader.IMediaUploader;

public interface IUploadService {
    void setUploader(IMediaUploader uploader);
}
