/*
 * Supplies the growth library with this device's and app's details through ParamProvider.
 * getParams builds a new DeviceInfo on each call from the app id, the current channel, the device
 * token, the Android id, the MAC address, the model, the URL-encoded manufacturer, the version and
 * the package name.
 */
package com.ximalaya.kidknowledge.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.ximalaya.kidknowledge.channel.ChannelHolder;
import com.ximalaya.kidknowledge.config.AppConstants;
import com.ximalaya.kidknowledge.network.UserAgent;
import com.ximalaya.ting.android.xmgrowth.DeviceInfo;
import com.ximalaya.ting.android.xmgrowth.ParamProvider;

/**
 * What the growth (activation) report says about this device and app.
 */
public class DeviceInfoProvider implements ParamProvider {

    private final Context context;

    public DeviceInfoProvider(Context context) {
        // Keeps only the application context, so a passed-in activity is not held.
        this.context = context.getApplicationContext();
    }

    @Override
    public String getUserAgent() {
        return UserAgent.UserAgentCompanion.getUserAgent(context);
    }

    @Override
    public DeviceInfo getParams() {
        DeviceInfo info = new DeviceInfo();
        info.setAppId(AppConstants.AppInfo.getAppId());
        info.setChannelId(ChannelHolder.Companion.getCurrentChannelLazy().getId());
        // The device id reported here is DeviceInfoUtil's token, not ANDROID_ID, which goes in its
        // own field on the next line.
        info.setDeviceId(DeviceInfoUtil.getDeviceToken(context));
        info.setAndroidId(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // This can be null where the system does not give a MAC address.
        info.setMac(DeviceInfoUtil.getMacAddress(context));
        info.setModel(Build.MODEL);
        info.setManufacturer(DeviceInfoUtil.getEncodedManufacturerUncached());
        info.setVersion(DeviceInfoUtil.getAppVersion());
        info.setBundleId(context.getPackageName());
        info.setUserAgent(getUserAgent());
        return info;
    }
}
