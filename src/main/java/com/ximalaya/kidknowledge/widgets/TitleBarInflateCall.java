/*
 * Wraps one captured LayoutInflater.inflate call for the title bar layout so that InflateAspect's
 * around advice can run it through TitleBar.inflateTitleBar.
 */
package com.ximalaya.kidknowledge.widgets;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class TitleBarInflateCall extends AroundClosure {
    public TitleBarInflateCall(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] paramArray) {
        // The indices follow the state array built in TitleBar.attachTo, so changing the order on
        // either side breaks these casts.
        Object[] tmp = this.state;
        return TitleBar.inflateTitleBar((TitleBar) tmp[0], (LayoutInflater) tmp[1], Conversions.intValue(tmp[2]), (ViewGroup) tmp[3], Conversions.booleanValue(tmp[4]), (JoinPoint) tmp[5]);
    }
}
