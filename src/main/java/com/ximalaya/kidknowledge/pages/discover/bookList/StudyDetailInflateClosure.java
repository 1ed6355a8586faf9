/*
 * Around-closure for StudyDetailViewBinder's header inflation. run ignores its argument array,
 * unpacks the captured binder, inflater, layout id, parent, attach flag and join point in that
 * order, and calls inflateItem with them.
 */
package com.ximalaya.kidknowledge.pages.discover.bookList;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class StudyDetailInflateClosure extends AroundClosure {
    public StudyDetailInflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return StudyDetailViewBinder.inflateItem((StudyDetailViewBinder)state[0], (LayoutInflater)state[1], Conversions.intValue(state[2]), (ViewGroup)state[3], Conversions.booleanValue(state[4]), (JoinPoint)state[5]);
    }
}
