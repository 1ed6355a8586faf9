package com.ximalaya.kidknowledge.pages.coursealbum.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * The closure given to LayoutInflaterAgent. run reads the state captured at construction, not its
 * argument, so indices 0 to 5 must match inflateViewHolder.
 */
public class CourseCategoryInflater extends AroundClosure {
    public CourseCategoryInflater(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] state1 = this.state;
        return CourseCategoryItemViewBinder.inflateItemView((CourseCategoryItemViewBinder)state1[0], (LayoutInflater)state1[1], Conversions.intValue(state1[2]), (ViewGroup)state1[3], Conversions.booleanValue(state1[4]), (JoinPoint)state1[5]);
    }
}
