/*
 * Packs the arguments of an intercepted LayoutInflater call made for a tab view, plus its
 * JoinPoint, so that AspectJ around advice can proceed by handing them to
 * MTabLayout.TabView.originBindJoinPoint.
 */
package com.ximalaya.kidknowledge.widgets.tablayout;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * AspectJ closure that runs the second original advised call of {@link MTabLayout.TabView}.
 */
public class TabViewBindCall extends AroundClosure{
	public TabViewBindCall(Object[] args){
	    super(args);
	}
    @Override
	public Object run(Object[] args){
	    // The args parameter is ignored; values come from the captured state, whose order must be
	    // view, inflater, resource, root, attach flag, join point.
	    Object[] state = this.state;
        MTabLayout.TabView tabView = (MTabLayout.TabView)state[0];
        LayoutInflater layoutInflater = (LayoutInflater)state[1];
        // Primitives are stored boxed, so Conversions unboxes them.
        int resource = Conversions.intValue(state[2]);
        ViewGroup root = (ViewGroup)state[3];
        boolean attachToRoot = Conversions.booleanValue(state[4]);
        JoinPoint joinPoint = (JoinPoint)state[5];
        return MTabLayout.TabView.originBindJoinPoint(tabView,layoutInflater,resource,root,attachToRoot,joinPoint);
    }
}
