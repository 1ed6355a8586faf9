/*
 * Carries the inflate arguments into the LayoutInflater aspect: aroundInflate receives this
 * closure, and when the advice proceeds, run unpacks the saved state and calls
 * CourseDownloadViewBinder.inflateItemView.
 */
package com.ximalaya.kidknowledge.pages.minedownload.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateClosure extends AroundClosure {
    public InflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        // Reads the state packed by inflateViewHolder by position, unboxing the layout id and
        // attach flag; the args passed in are ignored.
        return CourseDownloadViewBinder.inflateItemView((CourseDownloadViewBinder) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
    }
}
