/*
 * Lets the layout inflater aspect resume an inflate call made in RecommendFragment: run unpacks
 * the captured state and returns the result of RecommendFragment.inflateView.
 */
package com.ximalaya.kidknowledge.pages.discover.recommmand;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RecommendInflateClosure extends AroundClosure {

    public RecommendInflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The args parameter is ignored. Slot 0 must be a RecommendFragment, slots 2 and 4 hold
        // the boxed layout id and attach flag, and slot 5 holds the join point.
        Object[] state = (Object[]) this.state;
        RecommendFragment activity = (RecommendFragment) state[0];
        LayoutInflater layoutInflater = (LayoutInflater) state[1];
        int layoutId = Conversions.intValue(state[2]);
        ViewGroup viewGroup = (ViewGroup) state[3];
        boolean attachToRoot = Conversions.booleanValue(state[4]);
        JoinPoint joinPoint = (JoinPoint) state[5];

        return RecommendFragment.inflateView(activity, layoutInflater, layoutId, viewGroup, attachToRoot, joinPoint);
    }
}
