/*
 * Carries the arguments of one layout inflation so an around advice can run it later, handing them
 * to the fragment's static inflateView.
 */
package com.ximalaya.kidknowledge.pages.discover.inner.activity;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateClosure extends AroundClosure {
    public InflateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] argsObjs) {
        Object[] state = this.state;
        // Slot order must match the array built in InnerCourseCategoryFragment.onCreateView; slots
        // 2 and 4 hold boxed int and boolean values.
        return InnerCourseCategoryFragment.inflateView((InnerCourseCategoryFragment) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
    }
}
