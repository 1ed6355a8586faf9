package com.ximalaya.kidknowledge.utils;

import androidx.fragment.app.Fragment;

import org.a.b.c_2;

import java.io.File;

/**
 * Runs KidUtils.launchCamera later. The state holds the fragment, the target file and a c_2, in
 * that order.
 */
public class FragmentFileTask extends org.a.c.a.a_2 {
    public FragmentFileTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state3 = ((Object[]) this.state);
        KidUtils.launchCamera(((Fragment) state3[0]), (File) state3[1], (c_2) state3[2]);
        return null;
    }
}
