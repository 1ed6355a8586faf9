/*
 * Holds the arguments of an intercepted inflate call on MineFragment1 and, when run, hands them to
 * MineFragment1.inflateAroundBody, ignoring the args passed to run.
 */
package com.ximalaya.kidknowledge.pages.mine;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MineFragment1InflateClosure extends AroundClosure {
    public MineFragment1InflateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Six state entries: fragment, inflater, boxed layout id, parent, boxed attachToRoot, join
        // point; the Conversions calls unbox the int and boolean.
        return MineFragment1.inflateAroundBody((MineFragment1) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
    }
}
