/*
 * Holds the loading dialog's three-argument inflate as an AspectJ around closure; run replays it,
 * attachToRoot included, through ToastUtils.inflateLoadingDialog.
 */
package com.ximalaya.kidknowledge.widgets;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

// Around closure that performs the original inflate call with attachToRoot
public class LoadingDialogInflater extends AroundClosure{
    public LoadingDialogInflater(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;
        // The state has five entries, not four like the toast closures: index 3 is the boxed
        // attachToRoot flag and index 4 the join point.
        return ToastUtils.inflateLoadingDialog((LayoutInflater) state[0], Conversions.intValue(state[1]), (ViewGroup) state[2], Conversions.booleanValue(state[3]), (JoinPoint) state[4]);
    }
}
