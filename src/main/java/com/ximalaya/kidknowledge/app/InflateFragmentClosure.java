/*
 * AspectJ around-closure that unpacks its captured state array and runs the inflate body of
 * BaseLoaderFragment2 with it. Slots 0 to 5 hold the fragment, inflater, boxed layout id, parent
 * view, boxed attach flag and join point, and the code that packs them must keep that order.
 */
package com.ximalaya.kidknowledge.app;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateFragmentClosure extends AroundClosure {

    public InflateFragmentClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        return BaseLoaderFragment2.inflate_aroundBody0((BaseLoaderFragment2) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
    }
}
