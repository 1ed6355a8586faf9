/*
 * An AspectJ around-closure: when the inflate advice proceeds, run unpacks the state array built
 * in setupActionBar, in order view, inflater, boxed layout id, root and join point, and calls
 * inflateFadeView, ignoring its own args.
 */
package com.ximalaya.kidknowledge.pages.common.provider.ui.fadetitle;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateFadeViewClosure extends AroundClosure {

	public InflateFadeViewClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		return DefaultFadeTitleView.inflateFadeView(
				(DefaultFadeTitleView) state[0],
				(LayoutInflater) state[1],
				Conversions.intValue(state[2]),
				(ViewGroup) state[3],
				(JoinPoint) state[4]);
	}

}
