/*
 * Lets the layout inflater aspect resume the rec link item's inflate call: run unpacks the
 * captured state and does the real inflation via DiscoverRecViewBinder.inflateRecView.
 */
package com.ximalaya.kidknowledge.pages.discover.recommmand;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RecInflateClosure extends AroundClosure {

    public RecInflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // The args parameter is ignored. Slot order must match the array built in
        // DiscoverRecViewBinder.createViewHolder, and slots 2 and 4 are boxed and unboxed through
        // Conversions.
        Object[] state = (Object[]) this.state;
        DiscoverRecViewBinder activity = (DiscoverRecViewBinder) state[0];
        LayoutInflater layoutInflater = (LayoutInflater) state[1];
        int layoutId = Conversions.intValue(state[2]);
        ViewGroup viewGroup = (ViewGroup) state[3];
        boolean attachToRoot = Conversions.booleanValue(state[4]);
        JoinPoint joinPoint = (JoinPoint) state[5];

        return DiscoverRecViewBinder.inflateRecView(activity, layoutInflater, layoutId, viewGroup, attachToRoot, joinPoint);
    }
}
