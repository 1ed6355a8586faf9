package com.ximalaya.kidknowledge.utils;

import android.app.Activity;

import org.a.b.c_2;
import org.a.c.a.e;

/**
 * Runs ImagePickerController.launch later. The state holds the controller, the activity, the
 * converted argument and a c_2, in that order.
 */
public class ImagePickerTask extends org.a.c.a.a_2 {
    public ImagePickerTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state4 = ((Object[]) this.state);
        ImagePickerController.launch(((ImagePickerController) state4[0]), (Activity) state4[1], e.a(state4[2]), (c_2) state4[3]);
        return null;
    }
}
