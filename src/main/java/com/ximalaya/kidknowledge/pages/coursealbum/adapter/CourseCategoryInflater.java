/*
 * Around-closure for CourseCategoryItemViewBinder: when LayoutInflaterAgent lets the intercepted
 * inflate proceed, run ignores its arguments and unpacks the saved state in the order
 * inflateViewHolder builds it, then performs the plain inflate.
 */
package com.ximalaya.kidknowledge.pages.coursealbum.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CourseCategoryInflater extends AroundClosure {
    public CourseCategoryInflater(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return CourseCategoryItemViewBinder.inflateItemView((CourseCategoryItemViewBinder)state[0], (LayoutInflater)state[1], Conversions.intValue(state[2]), (ViewGroup)state[3], Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
    }
}
