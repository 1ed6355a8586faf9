/*
 * AroundClosure that ignores its run arguments and unpacks its state array into
 * GuidePopupWindow.inflateGuideView. The GuidePopupWindow constructor fills that array in the
 * order these casts expect.
 */
package com.ximalaya.ting.android.xmplaysdk.video.dialog;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class ViewInflateClosure3 extends AroundClosure {
    public ViewInflateClosure3(Object[] objs) {
        super(objs);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return GuidePopupWindow.inflateGuideView((GuidePopupWindow) state[0], (LayoutInflater) state[1], Conversions.intValue(state[2]), (ViewGroup) state[3], (JoinPoint) state[4]);
    }
}
