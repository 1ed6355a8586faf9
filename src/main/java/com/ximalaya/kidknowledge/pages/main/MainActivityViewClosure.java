/*
 * Holds the arguments of an intercepted call on MainActivity and, when run, hands them to
 * MainActivity.viewAroundBody, ignoring the args passed to run itself.
 */
package com.ximalaya.kidknowledge.pages.main;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MainActivityViewClosure extends AroundClosure {
    public MainActivityViewClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Same state order as the inflate closure: activity, inflater, boxed layout id, parent,
        // join point.
        return MainActivity.viewAroundBody((MainActivity) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], (JoinPoint) state[4]);
    }
}
