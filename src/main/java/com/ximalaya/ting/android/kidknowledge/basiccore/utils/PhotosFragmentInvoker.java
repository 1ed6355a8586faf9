/*
 * Unpacks the two-element state that MediaUtils.getFromPhotos(Fragment) builds, fragment then join
 * point, and calls launchPhotos when the permission check proceeds; the void body yields null.
 */
package com.ximalaya.ting.android.kidknowledge.basiccore.utils;

import androidx.fragment.app.Fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

// Around-advice closure that runs the photo-picker body for a fragment caller.
public class PhotosFragmentInvoker extends AroundClosure {
    public PhotosFragmentInvoker(Object[] clone) {
        super(clone);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[])this.state;
        MediaUtils.launchPhotos((Fragment)state[0], (JoinPoint)state[1]);
        return null;
    }
}
