/*
 * Stores the five arguments of an intercepted inflate call so around advice can resume it: run
 * ignores its parameter, unpacks the state as activity, inflater, layout id, parent and join
 * point, and calls inflateAroundBody0.
 */
package com.ximalaya.kidknowledge.service.router;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Closure that runs the original RouterActivity body for the woven advice
public class RouterActivityCreateViewTask extends AroundClosure {
    public RouterActivityCreateViewTask(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] objects) {
        Object[] args = this.state;
        Object ret =
            RouterActivity.inflateAroundBody0(
                (RouterActivity) args[0],
                (LayoutInflater) args[1],
                Conversions.intValue(args[2]),
                (ViewGroup) args[3],
                (JoinPoint) args[4]);
        return ret;
    }
}
