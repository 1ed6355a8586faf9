/*
 * Checks and requests runtime permissions, tracking at most one pending request in static fields.
 * requestPermissions stores the callback and calls onGranted at once when everything is already
 * held; otherwise it asks the system only for the permissions still missing and remembers the
 * request code. The hosting Activity must pass its result to onRequestPermissionsResult, which
 * matches the code, decides grant or denial, notifies the callback once and clears the pending
 * state. When the manufacturer is "xiaomi", each check also consults the permission's AppOps mode.
 */
package com.ximalaya.ting.android.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.AppOpsManagerCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PermissionHelper {

    /**
     * Only one request is tracked. A new requestPermissions call replaces the callback of an
     * unfinished earlier request, and that earlier callback then never hears back.
     */
    private static PermissionCallback pendingCallback;

    /**
     * -1 means no request is waiting for a result.
     */
    private static int pendingRequestCode = -1;

    @TargetApi(Build.VERSION_CODES.M)
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionCallback callback) {
        // Stored before the check, and not cleared on the immediate-grant path, so it stays until
        // the next request replaces it.
        PermissionHelper.pendingCallback = callback;

        boolean hasPermission = hasPermissions(activity, permissions);
        if (hasPermission) {
            if (PermissionHelper.pendingCallback != null) {
                PermissionHelper.pendingCallback.onGranted();
            }
        } else {
            List<String> permissionList = collectDenied(activity, permissions);
            // If the list is empty, nothing is requested and the callback gets neither onGranted
            // nor onDenied.
            if (permissionList.size() > 0) {
                PermissionHelper.pendingRequestCode = requestCode;
                ActivityCompat.requestPermissions(activity,
                        permissionList.toArray(new String[permissionList.size()]),
                        requestCode);
            }
        }
    }

    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // A result with a different request code, or one that arrives when nothing is pending, is
        // ignored and leaves the pending state unchanged.
        if (pendingRequestCode != -1 && requestCode == pendingRequestCode) {
            if (checkGrantResults(context, permissions, grantResults)) {
                if (pendingCallback != null) {
                    pendingCallback.onGranted();
                }
            } else {
                if (pendingCallback != null) {
                    pendingCallback.onDenied();
                }
            }
            // Cleared after notifying, so a repeated result for the same code is ignored.
            pendingCallback = null;
            pendingRequestCode = -1;
        }
    }

    public static void showPermissionDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("提示信息")
                .setMessage("当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.openAppSettings(context);
                    }
                })
                .show();
    }

    private static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI opens this app's own details page in system settings, where the user
        // can grant permissions by hand.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }

    private static boolean checkGrantResults(Context context, String[] permissions, int[] grantResults) {
        // On Xiaomi the grantResults array is not read. Each requested permission is checked again
        // through AppOps and the runtime check.
        if ("xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            for (String permission : permissions) {
                if (!isMiuiPermissionGranted(context, permission)) {
                    return false;
                }
            }
            return true;
        } else {
            // An empty grantResults array yields false.
            if (grantResults.length == 0) {
                return false;
            }
            // Every entry must be PERMISSION_GRANTED. For example, {GRANTED, DENIED} gives false.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }

    private static String[] getDeniedPermissions(String[] permissions,
                                                 int[] grantResults) {
        HashSet<String> grantedPermissions = new HashSet<>();
        HashSet<String> deniedPermissionSet = new HashSet<>();
        int minLength = Math.min(permissions.length, grantResults.length);
        for (int i = 0; i < minLength; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permissions[i]);
            } else {
                deniedPermissionSet.add(permissions[i]);
            }
        }
        // 删除前后已经获取到的权限，这样才能准确的返回没有被用户赋予的权限信息
        if (deniedPermissionSet.size() > 0) {
            for (String s : grantedPermissions) {
                deniedPermissionSet.remove(s);
            }
        }
        return deniedPermissionSet.size() > 0
                ? deniedPermissionSet.toArray(new String[deniedPermissionSet.size()])
                : null;
    }

    /**
     * Returns the permissions not yet held, in input order. Xiaomi uses the combined AppOps and
     * runtime check, and every other device uses the plain runtime check.
     */
    private static List<String> collectDenied(Context context, String... permissions) {
        List<String> deniedList = new ArrayList<>();
        boolean isXiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
        for (String permission : permissions) {
            if (isXiaomi) {
                if (!isMiuiPermissionGranted(context, permission)) {
                    deniedList.add(permission);
                }
            } else {
                if (!isGranted(context, permission)) {
                    deniedList.add(permission);
                }
            }
        }
        return deniedList;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 the answer is true without any check. Above that, the loop stops at the
        // first permission not held, and an empty list gives true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final boolean isXiaomi = "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
            for (String permission : permissions) {
                // On Xiaomi both the AppOps check and the runtime check must pass.
                if (isXiaomi && !isMiuiPermissionGranted(context, permission)) {
                    return false;
                }
                if (!isGranted(context, permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isGranted(Context context, String permission) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // 小米系统除运行时权限外，还需检查对应的 AppOps 授权状态
    private static boolean isMiuiPermissionGranted(Context context, String permission) {
        // A permission with no matching app op returns true here without the runtime check.
        // hasPermissions still runs isGranted for it.
        String op = AppOpsManagerCompat.permissionToOp(permission);
        if (op == null) {
            return true;
        }
        // noteOpNoThrow records an access to the op and returns its mode. The result is true only
        // for MODE_ALLOWED together with a granted runtime permission.
        return AppOpsManagerCompat.noteOpNoThrow(
                context,
                op,
                Process.myUid(),
                context.getPackageName()) == AppOpsManagerCompat.MODE_ALLOWED && androidx.core.content.ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Receives the single outcome of one requestPermissions call.
     */
    public interface PermissionCallback {

        void onGranted();

        void onDenied();
    }
}
