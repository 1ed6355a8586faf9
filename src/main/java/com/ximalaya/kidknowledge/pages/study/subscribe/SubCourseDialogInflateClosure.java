/*
 * Keeps the arguments of the operation-menu inflate in a six-slot array so an around aspect can
 * resume that call later. run ignores wovenArgs, unboxes slot 2 to the resource id and slot 4 to
 * attachToRoot, casts the other slots, and forwards to SubCourseViewBinder.inflateDialogView,
 * where root may be null.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubCourseDialogInflateClosure extends AroundClosure {
    public SubCourseDialogInflateClosure(Object[] state) {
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
        return SubCourseViewBinder.inflateDialogView(binder, inflater, resource, root, attachToRoot, joinPoint);
    }
}
