/*
 * Supplies the proceed step for the LayoutInflaterAgent around-advice in
 * HybridViewFragment.onCreateView: run reads the captured state as fragment, inflater, layout id,
 * root, attach flag and join point, unboxes the int and boolean, and performs the real inflate.
 */
package com.ximalaya.kidknowledge.widgets.fragment;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class InflateViewClosure extends AroundClosure {

    public InflateViewClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        HybridViewFragment fragment = (HybridViewFragment) state[0];
        LayoutInflater inflater = (LayoutInflater) state[1];
        int resource = Conversions.intValue(state[2]);
        ViewGroup root = (ViewGroup) state[3];
        boolean attachToRoot = Conversions.booleanValue(state[4]);
        return HybridViewFragment.inflateView(fragment, inflater, resource, root, attachToRoot, (JoinPoint) state[5]);
    }
}
