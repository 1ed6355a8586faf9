/*
 * Closure that ChoosePlayListPopupWindow's constructor hands to LayoutInflaterAgent. run ignores
 * its args, unpacks the captured state in the fixed order window, inflater, layout id, root, join
 * point, and calls inflateRoot. That order must match the array the constructor builds, or the
 * casts fail.
 */
package com.ximalaya.kidknowledge.widgets;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * 为 ChoosePlayListPopupWindow 执行实际的 inflate
 */
public class ChoosePlayListRootInflater extends AroundClosure {

    public ChoosePlayListRootInflater(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ChoosePlayListPopupWindow store = (ChoosePlayListPopupWindow) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        // The layout id is stored boxed, so Conversions unboxes it back to an int.
        int resource = Conversions.intValue(state[2]);
        ViewGroup root = (ViewGroup) state[3];
        JoinPoint joinPoint = (JoinPoint) state[4];
        return ChoosePlayListPopupWindow.inflateRoot(store, inflater, resource, root, joinPoint);
    }
}
