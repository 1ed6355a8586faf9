/*
 * Keeps the arguments of an inflate call that has no attachToRoot flag, so its array has five
 * slots and the JoinPoint sits in slot 4 rather than 5. run ignores wovenArgs, unboxes the
 * resource id and forwards to SubCourseTitleViewBinder.inflateLayoutWithoutRoot with the stored
 * root.
 */
package com.ximalaya.kidknowledge.pages.study.subscribe;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class SubscribeBinderSimpleInflateClosure extends AroundClosure {
    public SubscribeBinderSimpleInflateClosure(Object[] state) {
        super(state);
    }
    @Override
    public Object run(Object[] wovenArgs) {
        Object[] state = (Object[]) this.state;
        SubCourseTitleViewBinder binder = (SubCourseTitleViewBinder) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        int resource = Conversions.intValue(state[2]);
        ViewGroup root = (ViewGroup) state[3];
        JoinPoint joinPoint = (JoinPoint) state[4];
        return SubCourseTitleViewBinder.inflateLayoutWithoutRoot(binder, inflater, resource, root, joinPoint);
    }
}
