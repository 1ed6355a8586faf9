/*
 * AspectJ around-closure whose run reads the captured call arguments from its state array, unboxes
 * the layout id and attach flag with Conversions, and passes them to
 * VideoCourseActivity.inflateView along with the target and join point.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CourseActivityViewClosure extends AroundClosure {
    public CourseActivityViewClosure(Object[] object) {
        super(object);
    }

    @Override
    public Object run(Object[] args) {
        // Slot order is target, inflater, layout id, root, attach flag, join point; the args
        // parameter is not read.
        Object[] objs = this.state;
        LayoutInflater inflater = (LayoutInflater) objs[1];
        int resource = Conversions.intValue(objs[2]);
        ViewGroup root = (ViewGroup) objs[3];
        boolean attachToRoot = Conversions.booleanValue(objs[4]);
        return VideoCourseActivity.inflateView((VideoCourseActivity) objs[0], inflater, resource, root, attachToRoot, (JoinPoint) objs[5]);
    }
}
