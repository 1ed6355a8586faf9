/*
 * An AspectJ around-closure whose state holds the fragment in slot 0 and the join point in slot 1;
 * run passes both to MultiImageSelectorFragment.runVoidAdvice, ignores its own args and returns
 * null.
 */
package com.ximalaya.ting.android.kidknowledge.imagepicker.multi_image_selector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class FragmentVoidAction extends AroundClosure {
    public FragmentVoidAction(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        MultiImageSelectorFragment.runVoidAdvice((MultiImageSelectorFragment) state[0], (JoinPoint) state[1]);
        return null;
    }
}
