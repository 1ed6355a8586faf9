/*
 * Declares a cache keyed by BaseRequest that also serves as a RequestHandler yielding Timestamped
 * results, with a per-request timeout that can be read and changed.
 */
package com.ximalaya.ting.android.cache;

import com.ximalaya.ting.android.net.BaseRequest;
import com.ximalaya.ting.android.core.RequestHandler;

public interface Cache2 extends RequestHandler<BaseRequest, Timestamped> {

    long getSize();

    Object get(BaseRequest request);

    boolean put(BaseRequest request, Object response, long timeout);

    boolean setTimeout(BaseRequest request, long max);

    long getTimeout(BaseRequest request);

    void clear();

    void evictExpired();

    void remove(BaseRequest request);
}
