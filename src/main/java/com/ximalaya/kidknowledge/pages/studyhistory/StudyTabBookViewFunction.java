package com.ximalaya.kidknowledge.pages.studyhistory;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Callable wrapper that unpacks six captured values into StudyTabBookFragment.inflateTracked.
 */
public class StudyTabBookViewFunction extends AroundClosure {
    public StudyTabBookViewFunction(Object[] state) { super(state); }
    
    @Override
    public Object run(Object[] args) {
        // args is ignored. state holds, in order, the fragment, inflater, a converted value,
        // container, another converted value and the join point.
        Object[] state = this.state;
        return StudyTabBookFragment.inflateTracked((StudyTabBookFragment)state[0], (LayoutInflater)state[1], org.aspectj.runtime.internal.Conversions.intValue(state[2]), (ViewGroup)state[3], org.aspectj.runtime.internal.Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
    }
}
