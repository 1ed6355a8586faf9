/*
 * Carries the arguments of a popup-view inflate in MineCollectBookFragment through around advice,
 * running that inflate when the advice proceeds.
 */
package com.ximalaya.kidknowledge.pages.collections;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MineCollectBookBindClosure extends AroundClosure {
    public MineCollectBookBindClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Reads the six state slots in a fixed order (fragment, inflater, boxed layout id, root,
        // boxed attach flag, join point); the args parameter is ignored.
        return  MineCollectBookFragment.inflatePopupView((MineCollectBookFragment) state[0], (LayoutInflater) state[1],
                Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]),
                (JoinPoint) state[5]);
    }
}
