/*
 * Packs the arguments of an intercepted LayoutInflater call made for a tab item, plus its
 * JoinPoint, so that AspectJ around advice can proceed by handing them to
 * MTabLayout.TabItem.originJoinPoint.
 */
package com.ximalaya.kidknowledge.widgets.tablayout;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * AspectJ closure that runs the original advised call of {@link MTabLayout.TabItem}.
 */
public class TabViewInflateCall extends AroundClosure{
	public TabViewInflateCall(Object[] args){
	    super(args);
	}
    @Override
	public Object run(Object[] args){
	    // The args parameter is ignored; values come from the captured state, whose order must be
	    // item, inflater, resource, root, attach flag, join point.
	    Object[] state = this.state;
        MTabLayout.TabItem tabItem = (MTabLayout.TabItem)state[0];
        LayoutInflater layoutInflater = (LayoutInflater)state[1];
        // Primitives are stored boxed, so Conversions unboxes them.
        int resource = Conversions.intValue(state[2]);
        ViewGroup root = (ViewGroup)state[3];
        boolean attachToRoot = Conversions.booleanValue(state[4]);
        JoinPoint joinPoint = (JoinPoint)state[5];
        return MTabLayout.TabItem.originJoinPoint(tabItem,layoutInflater,resource,root,attachToRoot,joinPoint);
    }
}
