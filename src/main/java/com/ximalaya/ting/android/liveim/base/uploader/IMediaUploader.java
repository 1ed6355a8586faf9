package com.ximalaya.ting.android.liveim.base.uploader;

/**
 * Uploads a local media file and answers with its URL.
 */
public interface IMediaUploader {
    interface IUploadCallback {
        void onSuccess(String url);

        void onError(int code, String message);
    }

    void upload(String localPath, IUploadCallback callback);
}
