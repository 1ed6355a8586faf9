package com.ximalaya.ting.android.clean.contract;

/**
 * 标识接口，没有任何方法
 */
public interface Entity {

}
