/*
 * Holds the arguments of one inflation so that LayoutInflaterAgent.aroundInflate can run it later
 * through RecommendBookView.inflateItem.
 */
package com.ximalaya.kidknowledge.widgets;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class RecommendBookViewInflateClosure extends AroundClosure {
	public RecommendBookViewInflateClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Ignores args and unpacks the state in a fixed order: view, inflater, boxed layout id,
		// root, join point.
		Object[] state = this.state;
		return RecommendBookView.inflateItem((RecommendBookView) state[0], (LayoutInflater) state[1],
				Conversions.intValue(state[2]), (ViewGroup) state[3], (JoinPoint) state[4]);
	}
}
