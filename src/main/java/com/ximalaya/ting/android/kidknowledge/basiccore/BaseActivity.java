/*
 * Base activity that passes every intent started for a result through the subclass's convertRouter
 * before it reaches the framework. It also builds a fragment from a Class object or class name
 * carried in the intent's "_fragment" extra. Permission results go to PermissionHelper before the
 * default handling, and onPermissionResult is an empty hook. isActive checks whether an activity
 * can still be used.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.permissions.PermissionHelper;
import com.ximalaya.ting.android.permissions.PermissionResultListener;

import java.io.Serializable;

public abstract class BaseActivity extends AppCompatActivity implements PermissionResultListener {

    protected int mIsPixelUtil = 1;

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        Intent remoteIntent = convertRouter(intent);
        // A null from convertRouter means the original intent is launched unchanged.
        if (remoteIntent == null) {
            remoteIntent = intent;
        }
        super.startActivityForResult(remoteIntent, requestCode);
    }

    public void setPixelUtil(int isPixelUtil) {
        this.mIsPixelUtil = isPixelUtil;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        Intent remoteIntent = convertRouter(intent);
        if (remoteIntent == null) {
            remoteIntent = intent;
        }
        super.startActivityForResult(remoteIntent, requestCode, options);
    }

    public abstract Intent convertRouter(Intent intent);

    public Fragment initFragment(Intent intent) {
        Fragment fragment = null;

        // Returns null when the intent or extra is absent or creation fails. newInstance needs a
        // public no-argument constructor, and any failure, including a ClassCastException from an
        // unexpected extra type, is only logged.
        if (intent != null) {
            Serializable serializable = intent.getSerializableExtra("_fragment");
            if (serializable != null) {
                try {
                    if (serializable instanceof Class) {
                        fragment = ((Class<Fragment>) serializable).newInstance();
                    } else {
                        fragment = (Fragment) Class.forName((String) serializable).newInstance();
                    }
                } catch (Exception e) {
                    Log.e(BaseActivity.class.getSimpleName(), e.getMessage());
                }
            }
        }

        return fragment;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The helper sees the result first; super then passes it on to the framework's default
        // handling.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionResult(int requestCode, int resultCode, Object... results) {

    }

    public static boolean isActive(Activity mAct) {
        // isDestroyed is only called from API 17 on, since earlier platforms lack it.
        return mAct != null
                && !mAct.isRestricted()
                && !mAct.isFinishing()
                && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && mAct.isDestroyed());
    }

}
