/*
 * Around-closure created by PlayListItemViewBinder.createItemView; running it unpacks the state
 * array and calls PlayListItemViewBinder.inflateItemView, which does the plain
 * LayoutInflater.inflate call.
 */
package com.ximalaya.kidknowledge.pages.videocourse;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CreateItemViewClosure extends AroundClosure {
    public CreateItemViewClosure(Object[] object) {
        super(object);
    }

    @Override
    public Object run(Object[] args) {
        // Slot order must match the array built in createItemView: binder, inflater, layout id,
        // root, attach flag, join point.
        Object[] objs = this.state;
        LayoutInflater inflater = (LayoutInflater) objs[1];
        int resource = Conversions.intValue(objs[2]);
        ViewGroup root = (ViewGroup) objs[3];
        boolean attachToRoot = Conversions.booleanValue(objs[4]);
        return PlayListItemViewBinder.inflateItemView((PlayListItemViewBinder) objs[0], inflater, resource, root, attachToRoot, (JoinPoint) objs[5]);
    }
}
