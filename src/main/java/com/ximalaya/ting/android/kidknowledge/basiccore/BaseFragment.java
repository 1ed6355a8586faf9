/*
 * Base for the app's fragments. Each permission result the system delivers goes first to
 * PermissionHelper with this fragment's context, then to Fragment's own handling.
 * onPermissionResult does nothing unless a subclass overrides it.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.permissions.PermissionHelper;
import com.ximalaya.ting.android.permissions.PermissionResultListener;

public abstract class BaseFragment extends Fragment implements PermissionResultListener {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(getContext(), requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionResult(int requestCode, int resultCode, Object... results) {

    }
}
