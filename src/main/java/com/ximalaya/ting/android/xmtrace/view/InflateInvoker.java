/*
 * Carries the saved arguments of one layout inflate as an AspectJ around closure; running it
 * unpacks its stored state array by position and performs the inflate through
 * TraceSettingDialog.inflateLayout.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateInvoker extends AroundClosure {
    public InflateInvoker(Object[] objectsToBePrinted) {
        super(objectsToBePrinted);
    }

    @Override
    public Object run(Object[] state) {
        // Reads the array stored at construction, not the one passed in, so the indices must match
        // the closureState order built in TraceSettingDialog.onCreateView.
        Object[] objArr = this.state;
        return TraceSettingDialog.inflateLayout((TraceSettingDialog) objArr[0], (LayoutInflater) objArr[1], Conversions.intValue(objArr[2]), (ViewGroup) objArr[3], (JoinPoint) objArr[4]);
    }
}
