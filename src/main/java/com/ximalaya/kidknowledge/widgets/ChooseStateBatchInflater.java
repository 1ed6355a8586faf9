/*
 * Closure that ChooseStatePopupWindow's second constructor hands to LayoutInflaterAgent. run
 * ignores its args, unpacks the state in the order window, inflater, layout id, root, join point,
 * and calls inflateBatchRoot. That order must match the array the constructor builds, or the casts
 * fail.
 */
package com.ximalaya.kidknowledge.widgets;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * 为 ChooseStatePopupWindow 的第二个构造方法执行实际的 inflate
 */
public class ChooseStateBatchInflater extends AroundClosure {

    public ChooseStateBatchInflater(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ChooseStatePopupWindow store = (ChooseStatePopupWindow) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        // The layout id is stored boxed, so Conversions unboxes it back to an int.
        int resource = Conversions.intValue(state[2]);
        ViewGroup root = (ViewGroup) state[3];
        JoinPoint joinPoint = (JoinPoint) state[4];
        return ChooseStatePopupWindow.inflateBatchRoot(store, inflater, resource, root, joinPoint);
    }
}
