/*
 * Wraps one LayoutInflater.inflate call as an AspectJ AroundClosure: run unpacks the binder,
 * inflater, resource id, root, attach flag and join point from the state array and performs the
 * inflate through BannerViewBinder.inflateAroundBody.
 */
package com.ximalaya.kidknowledge.pages.course.banner;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class BannerInflateAction extends AroundClosure {

    public BannerInflateAction(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] input){
        BannerViewBinder that = (BannerViewBinder) this.state[0];
        LayoutInflater inflater = (LayoutInflater) this.state[1];
        // Slots 2 and 4 hold boxed values and are unboxed here; the slot order must match the
        // array that BannerViewBinder.inflateBannerView builds.
        int resource = Conversions.intValue(this.state[2]);
        ViewGroup root = (ViewGroup) this.state[3];
        boolean attachToRoot = Conversions.booleanValue(this.state[4]);
        JoinPoint joinPoint = (JoinPoint) this.state[5];

        return BannerViewBinder.inflateAroundBody(that, inflater, resource, root, attachToRoot, joinPoint);
    }
}
