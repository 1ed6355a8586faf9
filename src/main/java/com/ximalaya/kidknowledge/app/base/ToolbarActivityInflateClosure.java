/*
 * Around-closure that unpacks its state array (activity, inflater, layout id, root, attach flag,
 * join point) and runs BaseToolbarActivity.inflate_aroundBody0 with it. The boxed int and boolean
 * are unwrapped through Conversions.
 */
package com.ximalaya.kidknowledge.app.base;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ToolbarActivityInflateClosure extends AroundClosure {

    public ToolbarActivityInflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // The args passed to run are not read; only the state given at construction is used.
        return BaseToolbarActivity.inflate_aroundBody0((BaseToolbarActivity) state[0], (LayoutInflater) state[1],
                Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]),
                (JoinPoint) state[5]);
    }
}
