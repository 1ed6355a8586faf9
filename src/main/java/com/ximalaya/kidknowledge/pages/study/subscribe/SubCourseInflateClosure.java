/*
 * Keeps the arguments of the course-row inflate in a six-slot array (binder, inflater, boxed
 * resource id, parent, boxed attachToRoot, JoinPoint) so an around aspect can resume that call.
 * run ignores wovenArgs, unboxes the two boxed slots and forwards to
 * SubCourseViewBinder.inflateItemView.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubCourseInflateClosure extends AroundClosure {
    public SubCourseInflateClosure(Object[] state) {
        super(state);
    }
    @Override
    public Object run(Object[] wovenArgs) {
        Object[] state = (Object[]) this.state;
        SubCourseViewBinder binder = (SubCourseViewBinder) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        int resource = Conversions.intValue(state[2]);
        ViewGroup root = (ViewGroup) state[3];
        boolean attachToRoot = Conversions.booleanValue(state[4]);
        JoinPoint joinPoint = (JoinPoint) state[5];
        return SubCourseViewBinder.inflateItemView(binder, inflater, resource, root, attachToRoot, joinPoint);
    }
}
