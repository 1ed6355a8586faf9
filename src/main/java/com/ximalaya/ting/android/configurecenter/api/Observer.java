/*
 * Declares an empty marker interface that has no methods to implement.
 */
package com.ximalaya.ting.android.configurecenter.api;

public interface Observer {
}
