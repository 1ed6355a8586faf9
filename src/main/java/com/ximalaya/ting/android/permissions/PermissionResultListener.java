package com.ximalaya.ting.android.permissions;

/**
 * 申请权限结果回调类
 *
 */
public interface PermissionResultListener {

    /**
     * 回调结果
     * @param requestCode 权限申请码
     * @param resultCode 回调结果，PackageManager.PERMISSION_GRANTED 表示成功，PERMISSION_DENIED 表示失败
     * @param args 回调函数参数列表
     */
    void onPermissionResult(int requestCode, int resultCode, Object... args);

}
