/*
 * Around-closure for PraiseItemViewBinder: run ignores its arguments and unpacks the six saved
 * values by index to perform the plain inflate, once LayoutInflaterAgent lets the call proceed.
 */
package com.ximalaya.kidknowledge.pages.coursealbum.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class PraiseInflater extends AroundClosure {
    public PraiseInflater(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return PraiseItemViewBinder.inflateItemView((PraiseItemViewBinder)state[0], (LayoutInflater)state[1], Conversions.intValue(state[2]), (ViewGroup)state[3], Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
    }
}
