/*
 * Holds the arguments of an inflate call on a BaseHybridLoaderFragment in an AspectJ
 * AroundClosure, so advice can later run the fragment's inflate body through run.
 */
package com.ximalaya.kidknowledge.app;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class HybridFragmentInflater extends AroundClosure {

    public HybridFragmentInflater(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] args) {
        // Slots follow a fixed order: target, inflater, layout id, container, attach flag, join
        // point; Conversions unboxes the id and flag, and args goes unused.
        Object[] state = this.state;
        BaseHybridLoaderFragment fragment = (BaseHybridLoaderFragment) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        int inflatedId = Conversions.intValue(state[2]);
        ViewGroup container2 = (ViewGroup) state[3];
        boolean attachToRoot = Conversions.booleanValue(state[4]);
        JoinPoint joinPoint = (JoinPoint) state[5];
        return BaseHybridLoaderFragment.inflate_aroundBody0(fragment, inflater, inflatedId, container2, attachToRoot, joinPoint);
    }
}
