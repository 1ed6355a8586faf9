/*
 * Marks a BaseResponse that also carries a timestamp.
 */
package com.ximalaya.ting.android.cache;

import com.ximalaya.ting.android.net.BaseResponse;

public interface Timestamped extends BaseResponse {

    long getTimestamp();
}
