/*
 * AspectJ around-closure that stores the arguments of one intercepted inflate call and replays
 * them when the advice proceeds.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MyInfoActivity$AjcClosure1 extends AroundClosure {
    public MyInfoActivity$AjcClosure1(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Unpacks state in fixed slot order (activity, inflater, boxed resource id, root, boxed
        // attach flag, join point) into inflate_aroundBody0; args is not read.
        return MyInfoActivity.inflate_aroundBody0((MyInfoActivity) state[0], (LayoutInflater) state[1],
                Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
    }
}
