/*
 * Callback whose lastNetType is the previous NetType's ordinal, or -1 when none was recorded.
 */
package com.ximalaya.ting.android.xmutil;

import android.content.Context;
import android.content.Intent;

/**
 * 网络连接变化的回调，由 NetworkType 在收到连接变化广播时调用。
 */
public interface NetworkChangeListener {
    void onNetworkChanged(Context context, Intent intent, NetworkType.NetType currentNetType, int lastNetType);
}
