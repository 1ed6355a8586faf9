/*
 * An AspectJ around-closure that holds the arguments of a fragment view-creation call in its state
 * array and, when run, passes them to MultiImageSelectorFragment.onCreateViewAdvised. The slot
 * order is fixed: fragment, inflater, boxed int, parent ViewGroup, boxed boolean, then the join
 * point; Conversions unboxes slots 2 and 4, and the args passed to run are ignored.
 */
package com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FragmentCreateViewAction extends AroundClosure {
    public FragmentCreateViewAction(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        return MultiImageSelectorFragment.onCreateViewAdvised((MultiImageSelectorFragment) state[0], (LayoutInflater) state[1],
                Conversions.intValue(state[2]), (ViewGroup) state[3], Conversions.booleanValue(state[4]), (JoinPoint) state[5]);
    }
}
