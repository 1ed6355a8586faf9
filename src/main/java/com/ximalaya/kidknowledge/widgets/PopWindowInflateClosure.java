/*
 * Holds the arguments of one popup content inflation so that LayoutInflaterAgent.aroundInflate can
 * run it later through PopWindowUtil.inflateView.
 */
package com.ximalaya.kidknowledge.widgets;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PopWindowInflateClosure extends AroundClosure {
	public PopWindowInflateClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Ignores args and unpacks the state in a fixed order: popup, inflater, boxed layout id,
		// root, join point.
		Object[] state = this.state;
		return PopWindowUtil.inflateView((PopWindowUtil) state[0], (LayoutInflater) state[1],
				Conversions.intValue(state[2]), (ViewGroup) state[3], (JoinPoint) state[4]);
	}
}
