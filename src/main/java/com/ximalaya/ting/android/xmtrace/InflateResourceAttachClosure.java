/*
 * Around-closure created by MyLayoutInflater.inflateResourceAttach; its run continues the
 * intercepted inflate of a layout id with an attach flag.
 */
package com.ximalaya.ting.android.xmtrace;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateResourceAttachClosure extends AroundClosure {
    public InflateResourceAttachClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The boxed id and flag are unboxed with AspectJ Conversions before
        // inflateResourceAttachJoin is called.
        return MyLayoutInflater.inflateResourceAttachJoin((LayoutInflater) state[0], Conversions.intValue(state[1]), (ViewGroup) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
