package com.ximalaya.ting.android.xmpushservice;

public interface PushWorkItem<T> {
    void work(T item);
}
