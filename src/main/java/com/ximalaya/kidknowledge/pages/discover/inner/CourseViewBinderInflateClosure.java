/*
 * Around-closure that LayoutInflaterAgent runs to perform CourseViewBinder's inflate. run ignores
 * its args and unpacks the six values that createViewHolder captured, in that order, then passes
 * them to CourseViewBinder.inflateItem.
 */
package com.ximalaya.kidknowledge.pages.discover.inner;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.internal.AroundClosure;

public class CourseViewBinderInflateClosure extends AroundClosure {
    public CourseViewBinderInflateClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        return CourseViewBinder.inflateItem((CourseViewBinder) this.state[0], (LayoutInflater) this.state[1], Conversions.intValue(this.state[2]), (ViewGroup) this.state[3], Conversions.booleanValue(this.state[4]), (JoinPoint) this.state[5]);
    }
}
