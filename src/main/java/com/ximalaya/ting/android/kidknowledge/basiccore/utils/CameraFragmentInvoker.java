/*
 * Unpacks the state array that MediaUtils.getFromCamera(Fragment, File) builds, in the order
 * fragment, output file, join point, and calls launchCamera once the permission check proceeds.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import androidx.fragment.app.Fragment;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-advice closure that runs the camera body for a fragment caller.
public class CameraFragmentInvoker extends AroundClosure {
    public CameraFragmentInvoker(Object[] clone) {
        super(clone);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        MediaUtils.launchCamera((Fragment)state[0], (File)state[1], (JoinPoint)state[2]);
        return null;
    }
}
