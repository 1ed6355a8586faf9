/*
 * AspectJ around-closure used by LoadingDialogBuilder.create: when the inflater aspect proceeds,
 * it unpacks the five-slot state array and calls the builder's inflate body. The slot order of
 * builder, inflater, boxed layout id, root and join point must match what create packs.
 */
package com.ximalaya.kidknowledge.app.update;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LoadingDialogInflateClosure extends AroundClosure {

    public LoadingDialogInflateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = (Object[]) this.state;

        return LoadingDialog.LoadingDialogBuilder.inflate_aroundBody0((LoadingDialog.LoadingDialogBuilder) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], (JoinPoint) state[4]);
    }
}
