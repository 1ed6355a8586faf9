package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import android.app.Activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-advice closure that runs the photo-picker body for an activity caller.
public class PhotosActivityInvoker extends AroundClosure {
    public PhotosActivityInvoker(Object[] clone) {
        super(clone);
    }

    /**
     * Ignores args and reads state as {activity, joinPoint}, the order MediaUtils builds it in.
     */
    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        MediaUtils.launchPhotos((Activity)state[0], (JoinPoint)state[1]);
        return null;
    }
}
