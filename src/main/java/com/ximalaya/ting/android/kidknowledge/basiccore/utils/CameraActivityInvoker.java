/*
 * Unpacks the state array that MediaUtils.getFromCamera(Activity, File) builds, in the order
 * activity, output file, join point, and calls launchCamera once the permission check proceeds.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import android.app.Activity;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-advice closure that runs the camera body for an activity caller.
public class CameraActivityInvoker extends AroundClosure {
    public CameraActivityInvoker(Object[] clone) {
        super(clone);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        MediaUtils.launchCamera((Activity)state[0], (File)state[1], (JoinPoint)state[2]);
        return null;
    }
}
