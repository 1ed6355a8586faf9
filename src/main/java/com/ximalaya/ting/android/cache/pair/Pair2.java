/*
 * Holds two arbitrary objects, fixed at construction because there are no setters, behind the
 * BaseResponse accessors.
 */
package com.ximalaya.ting.android.cache.pair;

import com.ximalaya.ting.android.net.BaseResponse;

public class Pair2 implements BaseResponse {

    private Object first;
    private Object second;

    public Pair2(Object first,Object second){
        this.first = first;
        this.second = second;
    }

    @Override
    public Object getFirst() {
        return first;
    }

    @Override
    public Object getSecond() {
        return second;
    }
}
