/*
 * Lets callers read an adapter's data object by its position.
 */
package com.ximalaya.ting.android.xmtrace.ui;

/**
 * 获取Adapter中的某个数据对象
 */
public interface ItemSource {

    Object getItem(int position);
}
