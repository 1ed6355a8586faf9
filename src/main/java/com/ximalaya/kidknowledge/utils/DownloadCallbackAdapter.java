package com.ximalaya.kidknowledge.utils;

import com.ximalaya.kidknowledge.config.SimpleDownloadListener;
import com.ximalaya.ting.android.net.BaseRequest;
import com.ximalaya.ting.android.net.BaseResponse;

/**
 * A request callback over any request and response type that ignores every event.
 */
public abstract class DownloadCallbackAdapter extends SimpleDownloadListener<BaseRequest, BaseResponse> {
}
