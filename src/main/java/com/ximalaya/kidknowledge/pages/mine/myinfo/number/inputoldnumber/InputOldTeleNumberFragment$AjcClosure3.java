/*
 * Wraps the arguments of the loading-dialog inflate so the LayoutInflaterAgent around advice in
 * onShowProgressDialog can run it. run unpacks the stored state and calls inflate_aroundBody2.
 */
package com.ximalaya.kidknowledge.pages.mine.myinfo.number.inputoldnumber;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InputOldTeleNumberFragment$AjcClosure3 extends AroundClosure {
    public InputOldTeleNumberFragment$AjcClosure3(Object[] objs) { super(objs); }
    public Object run(Object[] args) {
        Object[] state = ((Object[]) this.state);
        // The state order matches closureArgs in onShowProgressDialog, where slot 3, the root, is
        // null. Conversions unboxes the layout id and the attach flag before the plain inflate
        // runs.
        Object ret = InputOldTeleNumberFragment.inflate_aroundBody2((InputOldTeleNumberFragment) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
        return ret;
    }
}
