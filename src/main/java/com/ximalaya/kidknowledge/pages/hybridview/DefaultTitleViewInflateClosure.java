package com.ximalaya.kidknowledge.pages.hybridview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Unpacks the state array in the order setupActionBar builds it: the view, the inflater, the boxed
 * layout id, the root and the join point.
 */
public class DefaultTitleViewInflateClosure extends AroundClosure {

    public DefaultTitleViewInflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return DefaultTitleView.inflateAroundBody((DefaultTitleView) state[0], (LayoutInflater) state[1],
                Conversions.intValue(state[2]), (ViewGroup) state[3], (JoinPoint) state[4]);
    }
}
