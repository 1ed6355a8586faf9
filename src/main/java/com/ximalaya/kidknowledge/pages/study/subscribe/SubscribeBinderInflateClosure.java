/*
 * Keeps the arguments of one inflate call in a six-slot array (binder, inflater, boxed resource
 * id, root, boxed attachToRoot, JoinPoint) so an around aspect can resume it. run ignores
 * wovenArgs, unboxes the two boxed slots and forwards everything to
 * SubCourseTitleViewBinder.inflateLayout.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscribeBinderInflateClosure extends AroundClosure {
    public SubscribeBinderInflateClosure(Object[] state) {
        super(state);
    }
    @Override
    public Object run(Object[] wovenArgs) {
        Object[] state = (Object[]) this.state;
        SubCourseTitleViewBinder binder = (SubCourseTitleViewBinder) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        int resource = Conversions.intValue(state[2]);
        ViewGroup root = (ViewGroup) state[3];
        boolean attachToRoot = Conversions.booleanValue(state[4]);
        JoinPoint joinPoint = (JoinPoint) state[5];
        return SubCourseTitleViewBinder.inflateLayout(binder, inflater, resource, root, attachToRoot, joinPoint);
    }
}
