/*
 * Around-closure for CourseStageViewBinder: run ignores its arguments, casts the six saved values
 * back in the order inflateViewHolder stored them, and performs the plain inflate the agent lets
 * proceed.
 */
package com.ximalaya.kidknowledge.pages.coursealbum.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CourseStageInflater extends AroundClosure {
    public CourseStageInflater(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return CourseStageViewBinder.inflateItemView((CourseStageViewBinder)state[0], (LayoutInflater)state[1], Conversions.intValue(state[2]), (ViewGroup)state[3], Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
    }
}
