/*
 * Wraps a deferred inflate call so that an around-advice can run it later. run ignores its
 * arguments and unpacks the state array in this order: owner, inflater, boxed layout id, parent
 * group and join point. It then calls DefaultPageTipView.inflateTipLayout.
 */
package com.ximalaya.ting.android.hybridview.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// AspectJ around-closure that runs the second original inflate call of DefaultPageTipView.
public class PageTipInflateTaskB extends AroundClosure {
    public PageTipInflateTaskB(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return DefaultPageTipView.inflateTipLayout((DefaultPageTipView) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]),
                (ViewGroup) state[3], (JoinPoint) state[4]);
    }
}
