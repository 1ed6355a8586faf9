/*
 * Carries the arguments of ChooseResolutionDialog's layout inflation through LayoutInflaterAgent's
 * around advice; when the advice proceeds, run unpacks the state by position and calls
 * inflateDialogView.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public  class ResolutionDialogInflateClosure extends AroundClosure {

    public ResolutionDialogInflateClosure(Object[] v) {
        super(v);
    }

    @Override
    public  Object run(Object[] args) {
        // The args passed to run are not read; everything comes from the state array built by the
        // dialog's constructor.
        Object[] state = this.state;
        return ChooseResolutionDialog.inflateDialogView((ChooseResolutionDialog)state[0],(LayoutInflater)state[1]
            ,Conversions.intValue(state[2]),  (ViewGroup)state[3],(JoinPoint) state[4]);
    }

}
