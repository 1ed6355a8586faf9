/*
 * Around-closure created by MyLayoutInflater.inflateResource so LayoutInflaterAgent can resume
 * inflating a layout id into a root.
 */
package com.ximalaya.ting.android.xmtrace;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateResourceClosure extends AroundClosure {
    public InflateResourceClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The state holds the inflater, boxed layout id, root and join point, in that order.
        return MyLayoutInflater.inflateResourceJoin((LayoutInflater) state[0], Conversions.intValue(state[1]), (ViewGroup) state[2], (JoinPoint) state[3]);
    }
}
