/*
 * Holds an around-closure that ignores its run argument and reads the stored state array:
 * inflater, layout id, parent group and join point. It unboxes the id with Conversions.intValue
 * and passes the values to KidDialogFactory.inflateTitledDoubleButtonLayout.
 */
package com.ximalaya.kidknowledge.widgets;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateBindingTask extends AroundClosure {

    public InflateBindingTask(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] state) {
        Object[] zState = this.state;
        return KidDialogFactory.inflateTitledDoubleButtonLayout((LayoutInflater) zState[0], Conversions.intValue(zState[1]), (ViewGroup) zState[2], (JoinPoint)zState[3]);
    }
}
