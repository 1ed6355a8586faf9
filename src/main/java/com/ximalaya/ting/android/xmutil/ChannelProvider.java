package com.ximalaya.ting.android.xmutil;

/**
 * Supplies the channel the app was built for; set through BaseDeviceUtil.setChannelProvider.
 */
public interface ChannelProvider {

    String getChannel();
}
