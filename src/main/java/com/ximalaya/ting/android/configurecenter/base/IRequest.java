package com.ximalaya.ting.android.configurecenter.base;

/**
 * Marks the config center's query API.
 */
public interface IRequest {
}
