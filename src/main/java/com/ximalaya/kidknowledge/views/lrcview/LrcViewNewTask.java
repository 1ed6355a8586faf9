/*
 * AspectJ around-closure that replays an intercepted layout inflation: run unpacks the captured
 * state and hands it, with the join point, to LrcViewNew.inflateGoBackView.
 */
package com.ximalaya.kidknowledge.views.lrcview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LrcViewNewTask extends AroundClosure {

	public LrcViewNewTask(Object[] objects) {
		super(objects);
	}

	@Override
	public Object run(Object[] args) {
		Object[] state = this.state;
		LrcViewNew view = (LrcViewNew) state[0];
		LayoutInflater inflater = (LayoutInflater) state[1];
		// The layout id and attach flag are held boxed, so Conversions unboxes them; indexes 0 to
		// 5 fix the order the state array must follow.
		int layoutRes = Conversions.intValue(state[2]);
		ViewGroup root = (ViewGroup) state[3];
		boolean attachToRoot = Conversions.booleanValue(state[4]);
		JoinPoint thisJoinPoint = (JoinPoint) state[5];
		return LrcViewNew.inflateGoBackView(view, inflater, layoutRes, root, attachToRoot, thisJoinPoint);
	}

}
