/*
 * Replays a LayoutInflater.inflate call for AspectJ around-advice, using a state array that
 * ServiceUtils.inflateView fills.
 */
package com.ximalaya.ting.android.xmutil;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * @des LayoutInflater inflate 回调
 */
public class InflateClosure extends AroundClosure {

    public InflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] array) {
        Object[] state = this.state;

        // The indices follow the order inflateView uses: inflater, boxed resource id, root, boxed
        // attach flag, join point. The array passed to run is ignored.
        return ServiceUtils.inflateViewInternal((LayoutInflater) state[0], Conversions.intValue(state[1]),
                (ViewGroup) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
