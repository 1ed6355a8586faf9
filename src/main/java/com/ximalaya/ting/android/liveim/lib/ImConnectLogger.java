/*
 * Logger type for IM connections, adding no methods beyond ImLogger.
 */
package com.ximalaya.ting.android.liveim.lib;

public interface ImConnectLogger extends ImLogger {
}
