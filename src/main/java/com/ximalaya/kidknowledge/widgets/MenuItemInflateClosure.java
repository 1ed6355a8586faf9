/*
 * Holds the arguments of one menu-row inflation so that LayoutInflaterAgent.aroundInflate can run
 * it later through MenuDialog.MenuAdapter.inflateItem.
 */
package com.ximalaya.kidknowledge.widgets;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class MenuItemInflateClosure extends AroundClosure {
	public MenuItemInflateClosure(Object[] state) {
		super(state);
	}

	@Override
	public Object run(Object[] args) {
		// Ignores args and unpacks the stored state in a fixed order: adapter, inflater, boxed
		// layout id, root, join point.
		Object[] state = this.state;
		return MenuDialog.MenuAdapter.inflateItem((MenuDialog.MenuAdapter) state[0], (LayoutInflater) state[1],
				Conversions.intValue(state[2]), (ViewGroup) state[3], (JoinPoint) state[4]);
	}
}
