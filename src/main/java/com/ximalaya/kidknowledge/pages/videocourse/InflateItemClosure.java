/*
 * Wraps one layout inflation as an around-advice closure: the state array is filled by
 * VideoCourseAdapter, and run unpacks it to call the real inflate.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateItemClosure extends AroundClosure {
    public InflateItemClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        // Indexes 0 to 5 must match the order the adapter builds the state array in; the boxed int
        // and boolean are unboxed with Conversions.
        return VideoCourseAdapter.inflateItemView_aroundBody0((VideoCourseAdapter) this.state[0], (LayoutInflater) this.state[1], Conversions.intValue(this.state[2]), (ViewGroup) this.state[3], Conversions.booleanValue(this.state[4]), (JoinPoint) this.state[5]);
    }
}
