/*
 * Closure that createItemView hands to LayoutInflaterAgent for each row. run ignores its args,
 * unpacks six slots (window, inflater, layout id, parent container, attachToRoot, join point), and
 * calls inflateItem. That order must match the array createItemView builds, or the casts fail.
 */
package com.ximalaya.kidknowledge.widgets;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * 为 ChooseStatePopupWindow 的列表项执行实际的 inflate
 */
public class ChooseStateItemInflater extends AroundClosure {

    public ChooseStateItemInflater(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ChooseStatePopupWindow store = (ChooseStatePopupWindow) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        int resource = Conversions.intValue(state[2]);
        ViewGroup root = (ViewGroup) state[3];
        // attachToRoot is stored boxed; createItemView always stores false here.
        boolean attachToRoot = Conversions.booleanValue(state[4]);
        JoinPoint joinPoint = (JoinPoint) state[5];
        return ChooseStatePopupWindow.inflateItem(store, inflater, resource, root, attachToRoot, joinPoint);
    }
}
