package com.ximalaya.kidknowledge.utils;

import android.app.Activity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Runs ImagePickerController.launch later. The state holds the controller, the activity, the
 * converted argument and a JoinPoint, in that order.
 */
public class ImagePickerTask extends AroundClosure {
    public ImagePickerTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state4 = ((Object[]) this.state);
        ImagePickerController.launch(((ImagePickerController) state4[0]), (Activity) state4[1], Conversions.intValue(state4[2]), (JoinPoint) state4[3]);
        return null;
    }
}
