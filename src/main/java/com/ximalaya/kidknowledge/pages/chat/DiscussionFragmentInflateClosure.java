/*
 * Replays the stored inflate call state into DiscussionFragment.inflatePopupView when the inflate
 * advice proceeds.
 */
package com.ximalaya.kidknowledge.pages.chat;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class DiscussionFragmentInflateClosure extends AroundClosure {
    public DiscussionFragmentInflateClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        // Values come from state, not from the run parameter, in the order fragment, inflater,
        // boxed layout id, parent, join point.
        return DiscussionFragment.inflatePopupView((DiscussionFragment) this.state[0], (LayoutInflater) this.state[1], Conversions.intValue(this.state[2]), (ViewGroup) this.state[3], (JoinPoint) this.state[4]);
    }
}
