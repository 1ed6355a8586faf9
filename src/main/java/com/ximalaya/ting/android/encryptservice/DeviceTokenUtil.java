/*
 * Returns the device identifier from EncryptUtil.getXid and keeps the latest value in the public
 * static mDeviceToken. A null context returns an empty string and leaves the cached value as it
 * was.
 */
package com.ximalaya.ting.android.encryptservice;

import android.content.Context;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.xmutil.LogUtil;

public class DeviceTokenUtil {

    public static String mDeviceToken;

    public static String getDeviceToken(@Nullable Context context) {
        if (context == null) {
            return "";
        }

        mDeviceToken = EncryptUtil.getInstance(context).getXid(context);
        LogUtil.log("DeviceUtile", "###########&&&&&&uuid=====================" + mDeviceToken);
        return mDeviceToken;
    }
}
