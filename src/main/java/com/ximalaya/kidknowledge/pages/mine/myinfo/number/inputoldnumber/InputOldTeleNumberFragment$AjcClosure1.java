/*
 * Wraps the arguments of the fragment's main layout inflate so the LayoutInflaterAgent around
 * advice in onCreateView can run it. run unpacks the stored state and calls inflate_aroundBody0.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputoldnumber;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InputOldTeleNumberFragment$AjcClosure1 extends AroundClosure {
    public InputOldTeleNumberFragment$AjcClosure1(Object[] objs) { super(objs); }
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The state order must match closureArgs in onCreateView: fragment, inflater, boxed layout
        // id, container, boxed attach flag, join point. Conversions unboxes the int and the
        // boolean back to primitives.
        Object ret = InputOldTeleNumberFragment.inflate_aroundBody0((InputOldTeleNumberFragment) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
        return ret;
    }
}
