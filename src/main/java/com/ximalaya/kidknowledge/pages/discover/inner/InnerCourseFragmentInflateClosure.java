/*
 * Around-closure that LayoutInflaterAgent runs to perform InnerCourseFragment's inflate. run
 * ignores its args and unpacks the six values captured in onCreateView, in that order, then passes
 * them to InnerCourseFragment.inflateLayout.
 */
package com.ximalaya.kidknowledge.pages.discover.inner;

import org.aspectj.runtime.internal.Conversions;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class InnerCourseFragmentInflateClosure extends AroundClosure {
    public InnerCourseFragmentInflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        return InnerCourseFragment.inflateLayout((InnerCourseFragment) this.state[0], (LayoutInflater) this.state[1], Conversions.intValue(this.state[2]), (ViewGroup) this.state[3], Conversions.booleanValue(this.state[4]), (JoinPoint) this.state[5]);
    }
}
