package com.ximalaya.ting.android.net.progress;

import okhttp3.RequestBody;

/**
 * 子类对象均为上传
 */
public abstract class BaseRequestBody extends RequestBody {
}
