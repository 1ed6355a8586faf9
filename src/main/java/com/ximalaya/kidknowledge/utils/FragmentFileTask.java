package com.ximalaya.kidknowledge.utils;

import androidx.fragment.app.Fragment;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

import java.io.File;

/**
 * Runs KidUtils.launchCamera later. The state holds the fragment, the target file and a JoinPoint, in
 * that order.
 */
public class FragmentFileTask extends AroundClosure {
    public FragmentFileTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state3 = ((Object[]) this.state);
        KidUtils.launchCamera(((Fragment) state3[0]), (File) state3[1], (JoinPoint) state3[2]);
        return null;
    }
}
