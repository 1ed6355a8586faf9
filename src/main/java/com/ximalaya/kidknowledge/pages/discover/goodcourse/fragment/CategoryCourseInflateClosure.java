/*
 * Adapts an AspectJ around closure to CategoryCourseFragment.inflateView: its state array holds,
 * in order, the fragment, the inflater, the layout id, the root view group, the attach flag and
 * the join point, and run unpacks them in that order to perform the inflation.
 */
package com.ximalaya.kidknowledge.pages.discover.goodcourse.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CategoryCourseInflateClosure extends AroundClosure {
    /**
     * Instantiates a new Closure.
     *
     * @param state the state
     */
    public CategoryCourseInflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Conversions turns the boxed layout id and attach flag back into primitives.
        return CategoryCourseFragment.inflateView((CategoryCourseFragment) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
    }
}
